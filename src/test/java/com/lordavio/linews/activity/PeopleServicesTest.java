/*
 * Drives the people-services screens through Robolectric against the AppRun server: the service
 * grid, the nearby place search on the Baidu map, route planning, the flight web page, and the
 * region list with its detail page and image viewer. The tests feed the device location through
 * the system properties linews.location.lat, lng and city, which locate sets and tearDown clears,
 * and they null the static LiNewsAppMain.location around each test. Map checks go through the
 * BaiduMap's markers: tapMarker calls the marker click listener and reads the info window's view,
 * and names walks every marker that way.
 */
package com.lordavio.linews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.listener.OnWebViewListener;
import com.lordavio.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeopleServicesTest {

	/**
	 * Tile titles in grid order; an index here is the position tap() takes, for example 15 opens
	 * the search for "停车场".
	 */
	private static final String[] TILES = { "超市", "美食", "酒店", "药店", "医院", "银行", "ATM", "厕所", "4S店", "加油站",
			"公交站", "娱乐", "航班", "车次", "出行", "停车场" };

	@Before
	public void setUp() {
		AppRun.server();
		AppRun.reset();
		// Each test starts without a location fix.
		LiNewsAppMain.location = null;
	}

	@After
	public void tearDown() {
		// Clears the properties that locate and the route test set, so the next test starts
		// without a location.
		System.clearProperty("linews.location.lat");
		System.clearProperty("linews.location.lng");
		System.clearProperty("linews.location.city");
		LiNewsAppMain.location = null;
	}

	@Test
	public void serviceGridShowsSixteenTilesPaddedToWholeRows() {
		Activity grid = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PeopleServiceActivity.class));
		GridView menu = (GridView) grid.findViewById(R.id.menuGrid);
		// Sixteen tiles in three columns are padded to six whole rows, 6 × 3 = 18 cells, and the
		// last two are blank.
		assertEquals(3, menu.getNumColumns());
		assertEquals(18, menu.getAdapter().getCount());
		for (int i = 0; i < 18; i++) {
			View cell = menu.getAdapter().getView(i, null, menu);
			TextView title = (TextView) cell.findViewById(R.id.menuTitle);
			if (i < TILES.length) {
				assertEquals(TILES[i], title.getText().toString());
				assertEquals(View.VISIBLE, title.getVisibility());
			} else {
				assertEquals(View.INVISIBLE, title.getVisibility());
				assertEquals(View.INVISIBLE, cell.findViewById(R.id.menuImg).getVisibility());
			}
		}
		// Tapping blank cell 17 starts nothing.
		tap(menu, 17);
		AppRun.idle(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void placeTileOpensNearbySearchWithItsKeyword() {
		GridView menu = grid();
		tap(menu, 15);
		Intent search = AppRun.started("the nearby search");
		assertEquals(POISearchActivity.class.getName(), search.getComponent().getClassName());
		// The keyword travels as a serializable extra named "keywords".
		assertEquals("停车场", search.getExtras().getSerializable("keywords"));
	}

	@Test
	public void flightTileOpensTheWebPageScreenWithItsTitle() {
		tap(grid(), 12);
		Activity flights = AppRun.next("the flight page");
		assertTrue(flights instanceof WebViewActivity);
		assertEquals("航班", text(flights, R.id.title_text));
		// The flight tile loads a fixed address in the shared web view screen.
		assertEquals("http://flight.qunar.com/", shadowOf((WebView) flights.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void travelTileOpensRoutePlanningWithTheCity() {
		tap(grid(), 14);
		Activity route = AppRun.next("route planning");
		// Without a location fix the route screen uses this default city.
		assertEquals("西宁", text(route, R.id.cityEt));

		locate("36.62", "101.78");
		System.setProperty("linews.location.city", "海东市");
		LiNewsAppMain.instance().init();
		((LiNewsAppMain) LiNewsAppMain.instance()).getLocationClient().start();
		AppRun.until("the location fix", () -> LiNewsAppMain.location != null);
		tap(grid(), 14);
		route = AppRun.next("route planning");
		// With a fix, its city replaces the default, and both address fields start empty.
		assertEquals("海东市", text(route, R.id.cityEt));
		assertEquals("", text(route, R.id.fromAddrEt));
		assertEquals("", text(route, R.id.toAddrEt));
	}

	@Test
	public void nearbySearchShowsPlacesWithinThreeKilometresAndSearchesAgain() {
		locate("36.62", "101.78");
		Activity search = poiSearch("加油站");
		BaiduMap map = ((MapView) search.findViewById(R.id.mapView)).getMap();
		// Results arrive asynchronously, so the test waits for the first marker.
		AppRun.until("the markers", () -> !map.getMarkers().isEmpty());
		// Two stations come back, at 698 m and 2.1 km, both under the three kilometres in the
		// test's name.
		assertEquals(Arrays.asList("长江路加油站", "昆仑路加油站"), names(map));

		View popup = tapMarker(map, 1);
		assertEquals("昆仑路加油站", text(popup, R.id.itemName));
		// A distance of 2.1 km is shown in kilometres, while marker 0 below shows metres.
		assertEquals("(距离:2.1千米)", text(popup, R.id.itemDistance));
		assertEquals("西宁市城西区昆仑路120号", text(popup, R.id.itemAddr));
		assertEquals("0971-6101002", text(popup, R.id.itemPhone));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.itemPhone).getVisibility());
		assertEquals("(距离:698米)", text(tapMarker(map, 0), R.id.itemDistance));

		((EditText) search.findViewById(R.id.keyword)).setText("超市");
		search.findViewById(R.id.searchBtn).performClick();
		// A new search replaces the old markers with three for the new keyword and closes the open
		// info window.
		AppRun.until("the new markers", () -> map.getMarkers().size() == 3);
		assertNull(map.getInfoWindow());
		assertEquals(Arrays.asList("城中便民超市", "西门惠民超市", "东关生鲜超市"), names(map));

		tapMarker(map, 0);
		// Clicking the open info window opens the place's detail page by its uid and then closes
		// the window.
		map.getInfoWindow().getOnInfoWindowClickListener().onInfoWindowClick();
		Intent detail = AppRun.started("the place's detail page");
		assertEquals(Intent.ACTION_VIEW, detail.getAction());
		assertTrue(detail.getDataString(), detail.getDataString().contains("/place/detail?uid=xnpoi001&"));
		assertNull(map.getInfoWindow());
	}

	@Test
	public void placeWithoutPhoneHidesThePhoneLine() {
		locate("36.62", "101.78");
		Activity search = poiSearch("公交站");
		BaiduMap map = ((MapView) search.findViewById(R.id.mapView)).getMap();
		AppRun.until("the markers", () -> !map.getMarkers().isEmpty());
		View popup = tapMarker(map, 0);
		assertEquals("大十字公交站", text(popup, R.id.itemName));
		// With no phone, the line is GONE rather than shown blank.
		assertEquals(View.GONE, popup.findViewById(R.id.itemPhone).getVisibility());
	}

	@Test
	public void nearbySearchWithoutMatchOrLocationLeavesTheMapEmpty() {
		// Without a location fix, even a new search adds no markers.
		Activity search = poiSearch("加油站");
		((EditText) search.findViewById(R.id.keyword)).setText("超市");
		search.findViewById(R.id.searchBtn).performClick();
		AppRun.idle(200);
		assertTrue(((MapView) search.findViewById(R.id.mapView)).getMap().getMarkers().isEmpty());

		locate("36.62", "101.78");
		search = poiSearch("滑雪场");
		BaiduMap map = ((MapView) search.findViewById(R.id.mapView)).getMap();
		// Waiting for the fix first means an empty map is a finished search, not one still
		// pending.
		AppRun.until("the location fix", () -> map.getLocationData() != null);
		AppRun.idle(200);
		assertTrue(map.getMarkers().isEmpty());

		// Moving 0.07 degrees of latitude north, about 7.8 km, leaves the earlier stations out of
		// the results.
		locate("36.69", "101.78");
		search = poiSearch("加油站");
		BaiduMap farMap = ((MapView) search.findViewById(R.id.mapView)).getMap();
		AppRun.until("the location fix", () -> farMap.getLocationData() != null);
		AppRun.idle(200);
		assertTrue(farMap.getMarkers().isEmpty());
	}

	@Test
	public void routeSearchOpensTheDirectionsPage() {
		// The route intent uses the extra names formAddr, toAddr and city.
		Activity route = AppRun.start(route("西宁火车站", "塔尔寺", "西宁"));
		assertEquals("出行", text(route, R.id.title_text));
		assertEquals("西宁火车站", text(route, R.id.fromAddrEt));
		assertEquals("塔尔寺", text(route, R.id.toAddrEt));
		route.findViewById(R.id.searchBtn).performClick();
		Activity page = AppRun.next("the directions page");
		assertTrue(page instanceof WebViewActivity);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// Origin, destination and region are sent URL-encoded as UTF-8.
		assertTrue(url, url.startsWith("http://api.map.baidu.com/direction?origin=%E8%A5%BF%E5%AE%81%E7%81%AB%E8%BD%A6%E7%AB%99"
				+ "&destination=%E5%A1%94%E5%B0%94%E5%AF%BA&region=%E8%A5%BF%E5%AE%81&"));
	}

	@Test
	public void routeSearchRefusesEmptyAddresses() {
		Activity route = AppRun.start(route("", "", "西宁"));
		route.findViewById(R.id.searchBtn).performClick();
		assertEquals("请输入出发地！", ShadowToast.getTextOfLatestToast());
		((EditText) route.findViewById(R.id.fromAddrEt)).setText("西宁火车站");
		((EditText) route.findViewById(R.id.toAddrEt)).setText("  ");
		// A destination of spaces only is refused like an empty one.
		route.findViewById(R.id.searchBtn).performClick();
		assertEquals("请输入目的地！", ShadowToast.getTextOfLatestToast());
		AppRun.idle(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void regionListShowsTheRegionsUnder63() {
		Activity list = regionList(null);
		String screen = AppRun.screen(list);
		// A region with children shows its name, its summary and a sub-list link, each on its own
		// line, and no district appears at this level.
		assertTrue(screen, screen.contains("西宁市\n西宁市概况：高原城市，交通便利，旅游资源丰富。\n下级 ›\n"));
		assertTrue(screen, screen.contains("海东市\n"));
		assertTrue(screen, screen.contains("海北藏族自治州\n"));
		assertFalse(screen, screen.contains("城东区"));
	}

	@Test
	public void regionWithSubRegionsOpensTheirList() {
		Activity list = regionList(null);
		// The sub-list link passes the region's id as parentId.
		row(list, "西宁市").findViewById(R.id.toSubListView).performClick();
		Intent sub = AppRun.started("the sub-region list");
		assertEquals("6301", sub.getExtras().getSerializable("parentId"));
		Activity districts = AppRun.start(sub);
		// The two districts carry no sub-list link and no region from the level above.
		AppRun.until("the districts", () -> ((ListView) districts.findViewById(R.id.regionLv)).getChildCount() == 2);
		String screen = AppRun.screen(districts);
		assertTrue(screen, screen.contains("城东区\n城东区简介。\n城中区\n城中区简介。\n"));
		assertFalse(screen, screen.contains("下级"));
		assertFalse(screen, screen.contains("海东市"));
	}

	@Test
	public void regionDetailRendersThePageWithItsImagesAndOpensTheViewer() {
		// parentId 6302 lists its child regions, including the one opened here.
		Activity list = regionList("6302");
		row(list, "平安区").findViewById(R.id.toDetailView).performClick();
		Activity detail = AppRun.next("the region page");
		assertEquals("平安区", text(detail, R.id.title_text));
		WebView web = (WebView) detail.findViewById(R.id.webView);
		// The page is loaded as HTML data with a base URL, and its images get ids and a click
		// handler.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h1>平安区</h1>"));
		assertTrue(html, html.contains("平安区简介。"));
		assertTrue(html, html.contains("平安区隶属海东市。"));
		assertTrue(html, html.contains("onclick=\"imageClicked(this);\""));
		assertTrue(html, html.contains("id=\"img0\""));
		String url = AppRun.server() + "/qhtm/img/p3.png";
		// The cache file name is the MD5 of the image URL plus its extension, under
		// DEFAULT_IMG_CACHE_PATH.
		String local = LiNewsAppMain.DEFAULT_IMG_CACHE_PATH + MD5Util.md5(url) + ".png";
		// Done once the file has bytes and replaceImage has pointed img0 at the local copy.
		AppRun.until("the image download", () -> new File(local).length() > 0
				&& ("javascript:replaceImage('img0','" + local + "',0)").equals(shadowOf(web).getLastLoadedUrl()));

		((OnWebViewListener) shadowOf(web).getJavascriptInterface("LiNews")).showImage(0);
		// The JavaScript interface "LiNews" opens the viewer with the local image paths and the
		// index as a string.
		Intent viewer = AppRun.started("the image viewer");
		assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Arrays.asList(local), viewer.getStringArrayListExtra("images"));
		assertEquals("0", viewer.getStringExtra("currentIndex"));
		// One image, opened at page 0.
		ViewPager pager = (ViewPager) AppRun.start(viewer).findViewById(R.id.imagePager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
	}

	private static GridView grid() {
		Activity grid = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PeopleServiceActivity.class));
		return (GridView) grid.findViewById(R.id.menuGrid);
	}

	private static void tap(GridView menu, int position) {
		// A freshly built cell is passed as the clicked view, and the position also serves as the
		// id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	private static void locate(String lat, String lng) {
		System.setProperty("linews.location.lat", lat);
		System.setProperty("linews.location.lng", lng);
	}

	private static Activity poiSearch(String keyword) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), POISearchActivity.class);
		intent.putExtra("keywords", keyword);
		return AppRun.start(intent);
	}

	private static View tapMarker(BaiduMap map, int index) {
		// The listener must report the click as handled, and the info window then holds the view
		// built for this marker.
		Marker marker = map.getMarkers().get(index);
		assertTrue(map.getOnMarkerClickListener().onMarkerClick(marker));
		return map.getInfoWindow().getBitmapDescriptor().getView();
	}

	private static List<String> names(BaiduMap map) {
		List<String> names = new ArrayList<String>();
		// Each marker is tapped in turn, so the last one's info window stays open.
		for (int i = 0; i < map.getMarkers().size(); i++) {
			names.add(text(tapMarker(map, i), R.id.itemName));
		}
		return names;
	}

	private static Intent route(String from, String to, String city) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutePlanActivity.class);
		intent.putExtra("formAddr", from);
		intent.putExtra("toAddr", to);
		intent.putExtra("city", city);
		return intent;
	}

	private static Activity regionList(String parentId) {
		LiNewsAppMain.instance().init();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegionListActivity.class);
		if (parentId != null) {
			intent.putExtra("parentId", parentId);
		}
		Activity list = AppRun.start(intent);
		// Regions load asynchronously, so the test waits until the list has a row.
		AppRun.until("the regions", () -> ((ListView) list.findViewById(R.id.regionLv)).getChildCount() > 0);
		return list;
	}

	private static View row(Activity list, String name) {
		ListView rows = (ListView) list.findViewById(R.id.regionLv);
		// Only laid-out children are searched, so the row must be on screen.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(text(rows.getChildAt(i), R.id.regionNameTv))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
