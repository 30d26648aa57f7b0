/*
 * Holds the display data for one menu entry: a title, icon and background resource ids, a flag
 * that says whether the icon and title are shown, and an optional intent for the target activity.
 * The flag is true unless the four-argument constructor or setVisibility sets it false.
 */
package com.lordavio.linews.model;

import android.content.Intent;

/**
 * @Title: MenuItem.java
 * @Package com.lordavio.linews.model
 * @Description 菜单项视图模型类
 */
public class MenuItem extends BaseModel{
	
	private static final long serialVersionUID = 3657588664622687271L;
	private String title = null; // 标题
	/**
	 * Resource id; 0 is never a valid Android resource id, so it means none set.
	 */
	private int image = 0; // 图标
	private int background = 0; //背景
	private boolean visibility = true;// 是否显示标题和图标
	/**
	 * No constructor sets this field; it stays null until setIntent is called.
	 */
	private Intent intent = null; //跳转到的目的活动意图

	public MenuItem() {}
	public MenuItem(String title, int image,int background) {
		this.title = title;
		this.image = image;
		this.background = background;
		this.visibility = true;
	}
	public MenuItem(String title, int image,int background,boolean visibility) {
		this.title = title;
		this.image = image;
		this.background = background;
		this.visibility = visibility;
	}
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getImage() {
		return image;
	}
	
	public void setImage(int image) {
		this.image = image;
	}
	
	public int getBackground() {
		return background;
	}
	
	public void setBackground(int background) {
		this.background = background;
	}
	
	public boolean isVisibility() {
		return visibility;
	}
	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
	}
	
	public Intent getIntent() {
		return intent;
	}
	
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	
}
