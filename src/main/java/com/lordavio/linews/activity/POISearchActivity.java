/*
 * Shows a map centred on the device's position and searches for places that match a keyword within
 * 3000 m of it, drawing the results as markers that can be tapped. onCreate wires three parts that
 * share mBaiduMap. The location client pushes a fix into the map about once a second. The first
 * fix centres the map and runs a search with the launch keyword, and the search button runs one
 * with the typed keyword. Search replies reach MyPoiSearchResultListener, which replaces the map
 * contents with a MyPoiOverlay. Tapping a marker opens an info window with name, distance, address
 * and phone, and tapping that window opens the place's detail page outside this screen.
 */
package com.lordavio.linews.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lordavio.linews.R;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.log.LogUtil;
import com.lordavio.utils.StringUtils;

import java.net.URISyntaxException;
import java.text.DecimalFormat;

/**
 * POI检索
 */
public class POISearchActivity extends BaseActivity {

    /**
     * Created in onCreate and destroyed in onDestroy; one result listener serves both the
     * first-fix search and the button search.
     */
    private PoiSearch mPoiSearch = null;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Holds the info window built by the latest marker tap; each tap replaces it with a new one.
     */
    private InfoWindow infoWindow;
    private EditText keywordET;
    private Button searchBtn;
    /**
     * Default search keyword, used when the launching intent carries no "keywords" extra; replaced
     * by that extra when one is present.
     */
    private String keywords="加油站";

