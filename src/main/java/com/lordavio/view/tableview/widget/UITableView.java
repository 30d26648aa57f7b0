/*
 * A vertical list of rows that shows nothing until it is committed. addBasicItem only queues a
 * BasicItem, and commit removes every child view and rebuilds one row per queued item, in add
 * order, with a 1-pixel divider between neighbours. The queue outlives commit, so adding more
 * items and committing again redraws the whole list. clear empties both the queue and the shown
 * rows. Each clickable row passes its add index to whatever listener is set at the time of the
 * click.
 */
package com.lordavio.view.tableview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.view.tableview.model.BasicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical table of rows. Items are queued with addBasicItem and the rows are built, in add
 * order, by {@link #commit()}; a click on a clickable row calls the listener with its add index.
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	/**
	 * Kept after commit; the shown rows are always rebuilt from this whole list, never added to it
	 * one by one.
	 */
	private final List<BasicItem> items = new ArrayList<BasicItem>();
	/**
	 * Read when a row is clicked, not when it is built, so the listener can be set or replaced
	 * after commit; while it is null, clicks do nothing.
	 */
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void clear() {
		items.clear();
		removeAllViews();
	}

	public void addBasicItem(BasicItem item) {
		items.add(item);
	}

	/**
	 * Builds a clickable item with an icon; like the other overload it only queues it until
	 * commit.
	 */
	public void addBasicItem(int drawableRes, String title, String summary) {
		items.add(new BasicItem(drawableRes, title, summary));
	}

	public void setClickListener(ClickListener listener) {
		this.clickListener = listener;
	}

	public void commit() {
		// Removing first keeps repeated commits from stacking rows. With 3 items the children are
		// row 0, divider, row 1, divider, row 2: 2n - 1 views for n items.
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				View divider = new View(getContext());
				divider.setBackgroundColor(Color.LTGRAY);
				addView(divider, LayoutParams.MATCH_PARENT, 1);
			}
			addView(buildRow(items.get(i), i), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * index is the item's position in the queue, not its child position, which counts the
	 * dividers.
	 */
	private View buildRow(BasicItem item, final int index) {
		Context context = getContext();
		int pad = dp(12);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(48));
		row.setPadding(pad, pad, pad, pad);
		row.setBackgroundColor(Color.WHITE);
		// A resource id of 0 means no icon, so the title then starts right at the left padding.
		if (item.getDrawable() != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(item.getDrawable());
			LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
			iconParams.rightMargin = pad;
			row.addView(icon, iconParams);
		}
		row.addView(text(item.getTitle(), 16, Color.BLACK), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		TextView subtitle = text(item.getSubtitle(), 14, Color.GRAY);
		subtitle.setGravity(Gravity.RIGHT);
		// Zero width with weight 1 makes the subtitle take all the width the title leaves; right
		// gravity then pins its text to the row's right end.
		LayoutParams subtitleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		subtitleParams.leftMargin = pad;
		row.addView(subtitle, subtitleParams);
		// Rows that can't be clicked get no listener at all.
		if (item.isClickable()) {
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(index);
					}
				}
			});
		}
		return row;
	}

	private TextView text(String value, int sp, int color) {
		TextView view = new TextView(getContext());
		view.setText(value == null ? "" : value);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		return view;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 12 dp at density 2.625 gives 31.5 + 0.5 = 32, where a plain
		// cast would give 31.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
