/*
 * Full-size centered panel that inflates empty_data_msg_view into itself and shows a
 * caller-supplied message in its messageTv text view. Parent views toggle its visibility against
 * their own content.
 */
package com.lordavio.linews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.linews.R;

public class EmptyDataMsgView extends LinearLayout {

	private TextView messageTv = null;

	public EmptyDataMsgView(Context context) {
		super(context);
		init();
	}

	public EmptyDataMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.empty_data_msg_view, this, true);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		// The view sets match-parent params on itself, so callers that add it with a plain addView
		// get a panel that fills the parent.
		super.setLayoutParams(layoutParams);
		super.setGravity(Gravity.CENTER);

		messageTv = (TextView) findViewById(R.id.messageTv);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}
}
