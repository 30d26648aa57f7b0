/*
 * Shows the user's account header and a grid menu, and turns taps on them into activity launches,
 * a day/night switch or a confirmed app exit. onCreateView inflates the layout, keeps the views,
 * sets up the avatar loader and wires the header clicks. onActivityCreated fills the menu adapter
 * and attaches the grid click handler, which branches on position and so relies on the order in
 * which items were added. onResume refreshes the avatar and name from the application's current
 * Account each time the fragment comes back. The night flag is read and written in the preference
 * config under pref_night_model.
 */
package com.lordavio.linews.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppManager;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.utils.StringUtils;
import com.lordavio.view.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;

public class UserMenuFragment extends Fragment {
	private TextView memberNameTv = null;
	private RoundedImageView memberAvatarIv = null;
	private GridView menuGridView = null;
	/**
	 * Created in onCreateView and used by onResume, so onResume relies on the view having been
	 * created first.
	 */
	private BitmapUtils bitmapUtils = null;
	private Config preferenceConfig = null;
	/**
	 * Package-visible field read by the grid click handler, which edits the item at position 3 in
	 * place through it.
	 */
	MenuAdapter menuAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_menu_grid, null);
		menuGridView = (GridView) view.findViewById(R.id.userMenu);

		memberNameTv = (TextView) view.findViewById(R.id.memberNameTv);
		memberAvatarIv = (RoundedImageView) view.findViewById(R.id.memberAvatarIv);
		// The avatar loader shows the bundled default head while loading and on failure, and
		// decodes into RGB_565 bitmaps capped at 200x200.
		bitmapUtils = new BitmapUtils(getActivity(),LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.member_head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.member_head_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(200, 200);
		View accountLayout = view.findViewById(R.id.accountLayout);
		accountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A loginId of "anonym" marks a user who is not logged in, who is sent to
				// LoginActivity; any other account opens UserInfoActivity.
				Account account = ((LiNewsAppMain)getActivity().getApplication()).getAccount();
				if(account.loginId.equals("anonym")){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), UserInfoActivity.class);
					getActivity().startActivity(intent);
				}
				
			}
		});
		
		View guideLayout = view.findViewById(R.id.guideLayout);
		guideLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GuideActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		return view;
	}
	

	@Override
	public void onResume() {
		// Runs on every return to the fragment, so a login or logout done in another activity
		// shows up here. A non-blank headImg is loaded through bitmapUtils; a null account or
		// blank headImg decodes the bundled default head directly.
		Account account = ((LiNewsAppMain)getActivity().getApplication()).getAccount();
		if (account != null && StringUtils.isNotBlank(account.headImg)) {
			bitmapUtils.display(memberAvatarIv, account.headImg);
		} else {
			memberAvatarIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.member_head_default));
		}
		// A null account and the "anonym" loginId both show the fixed login prompt text instead of
		// a name.
		if (account != null && !"anonym".equals(account.loginId)) {
			memberNameTv.setText(account.getLoginId());
		} else {
			memberNameTv.setText("点击登录");
		}
		super.onResume();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Items are added in a fixed order and the click handler matches on position, so index 0
		// is favorites, 1 comments, 2 search, 3 the mode toggle, 4 settings and 5 exit. Adding or
		// reordering items here means changing the handler to match.
		menuAdapter = new MenuAdapter(getActivity());
		menuAdapter.add(new SampleItem("我的收藏", R.drawable.my_menu_favorite));
		menuAdapter.add(new SampleItem("我的评论", R.drawable.my_menu_comments));
		menuAdapter.add(new SampleItem("信息搜索", R.drawable.my_menu_search));
		preferenceConfig = PreferenceConfig.getPreferenceConfig(getActivity());
		preferenceConfig.loadConfig();
		// Index 3 is always the mode toggle, and its label and icon offer the mode that is not
		// active: with pref_night_model true the day item is added, otherwise the night item.
		boolean isNightModel = preferenceConfig.getBoolean("pref_night_model", false);
		if (isNightModel) {
			menuAdapter.add(new SampleItem("日间模式", R.drawable.my_menu_day));
		} else {
			menuAdapter.add(new SampleItem("夜间模式", R.drawable.my_menu_night));
		}
		menuAdapter.add(new SampleItem("设置", R.drawable.my_menu_setting));
		menuAdapter.add(new SampleItem("退出", R.drawable.my_menu_logout));

		menuGridView.setAdapter(menuAdapter);
		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(getActivity(), MyFavoriteActivity.class);
					getActivity().startActivity(intent);
				} else if (position == 1) {
					// A user who is not logged in gets a toast and no activity is started.
					Account account = ((LiNewsAppMain)getActivity().getApplication()).getAccount();
					if(account.loginId.equals("anonym")){
						UIHelper.ToastMessage(getActivity(), "请您先登录,再查看自己的评论信息！");
						return;
					}else{
						Intent intent = new Intent(getActivity(), MyCommentsActivity.class);
						getActivity().startActivity(intent);
					}
				} else if (position == 2) {
					Intent intent = new Intent(getActivity(), SearchPageActivity.class);
					getActivity().startActivity(intent);
				} else if (position == 3) {
					// The flag is read again from the stored config at click time, so the
					// currently saved value decides which way the switch goes.
					Config preferenceConfig = PreferenceConfig
							.getPreferenceConfig(getActivity()
									.getApplicationContext());
					preferenceConfig.loadConfig();
					boolean isNightModel = preferenceConfig.getBoolean("pref_night_model", false);
					// Label and icon are switched to offer the other mode, then the flag is
					// inverted. notifyDataSetChanged redraws the grid cell, and the activity then
					// applies the new mode.
					if (isNightModel) {
						preferenceConfig.setBoolean("pref_night_model", false);
						((SampleItem) menuAdapter.getItem(position)).tag = "夜间模式";
						((SampleItem) menuAdapter.getItem(position)).iconRes = R.drawable.right_navigation_night;
					} else {
						((SampleItem) menuAdapter.getItem(position)).tag = "日间模式";
						((SampleItem) menuAdapter.getItem(position)).iconRes = R.drawable.right_navigation_day;
						preferenceConfig.setBoolean("pref_night_model", true);
					}
					menuAdapter.notifyDataSetChanged();
					
					((MainActivity)(getActivity())).setNightModel();
				}  else if (position == 4) {
					UIHelper.showSetting(getActivity());
				} else if (position == 5) {
					// Exit asks for confirmation first; only the positive button calls AppExit,
					// and the empty negative handler just lets the dialog close.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),R.style.Dialog);
					alertDialog.setMessage("您确定要退出吗？");
					alertDialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							AppManager.getAppManager().AppExit(getActivity());
						}
					});
					
					alertDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
					alertDialog.show();
				}
			}
		});
	}

	/**
	 * Built with resource id 0, which works because getView is overridden and inflates
	 * user_menu_grid_item itself. Recycled cells are reused, and their icon and title are always
	 * rebound from the item at that position.
	 */
	public class MenuAdapter extends ArrayAdapter<SampleItem> {

		public MenuAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.user_menu_grid_item, null);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);
			return convertView;
		}

	}

	/**
	 * Mutable holder of one cell's label and icon resource; the fields are public so the mode
	 * toggle can change them in place before notifyDataSetChanged redraws the cell.
	 */
	private class SampleItem {
		public String tag;
		public int iconRes;

		public SampleItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}
}
