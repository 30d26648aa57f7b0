/*
 * Binds a list of Region objects to a list view, showing each region's short name in a row
 * inflated from the region_item layout. The list can be given at construction or replaced later
 * through setRegionList, which redraws the view. While the list is null the adapter reports zero
 * rows. Rows are recycled through a ViewHolder kept in each row's tag, so the name TextView is
 * looked up only when a row is first inflated.
 */
package com.lordavio.linews.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordavio.linews.R;
import com.lordavio.linews.model.Region;

import java.util.List;

public class RegionListAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Stays null when the one-argument constructor is used, and getCount then reports 0.
	 */
	private List<Region> regionList;

	public RegionListAdapter(Context context) {
		this.context = context;
	}
	public RegionListAdapter(Context context, List<Region> regionList) {
		this.regionList = regionList;
		this.context = context;
	}

	public void setRegionList(List<Region> regionList) {
		this.regionList = regionList;
		// Replacing the reference alone does not redraw; notifying makes the list view call
		// getCount and getView again for the new data.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return regionList != null ? regionList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertItemView, ViewGroup parent) {
		View itemView = null;

		// When the list is null or empty, no row is built and null is returned.
		if (this.getCount() > 0) {
			final Region region = regionList.get(position);

			ViewHolder viewHolder = null;
			if (convertItemView == null) {
				itemView = View.inflate(this.context, R.layout.region_item, null);

				viewHolder = new ViewHolder();
				viewHolder.regionNameTv = (TextView) itemView.findViewById(R.id.regionNameTv);
				// Keeping the holder in the tag lets a recycled row skip findViewById on later
				// calls.
				itemView.setTag(viewHolder);
			} else {
				itemView = convertItemView;
				viewHolder = (ViewHolder) itemView.getTag();
			}

			viewHolder.regionNameTv.setText(region.getShortName());
		}
		return itemView;
	}

	class ViewHolder {
		TextView regionNameTv;
	}
}