    LocationClient mLocClient;
    /**
     * Kept in a field so onDestroy can unregister the same listener instance that was registered.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Cleared on the first non-null fix, so centring and the automatic keyword search happen once
     * per activity instance; later fixes only move the position marker.
     */
    boolean isFirstLoc = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用窗口特征
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_poi_search);
        // 加载标题布局
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
        TextView title = (TextView) findViewById(R.id.title_text);
        if (getIntent() != null && getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
            // Callers put a String under "keywords"; without one the default keyword stays.
            keywords = getIntent().getExtras().getString("keywords", keywords);
        }
        title.setText("便民服务");
        TextPaint tp = title.getPaint();
        tp.setFakeBoldText(true);
        /*--------------------------------------------------百度地图控件初始化----------------------------------------------------------*/
        mMapView = (MapView) findViewById(R.id.mapView);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        keywordET = (EditText) findViewById(R.id.keyword);
        // 百度地图控件初始化
        mBaiduMap = mMapView.getMap();
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new MyPoiSearchResultListener());

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // NORMAL mode only draws the position marker and does not move the map, which is why the
        // first fix centres the map explicitly.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // A span of 1000 ms asks for a fix about every second, each delivered to onReceiveLocation
        // until onDestroy stops the client.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        /*--------------------------------------------------百度地图控件初始化----------------------------------------------------------*/


        ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
        gobackBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /**
         * 搜索
         */
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = keywordET.getText().toString();
                // Searches around the last position given to the map; before the first fix there
                // is none, and nothing is searched.
                if (StringUtils.isNotBlank(keyword) && mBaiduMap.getLocationData() != null) {
                    // Page 0 with capacity 10 asks for the first ten matches inside a 3000 m
                    // radius; later pages are never requested, so further matches are not shown.
                    PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption().keyword(keyword);
                    nearbySearchOption.location(new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude));
                    nearbySearchOption.pageNum(0);
                    nearbySearchOption.radius(3000);
                    nearbySearchOption.pageCapacity(10);
                    mPoiSearch.searchNearby(nearbySearchOption);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 生命周期管理
        mMapView.onResume();
    }

    /**
     * Location updates are stopped and the listener removed before the search object and map view
     * are released, so the client no longer delivers fixes to this screen.
     */
    @Override
    protected void onDestroy() {
        // 停止定位服务
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        mLocClient.unRegisterLocationListener(myListener);
        mPoiSearch.destroy();
        // 生命周期管理
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix or a missing map view is dropped without touching the map or the
            // first-fix flag.
            if (location == null || mMapView == null) {
                return;
            }
            // Accuracy comes from the fix radius, while the heading is the constant 100 rather
            // than a value taken from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {// 第一次定位成功后居中显示
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);

                // Uses the keyword from the launch intent or the default, with the same radius and
                // page settings as the button search; the centre is read back from the location
                // data stored just above.
                if (StringUtils.isNotBlank(keywords)) {
                    PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption().keyword(keywords);
                    nearbySearchOption.location(new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude));
                    nearbySearchOption.pageNum(0);
                    nearbySearchOption.radius(3000);
                    nearbySearchOption.pageCapacity(10);
                    mPoiSearch.searchNearby(nearbySearchOption);
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    /**
     * Overlay whose marker taps show a popup with the tapped place's details.
     */
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // The index is the marker's position in the result's list of places, as placed by
            // setData and addToMap.
            final PoiInfo poi = getPoiResult().getAllPoi().get(index);
            OnInfoWindowClickListener infoListener = new OnInfoWindowClickListener() {
                public void onInfoWindowClick() {
                    // When the helper reports the map app package is installed, the app's detail
                    // page is opened through an intent URI; otherwise the web detail page is
                    // opened.
                    String intentStr = "";
                    if (UIHelper.isAvilible(getApplicationContext(), "com.baidu.BaiduMap")) {// 传入指定应用包名
                        intentStr = "intent://map/place/detail?uid=" + poi.uid + "&src=sample|demoapp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                    } else {// 未安装
                        intentStr = "http://api.map.baidu.com/place/detail?uid=" + poi.uid + "&output=html&src=sample|demoapp";
                    }
                    Intent intent = null;
                    try {
                        // If the string cannot be parsed, the stack trace is printed and nothing
                        // opens; the info window is hidden only after parsing succeeds.
                        intent = Intent.parseUri(intentStr, 0);
                        mBaiduMap.hideInfoWindow();
                        startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Straight-line distance in metres from the last fix stored in the map to the place.
            LatLng p1 = new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude);
            Double distance = DistanceUtil.getDistance(p1, poi.location);
            String distanceStr = "";
            // For example, 2345.0 m becomes "2.3千米", 850.7 m becomes "850米" by truncation, and
            // exactly 1000 m stays in metres.
            if (distance > 1000) {
                distanceStr = new DecimalFormat("0.#").format(distance / 1000) + "千米";
            } else {
                distanceStr = distance.intValue() + "米";
            }


            LinearLayout popup = (LinearLayout) LayoutInflater.from(POISearchActivity.this).inflate(R.layout.baidumap_marker_popup, null);
            TextView itemName = (TextView) popup.findViewById(R.id.itemName);
            itemName.setText(poi.name);
            TextView itemDistance = (TextView) popup.findViewById(R.id.itemDistance);
            itemDistance.setText("(距离:" + distanceStr + ")");
            TextView itemAddr = (TextView) popup.findViewById(R.id.itemAddr);
            itemAddr.setText(poi.address);
            TextView itemPhone = (TextView) popup.findViewById(R.id.itemPhone);
            // The phone row is hidden by default and shown only when the place has a non-blank
            // number.
            itemPhone.setVisibility(View.GONE);
            if (StringUtils.isNotBlank(poi.phoneNum)) {
                itemPhone.setVisibility(View.VISIBLE);
                itemPhone.setText(poi.phoneNum);
                itemPhone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials at once instead of opening the dialer, and the
                        // platform allows this only when the app holds the call permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + poi.phoneNum));
                        startActivity(intent);
                    }
                });
            }
            // The popup view is drawn into a bitmap anchored at the place with a fixed vertical
            // offset; a tap on the window runs infoListener.
            infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popup), poi.location, -47, infoListener); // 显示InfoWindow
            mBaiduMap.showInfoWindow(infoWindow);

            // Returning true marks the marker tap as handled.
            return true;
        }
    }

    public class MyPoiSearchResultListener implements OnGetPoiSearchResultListener {

        public void onGetPoiDetailResult(PoiDetailResult result) {
            // Shows the error code or the place's name and address as a short toast.
            if (result.error != ERRORNO.NO_ERROR) {
                Toast.makeText(POISearchActivity.this, "抱歉，未找到结果,error=" + result.error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(POISearchActivity.this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT).show();
            }
        }

        public void onGetPoiResult(PoiResult result) {
            // A null result or one with no match is ignored, leaving the current markers in place.
            if (result == null
                    || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                try {
                    // Clearing removes the previous search's markers. The overlay becomes the
                    // marker click listener, so taps reach onPoiClick with indexes into this
                    // result.
                    mBaiduMap.clear();
                    PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    overlay.setData(result);
                    overlay.addToMap();
                    overlay.zoomToSpan();
                } catch (Exception e) {
                    // Any failure while drawing is logged as a warning, and the map keeps whatever
                    // was drawn before it.
                    LogUtil.w(TAG, "mBaiduMap.clear()发生错误.", e);
                }
            } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

                // Any other error code produces no message and leaves the map unchanged.
                Toast.makeText(POISearchActivity.this, "没有找到相关的信息。", Toast.LENGTH_LONG).show();

            }

        }
    }
}
