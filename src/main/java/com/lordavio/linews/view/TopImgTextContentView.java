/*
 * Displays a headline article as a title plus a top image loaded through BitmapUtils, using the
 * shared cache path and a placeholder while loading or on failure. setData fills the view. Tapping
 * the image shows a toast and opens ImgTextContentDeailActivity with the article stored under the
 * extra "article".
 */
package com.lordavio.linews.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.activity.ImgTextContentDeailActivity;
import com.lordavio.linews.model.Article;
import com.lidroid.xutils.BitmapUtils;

/**
 * 设置头条图文内容工控件
 *
 */
public class TopImgTextContentView extends LinearLayout {
	private Article article = null;
	private TextView titleTxt = null;
	private ImageView imageView = null;
	private BitmapUtils bitmapUtils = null;
	
	
	public TopImgTextContentView(Context context) {
		super(context);
		
		initViews(context);
	}
		
	
	public TopImgTextContentView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews(context);
	}
	
	/**
	 * 初始化
	 */
	private void initViews(final Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		// With a null root, the inflated layout's own layout_* attributes are ignored, and addView
		// applies default parameters.
		View layoutView = inflater.inflate(R.layout.top_imgtextcontent_viewpager, null);
		titleTxt = (TextView)layoutView.findViewById(R.id.articleTitle);
		imageView = (ImageView) layoutView.findViewById(R.id.articleImage);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Toast.makeText(context, "显示头条信息", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(context, ImgTextContentDeailActivity.class);
		        Bundle bundle = new Bundle();
		        // The article is read at tap time, so the extra holds the latest setData value, or
		        // null if setData was never called.
		        bundle.putSerializable("article", article);
		        
		        intent.putExtras(bundle);
		        context.startActivity(intent);
			}
		});
		
		addView(layoutView);
		
		bitmapUtils = new BitmapUtils(context, LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_bg2);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_bg2);		
		// RGB_565 decodes at 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);	
	}
	
	public void setData(Article article)
	{
	
		this.article = article;
		titleTxt.setText(article.getTitle());
		imageView.setTag(article.getTopImage());
		bitmapUtils.display(imageView, article.getTopImage());
	}
	
	public void destroy()
	{
		
	}

}
