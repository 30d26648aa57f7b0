/*
 * Provides an abstract base for list adapters that keeps items in an insertion-ordered set,
 * appends new batches without duplicates, and rebuilds an indexable list copy from that set for
 * display. Subclasses use the protected helpers to find typed child views, inflate layouts and
 * load colours and drawables through the stored context. The resource helpers log failures and
 * return 0 or null instead of throwing. A subclass must assign itemSet before moreItem gets a
 * non-null batch, since this class never creates the set.
 */
package com.lordavio.linews.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavio.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 定义一个 可添加新列表的 通用的BaseAdapter
 */
public abstract class ExtentBaseAdapter<T> extends BaseAdapter {
	private static final String	TAG			= "ExtentBaseAdapter";
	private Context				context		= null;
	/**
	 * Indexable copy of itemSet that setToList replaces as a whole; subclasses read rows by
	 * position from it.
	 */
	protected ArrayList<T>		itemList;
	/**
	 * Holds the items themselves: the LinkedHashSet drops duplicates by equals/hashCode and keeps
	 * first-insertion order, so a re-fetched item stays at its original position.
	 */
	protected LinkedHashSet<T>	itemSet;

	
	public ExtentBaseAdapter(Context context) {
		this.context = context;
	}

	
	protected Button findButtonById(int resId, View v) {
		return (Button) v.findViewById(resId);
	}

	
	protected CheckBox findCheckBoxById(int resId, View v) {
		return (CheckBox) v.findViewById(resId);
	}

	
	protected FrameLayout findFrameLayoutById(int resId, View v) {
		return (FrameLayout) v.findViewById(resId);
	}

	
	protected ImageView findImageViewById(int resId, View v) {
		return (ImageView) v.findViewById(resId);
	}

	
	protected LinearLayout findLinearLayoutById(int resId, View v) {
		return (LinearLayout) v.findViewById(resId);
	}

	
	protected ProgressBar findProgressBarById(int resId, View v) {
		return (ProgressBar) v.findViewById(resId);
	}

	
	protected RelativeLayout findRelativeLayoutById(int resId, View v) {
		return (RelativeLayout) v.findViewById(resId);
	}

	
	protected TextView findTextViewById(int resId, View v) {
		return (TextView) v.findViewById(resId);
	}

	
	/**
	 * Returns 0 when the lookup throws, for example on an unknown id; as an ARGB value 0 is fully
	 * transparent.
	 */
	protected int getColor(int colorId) {
		int color = 0;
		try {
			color = context.getResources().getColor(colorId);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return color;
	}

	
	/**
	 * Returns null when the lookup throws, so callers must handle a missing drawable.
	 */
	protected Drawable getDrawable(int coverId) {
		Drawable cover = null;
		try {
			cover = context.getResources().getDrawable(coverId);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return cover;
	}

	
	/**
	 * Inflating with no parent means the layout root's own layout attributes are not applied;
	 * returns null if inflation throws.
	 */
	protected View inflate(int resId) {
		View v = null;
		try {
			v = LayoutInflater.from(context).inflate(resId, null);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return v;
	}

	
	/**
	 * Merges the batch into itemSet, rebuilds itemList, then notifies; a null batch skips the
	 * merge but still notifies. Example: set {a,b} plus batch {b,c} gives list [a,b,c].
	 */
	public void moreItem(LinkedHashSet<T> newItemSet) {
		if (newItemSet != null) {
			itemSet.addAll(newItemSet);
			setToList();
		}
		this.notifyDataSetChanged();
	}

	
	/**
	 * Must run after every change to itemSet, or rows keep showing the old list.
	 */
	protected void setToList() {
		itemList = ArrayUtils.setToArrayList(itemSet);
	}
}
