/*
 * Turns a list of MenuItem models into rows for an adapter view. Each row is inflated from
 * menu_item and filled with the item's background, icon and title. Items whose visibility flag is
 * false keep their background but hide the icon and title. setMenuItems replaces the backing list
 * without refreshing the attached view.
 */
package com.lordavio.linews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.linews.R;
import com.lordavio.linews.model.MenuItem;

import java.util.List;

public class MenuItemAdapter extends BaseAdapter {
	private List<MenuItem> menuItems;
	private Context context;
	
	public MenuItemAdapter(Context context,List<MenuItem> menuItems){
		this.menuItems = menuItems;
		this.context = context;
	}
	public int getCount() {
		return menuItems.size();
	}

	public Object getItem(int position) {
		return menuItems.get(position);
	}

	/**
	 * The position serves as the id, so ids shift when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}
	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row rather than reusing convertView.
		View v = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
		if (v != null) {
			MenuItem item = menuItems.get(position);
			LinearLayout menuItemBox = (LinearLayout) v.findViewById(R.id.menuItemBox);
			
			if (item.isVisibility()) {
				menuItemBox.setBackgroundResource(item.getBackground());
				
				ImageView menuImg = (ImageView) v.findViewById(R.id.menuImg);
				menuImg.setImageResource(item.getImage());

				TextView menuTitle = (TextView) v.findViewById(R.id.menuTitle);
				menuTitle.setText(item.getTitle());
			} else {
				menuItemBox.setBackgroundResource(item.getBackground());
				
				ImageView menuImg = (ImageView) v.findViewById(R.id.menuImg);
				// INVISIBLE keeps the space, so a hidden item still takes a full cell and shows
				// only its background.
				menuImg.setVisibility(View.INVISIBLE);

				TextView menuTitle = (TextView) v.findViewById(R.id.menuTitle);
				menuTitle.setVisibility(View.INVISIBLE);
			}
		}
		
		return v;
	}
}
