package com.lordavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one TextView per page of a ViewPager, titled by the adapter's page
 * titles. Clicking a tab selects its page; an indicator under the tabs follows the pager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/** One tab per page, in page order. */
	public LinearLayout tabsContainer;
	/** The listener given to setOnPageChangeListener; the strip's page listener forwards to it. */
	public OnPageChangeListener delegatePageListener;
	/** The page the indicator is on, and how far (0..1) it has moved on towards the next one. */
	public int currentPosition = 0;
	public float currentPositionOffset = 0f;

	private OnPageChangeListener pageListener = new PageListener();
	private ViewPager pager;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private final int tabPadding;
	/** How far from the left edge the current tab is kept while scrolling. */
	private final int scrollOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		tabPadding = (int) (12 * density);
		scrollOffset = (int) (52 * density);
		indicatorPaint.setColor(0xFFD33A31);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	/** Replaces the strip's own page listener (set on the pager by setViewPager). */
	public void setPageListener(OnPageChangeListener listener) {
		pageListener = listener;
		if (pager != null) {
			pager.setOnPageChangeListener(listener);
		}
	}

	/** Call after the pager has its adapter: builds the tabs from the adapter's pages. */
	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		pager.setOnPageChangeListener(pageListener);
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		invalidate();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/** Scrolls so that tab {@code position}, moved on by {@code offset} pixels, is in view. */
	public void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		int x = tab.getLeft() + offset;
		if (position > 0 || offset > 0) {
			x -= scrollOffset;
		}
		scrollTo(x, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && next != null) {
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	/** Keeps the indicator and the scroll position in step with the pager, then delegates. */
	private class PageListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
