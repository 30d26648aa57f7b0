package com.lordavio.linews.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge over the top-right corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place (same index, same LayoutParams) in its parent; the target keeps
 * its id. The badge stays hidden until {@link #show()}.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		// Starts hidden, including when the target has no parent.
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent == null) {
			// With no parent the badge is never attached, so show() has no visible effect.
			return;
		}
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The target must leave its parent before joining the container, because a view can have
		// only one parent.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Side padding of 2 dp, for example 4 px at density 2.0.
		int pad = (int) (2 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// The saved index and LayoutParams put the container exactly where the target was.
		parent.addView(container, index, params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
