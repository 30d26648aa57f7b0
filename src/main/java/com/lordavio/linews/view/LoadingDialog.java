/*
 * Builds a centered dialog in R.style.Dialog that shows the loading_dialog layout with a partly
 * transparent background and no dimming behind the window. Callers change the message through
 * setLoadText.
 */
package com.lordavio.linews.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordavio.linews.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends Dialog {

	private Context mContext;
	private LayoutInflater inflater;
	private TextView loadtext;
	private WindowManager.LayoutParams lp;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.loading_dialog, null);
		
		loadtext = (TextView) view.findViewById(R.id.loading_text);
		
		setContentView(view);
		
		// This lookup only works after setContentView. The background alpha of 120 out of 255
		// makes it a bit under half opaque.
		View loadingLayout = findViewById(R.id.loadingDialogLayout);			
		loadingLayout.getBackground().setAlpha(120);

		lp = getWindow().getAttributes();
		
		lp.gravity = Gravity.CENTER;
		// A dim amount of zero leaves the screen behind the dialog undimmed.
		lp.dimAmount = 0.0f;		
		lp.alpha = 1.0f;
		
		this.getWindow().setAttributes(lp);
	}
	
	/**
	 * 设置加载文本
	 * @param content - 文本内容
	 */
	public void setLoadText(String content)
	{
		loadtext.setText(content);
	}

}
