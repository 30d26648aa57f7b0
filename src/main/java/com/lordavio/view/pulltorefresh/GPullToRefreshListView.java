package com.lordavio.view.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The list carries one header row of its own (the pull label,
 * so item click positions are shifted by one) and one non-selectable footer row.
 */
public class GPullToRefreshListView extends PullToRefreshBase<ListView> {

	public GPullToRefreshListView(Context context) {
		this(context, null);
	}

	public GPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		// The rows are wrapped so that a hidden label takes no height at all.
		FrameLayout header = new FrameLayout(context);
		header.addView(headerLayout);
		list.addHeaderView(header, null, false);
		FrameLayout footer = new FrameLayout(context);
		footer.addView(footerLayout);
		list.addFooterView(footer, null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int n = list.getChildCount();
		return n == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	@Override
	protected void onFooterResized() {
		ListView list = getRefreshableView();
		list.setSelection(list.getCount() - 1);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * Marks the list as at its end (or not): the footer then keeps showing a "no more" text.
	 * Safe to call from any thread.
	 */
	public void end(final boolean ended) {
		Runnable apply = new Runnable() {
			@Override
			public void run() {
				footerLayout.setEndLabel(ended ? "没有更多了" : null);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			apply.run();
		} else {
			new Handler(Looper.getMainLooper()).post(apply);
		}
	}
}
