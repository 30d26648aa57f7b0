/*
 * Lists the regions under one parent and lets the user open a region's detail or step down into
 * its children. onCreate reads an optional "parentId" extra. loadData then fetches the list from
 * ApiClientImpl on a worker thread and hands it through LoadDataHandler to RegionListAdapter on
 * the UI thread. Each row has two tap targets: the detail area opens RegionDetailActivity with the
 * Region. The sub-list area, shown only for ids shorter than 9 characters, opens a new
 * RegionListActivity with that id as parentId, so each level stacks another instance of this
 * screen.
 */
package com.lordavio.linews.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.R;
import com.lordavio.linews.model.Region;
import com.lordavio.linews.remote.ApiClientImpl;

import java.util.List;

/**
 * 行政区域列表
 */
public class RegionListActivity extends BaseActivity {
	/**
	 * 配置Service
	 */
	private Config preferenceConfig = null;
	/**
	 * loadHandler对象
	 */
	private LoadDataHandler loadHandler;
	List<Region> regions;
	/**
	 * 行政区域适配器
	 */
	private RegionListAdapter regionListAdapter;
	/**
	 * 接口类对象
	 */
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();

	/**
	 * 父区域ID
	 */
	private String parentId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_region_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		final TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("行政区域");
		// 标题字体为粗体
		title.getPaint().setFakeBoldText(true);
		// 初始化配置中心
		preferenceConfig = PreferenceConfig.getPreferenceConfig(getApplication());
		preferenceConfig.loadConfig();

		// 返回上一级
		final ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegionListActivity.this.onBackPressed();
			}
		});

		// Without extras, parentId stays null and loadData uses "63" as the parent id.
		if (getIntent() != null && getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
			parentId = (String) getIntent().getExtras().getSerializable("parentId");
		}
		final ListView regionLv = (ListView) findViewById(R.id.regionLv);
		regionListAdapter = new RegionListAdapter(this);
		regionLv.setAdapter(regionListAdapter);

		loadData();
	}

	private void loadData() {
		// 加载数据
		loadHandler = new LoadDataHandler(regionListAdapter);
		// The API call runs off the UI thread; the handler, created just above on the UI thread,
		// applies the result there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Message message = loadHandler.obtainMessage(0);

				// 获得行政区域数据
				if (parentId == null) {
					regions = apiClient.loadRegionList("63");
				} else {
					regions = apiClient.loadRegionList(parentId);
				}
				// A null result is posted as is; the handler then leaves the adapter unchanged, so
				// the list stays empty.
				message.obj = regions;
				message.sendToTarget();
			}
		}).start();

	}

	private class RegionListAdapter extends BaseAdapter {

		private List<Region> regionList;

		private Context context = null;

		/**
		 * Replacing the list notifies the ListView itself.
		 */
		public void setRegionList(List<Region> regionList) {
			this.regionList = regionList;
			notifyDataSetChanged();
		}

		/**
		 * Without a list, getCount is 0 and no rows are drawn until setRegionList is called.
		 */
		public RegionListAdapter(Context context) {
			this.context = context;
		}

		public RegionListAdapter(Context context, List<Region> regionList) {
			this.regionList = regionList;
			this.context = context;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int count = getCount();
			if (count > 0) {
				final Region region = regionList.get(position);
				final ViewHolder viewHolder;
				// A row view is inflated only when the ListView has none to recycle; its child
				// views are looked up once and kept in a ViewHolder tag.
				if (convertView == null) {
					convertView = ViewGroup.inflate(context, R.layout.region_list_item, null);
					viewHolder = new ViewHolder();
					viewHolder.regionNameTv = (TextView) convertView.findViewById(R.id.regionNameTv);
					viewHolder.regionSummaryTv = (TextView) convertView.findViewById(R.id.regionSummaryTv);
					viewHolder.toDetailView = (LinearLayout) convertView.findViewById(R.id.toDetailView);
					viewHolder.toSubListView = (LinearLayout) convertView.findViewById(R.id.toSubListView);
					// 设置缓存
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Ids of 9 or more characters have no sub-list; a recycled row is shown again for a
				// shorter id.
				if (region.getId().length() >= 9) {
					viewHolder.toSubListView.setVisibility(View.GONE);
				} else {
					viewHolder.toSubListView.setVisibility(View.VISIBLE);
				}
				viewHolder.regionNameTv.setText(region.getName());

				viewHolder.regionSummaryTv.setText(region.getDescription());
				// 二级行政区域查看
				viewHolder.toSubListView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Both click listeners are replaced on every bind and read regionList by
						// the bound position at click time, so a recycled row opens the region it
						// currently shows.
						final Region region = regionList.get(position);
						if (region.getId() != null) {
							// 判断是否为区，若为区则向RegionDetailActivity传递Region对象
							if (region.getId().length() < 9) {
								// 二级行政区域列表页面
								final Intent intent = new Intent(view.getContext(), RegionListActivity.class);
								final Bundle bundle = new Bundle();
								// The clicked region's id becomes the next screen's parentId,
								// which keys its list query.
								bundle.putSerializable("parentId", region.getId());
								intent.putExtras(bundle);
								view.getContext().startActivity(intent);
							} else {
								// 行政区域详情页
								final Intent intent = new Intent(view.getContext(), RegionDetailActivity.class);
								final Bundle bundle = new Bundle();
								// The whole Region is passed as a Serializable;
								// RegionDetailActivity reads it back from the "region" extra.
								bundle.putSerializable("region", region);
								intent.putExtras(bundle);
								view.getContext().startActivity(intent);
							}
						}
					}
				});

				// 行政区域详细内容点击事件
				viewHolder.toDetailView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final Region region = regionList.get(position);
						// 行政区域详情页
						final Intent intent = new Intent(view.getContext(), RegionDetailActivity.class);
						final Bundle bundle = new Bundle();
						bundle.putSerializable("region", region);
						intent.putExtras(bundle);
						view.getContext().startActivity(intent);
					}
				});
				return convertView;
			}
			return null;
		}

		class ViewHolder {

			TextView regionNameTv;
			TextView regionSummaryTv;
			LinearLayout toDetailView;
			LinearLayout toSubListView;
		}
	}

	private class LoadDataHandler extends Handler {
		RegionListAdapter regionListAdapter = null;

		public LoadDataHandler(RegionListAdapter regionListAdapter) {
			this.regionListAdapter = regionListAdapter;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 加载行政区域数据
				// Only what value 0, the one loadData uses, is handled.
				if (msg.obj != null) {
					// 数据适配
					regionListAdapter.setRegionList((List<Region>) msg.obj);
					regionListAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
}
