/*
 * Shows a three-column grid of shortcut tiles, each holding a prepared Intent that a tap launches.
 * Most tiles open POISearchActivity with a "keywords" extra that becomes its search term. Two open
 * WebViewActivity with a title and url, and one opens RoutePlanActivity with empty addresses and a
 * city. initViews fills menuItems once during onCreate and pads it with blank tiles to whole rows.
 * It then hands the same list to the adapter and to the click listener, so a grid position indexes
 * straight into it.
 */
package com.lordavio.linews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.adapter.MenuItemAdapter;
import com.lordavio.linews.model.MenuItem;
import com.lordavio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 便民服务
 */
public class PeopleServiceActivity extends BaseActivity {

    private GridView menuGrid;
    private MenuItemAdapter menuItemAdapter;
    /**
     * The list shared by the adapter and the click handler; the order of additions is the order of
     * the tiles.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();

    /**
     * Window features must be requested before setContentView and the custom title applied after
     * it, so this order is fixed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用窗口特征
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_people_service);
        // 加载标题布局
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("便民服务");
        TextPaint tp = title.getPaint();
        tp.setFakeBoldText(true);

        ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
        gobackBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs after the title is set up; the grid is filled only once per activity instance.
        initViews();
    }

    /**
     * 初始化九宫格控件
     */
    private void initViews() {
        menuGrid = (GridView) findViewById(R.id.menuGrid);

        // A single variable is reused for every tile, since each one is added to the list before
        // being replaced.
        MenuItem menuItem = null;
        //超市
        menuItem = new MenuItem("超市", R.drawable.menu_ico_gouwuche, R.drawable.menu_item_selector);
        // Each tile gets its own Intent and Bundle, so the extras stay tied to that tile.
        Intent aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        Bundle aBundle = new Bundle();
        // Stored as a Serializable String but read back by POISearchActivity with getString under
        // the same key, where it becomes the search keyword shown with the tile label.
        aBundle.putSerializable("keywords", "超市");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //美食
        menuItem = new MenuItem("美食", R.drawable.menu_ico_meishi, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "美食");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //酒店
        menuItem = new MenuItem("酒店", R.drawable.menu_ico_hotel, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "酒店");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //药店
        menuItem = new MenuItem("药店", R.drawable.menu_ico_yaopin, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "药店");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //医院
        menuItem = new MenuItem("医院", R.drawable.menu_ico_yiyuan, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "医院");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //银行
        menuItem = new MenuItem("银行", R.drawable.menu_ico_yinxingqia, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "银行");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //ATM
        menuItem = new MenuItem("ATM", R.drawable.menu_ico_qukuanji, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "ATM");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //厕所
        menuItem = new MenuItem("厕所", R.drawable.menu_ico_xishoujian, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "厕所");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //4S店
        menuItem = new MenuItem("4S店", R.drawable.menu_ico_4s, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "4S店");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //加油站
        menuItem = new MenuItem("加油站", R.drawable.menu_ico_jiayouzhan, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "加油站");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //公交站
        menuItem = new MenuItem("公交站", R.drawable.menu_ico_gongjiao, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "公交站");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //娱乐
        menuItem = new MenuItem("娱乐", R.drawable.menu_ico_dianying, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "娱乐");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //航班
        menuItem = new MenuItem("航班", R.drawable.menu_ico_lvxing, R.drawable.menu_item_selector);
        // Web tiles carry a page title and an address for WebViewActivity instead of a search
        // keyword.
        aIntent = new Intent(PeopleServiceActivity.this, WebViewActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("title", "航班");
        aBundle.putSerializable("url", "http://flight.qunar.com/");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //车次
        menuItem = new MenuItem("车次", R.drawable.menu_ico_huochepiao, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, WebViewActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("title", "车次");
        aBundle.putSerializable("url", "http://train.qunar.com/");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //出行
        menuItem = new MenuItem("出行", R.drawable.menu_ico_chuxin, R.drawable.menu_item_selector);
        // The route tile passes empty start and end addresses under the keys as spelled here, plus
        // a city.
        aIntent = new Intent(PeopleServiceActivity.this, RoutePlanActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("formAddr", "");
        aBundle.putSerializable("toAddr", "");
        // Falls back to a fixed city when the app has no stored location or its city is blank; the
        // value is read once here, so later location changes do not reach this tile until the
        // screen is created again.
        String cityStr = "西宁";
        if(LiNewsAppMain.location!=null && StringUtils.isNotBlank(LiNewsAppMain.location.getCity())){
        	cityStr = LiNewsAppMain.location.getCity();
        }
        aBundle.putSerializable("city", cityStr);
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //停车场
        menuItem = new MenuItem("停车场", R.drawable.menu_ico_tingchexinxi, R.drawable.menu_item_selector);
        aIntent = new Intent(PeopleServiceActivity.this, POISearchActivity.class);
        aBundle = new Bundle();
        aBundle.putSerializable("keywords", "停车场");
        aIntent.putExtras(aBundle);
        menuItem.setIntent(aIntent);
        menuItems.add(menuItem);

        //补充表格使之成矩形方式平铺
        int menuItemCount = 3; //默认每行3列
        int menuItemSize = menuItems.size();
        int rowNumber = menuItemSize / menuItemCount;
        if (menuItemSize % menuItemCount > 0) rowNumber += 1; //如果有剩余则加1，例如11项，每行3列，则表示4行
        int maxItemCount = rowNumber * menuItemCount;
        int restItemCount = maxItemCount - menuItemSize;
        for (int i = 0; i < restItemCount; i++) {
            // Filler tiles have an empty label, a zero icon and the same selector, and setIntent
            // is never called on them.
            menuItems.add(new MenuItem("", 0, R.drawable.menu_item_selector, false));
        }

        // The adapter receives the padded list, so it covers fillers as well as real tiles.
        menuItemAdapter = new MenuItemAdapter(this, menuItems);
        menuGrid.setAdapter(menuItemAdapter);
        // 监听九宫的每一项，对其中的各项绑定监听事件
        menuGrid.setOnItemClickListener(new GridViewItemOnClick());
    }

    /**
     * 九宫格的监听事件
     */
    public class GridViewItemOnClick implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps directly to menuItems because the adapter was built on this same
            // list.
            MenuItem menuItem = menuItems.get(position);
            // Only tiles with an intent start anything, so taps on other tiles do nothing.
            if (menuItem.getIntent() != null) {
                startActivity(menuItem.getIntent());
                // Applies the slide animation to the activity just started.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

        }
    }



}
