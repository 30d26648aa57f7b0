package com.lordavio.view.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds the content (the activity's content view) above a left and a right menu. Showing a menu
 * moves the content aside by that menu's width, uncovering the menu underneath it. Sides are bit
 * flags: LEFT, RIGHT, or both (LEFT_RIGHT).
 */
public class SlidingMenu extends ViewGroup {
	/**
	 * Sides are bit flags so one mode can hold both; every check tests a single bit with mode &
	 * LEFT or mode & RIGHT.
	 */
	public static final int LEFT = 0x01;
	public static final int RIGHT = 0x10;
	public static final int LEFT_RIGHT = LEFT | RIGHT;

	/** A drag that starts near the left or right edge of the content opens that side's menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A drag anywhere on the content opens a menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Dragging the content opens no menu. */
	public static final int TOUCHMODE_NONE = 2;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private View content;
	private View menu;
	private View secondaryMenu;
	private int menuWidth;
	private int secondaryMenuWidth;
	private Drawable shadow;
	private Drawable secondaryShadow;
	private float fadeDegree;
	/** Horizontal offset of the content: above 0 uncovers the left menu, below 0 the right one. */
	private int offset;

	private final int touchSlop;
	private final int touchMargin;
	private float downX;
	private float downY;
	private int downOffset;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 48 dp in pixels, truncated; at density 2 the edge strip is 96 px wide.
		touchMargin = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Re-clamping closes a menu the new mode no longer allows; going from LEFT_RIGHT to LEFT
		// at offset -200 gives 0.
		setOffset(clamp(offset));
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		// Last child, so it is drawn above the menus and gets touches first.
		addView(view);
		setOffset(offset);
	}

	/** Inflates the layout and puts it in place of the given side's menu. */
	public void setMenu(int layoutResId, int side) {
		// Inflated without a parent, so the layout's own size is not used; onMeasure gives the
		// width set by setBehindWidthRes.
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, null), side);
	}

	public void setMenu(View view, int side) {
		// Any side other than RIGHT, LEFT_RIGHT included, means the left menu.
		View old = side == RIGHT ? secondaryMenu : menu;
		if (old != null) {
			removeView(old);
		}
		if (side == RIGHT) {
			secondaryMenu = view;
		} else {
			menu = view;
		}
		// Index 0 keeps every menu below the content, which must stay the last child.
		addView(view, 0);
		// Applies the current offset's visibility and fade to the new view.
		setOffset(offset);
	}

	/** Drawn along the content's edge while that side's menu shows; null draws none. */
	public void setShadowDrawable(Drawable drawable, int side) {
		if (side == RIGHT) {
			secondaryShadow = drawable;
		} else {
			shadow = drawable;
		}
		invalidate();
	}

	public void setBehindWidthRes(int dimenResId, int side) {
		int width = getResources().getDimensionPixelSize(dimenResId);
		if (side == RIGHT) {
			secondaryMenuWidth = width;
		} else {
			menuWidth = width;
		}
		requestLayout();
	}

	/** How much a partly uncovered menu is faded (0 = never, 1 = fully at the start). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		setOffset(offset);
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void showMenu() {
		if ((mode & LEFT) != 0) {
			slideTo(menuWidth);
		}
	}

	public void showSecondaryMenu() {
		if ((mode & RIGHT) != 0) {
			slideTo(-secondaryMenuWidth);
		}
	}

	public void showContent() {
		slideTo(0);
	}

	/** Closes an open menu, otherwise opens the left one. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** True while either menu is (at least partly) uncovered. */
	public boolean isMenuShowing() {
		return offset != 0;
	}

	public boolean isSecondaryMenuShowing() {
		return offset < 0;
	}

	private int clamp(int x) {
		// The offset may range from -secondaryMenuWidth to menuWidth, but only on enabled sides;
		// with mode LEFT and menuWidth 300, 400 becomes 300 and -50 becomes 0.
		int max = (mode & LEFT) != 0 ? menuWidth : 0;
		int min = (mode & RIGHT) != 0 ? -secondaryMenuWidth : 0;
		return Math.max(min, Math.min(max, x));
	}

	/** Does nothing when already there, so repeated show calls during a drag stay cheap. */
	private void slideTo(int x) {
		if (x != offset) {
			setOffset(x);
		}
	}

	private boolean onContent(float x) {
		// True only while a menu is open and x lies on the shifted content; with width 480 and
		// offset 300 that is x from 300 to 780.
		return offset != 0 && x >= offset && x <= getWidth() + offset;
	}

	private void setOffset(int x) {
		offset = x;
		if (content != null) {
			content.setTranslationX(x);
		}
		// A closed side's menu is INVISIBLE, not GONE, so it keeps its measure and layout.
		showBehind(menu, x > 0, menuWidth);
		showBehind(secondaryMenu, x < 0, secondaryMenuWidth);
		invalidate();
	}

	private void showBehind(View view, boolean visible, int width) {
		if (view == null) {
			return;
		}
		view.setVisibility(visible ? VISIBLE : INVISIBLE);
		// open is the uncovered share; with fadeDegree 0.5 and offset 150 of width 300, alpha is 1
		// - 0.5 * 0.5 = 0.75. A zero width counts as fully open, which avoids dividing by zero.
		float open = width == 0 ? 1f : Math.abs(offset) / (float) width;
		view.setAlpha(1f - fadeDegree * (1f - open));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every child gets the full height exactly, and each menu gets its configured width
		// whatever its layout asks for.
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		measureExactly(content, width, h);
		measureExactly(menu, menuWidth, h);
		measureExactly(secondaryMenu, secondaryMenuWidth, h);
	}

	private static void measureExactly(View view, int width, int heightSpec) {
		if (view != null) {
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (content != null) {
			content.layout(0, 0, width, height);
		}
		if (menu != null) {
			menu.layout(0, 0, menuWidth, height);
		}
		if (secondaryMenu != null) {
			// Pinned to the right edge, so a negative offset uncovers it.
			secondaryMenu.layout(width - secondaryMenuWidth, 0, width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so it lies over them, just outside the content's edge.
		Drawable d = offset > 0 ? shadow : offset < 0 ? secondaryShadow : null;
		if (d != null) {
			int edge = offset > 0 ? offset : getWidth() + offset;
			int w = d.getIntrinsicWidth();
			// The left shadow ends at the content edge and the right one starts there; offset 300
			// with a 10 px drawable gives 290 to 300.
			d.setBounds(offset > 0 ? edge - w : edge, 0, offset > 0 ? edge : edge + w, getHeight());
			d.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = offset;
			dragging = false;
			// With a menu open, the uncovered strip of content only serves to close it.
			return onContent(downX);
		case MotionEvent.ACTION_MOVE:
			// A new drag starts only while closed; with a menu open, the DOWN on the content has
			// already been taken.
			if (offset == 0 && touchModeAbove != TOUCHMODE_NONE) {
				float dx = ev.getX() - downX;
				boolean fromEdge = touchModeAbove == TOUCHMODE_FULLSCREEN
						|| (dx > 0 ? downX <= touchMargin : downX >= getWidth() - touchMargin);
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && fromEdge
						&& clamp(dx > 0 ? 1 : -1) != 0) {
					dragging = true;
				}
			}
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return onContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// dragging may already be set by onInterceptTouchEvent; after a DOWN on the open
			// content, the drag starts once the finger passes the slop.
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// Relative to the offset at DOWN, so dragging an open menu moves it from where it
				// was.
				setOffset(clamp(downOffset + (int) dx));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap on the content closes the menu; a drag settles on the nearer end.
			if (dragging && offset > menuWidth / 2) {
				showMenu();
			} else if (dragging && offset < -secondaryMenuWidth / 2) {
				showSecondaryMenu();
			} else {
				showContent();
			}
			dragging = false;
			return true;
		}
		// Other actions are kept too, so the whole gesture stays with this view.
		return true;
	}
}
