// Stand-in for Baidu's map SDK PoiSearch, which asks Baidu's place server: a small working
// replacement that searches the place list in the classpath file baidu/places.json by keyword
// (in the name) within the radius around the given point, nearest first, pages the matches, and
// delivers the answer to the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PoiSearch {

	private static List<PoiInfo> places;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	/** Returns false (and answers nothing) when the keyword or the centre is missing. */
	public boolean searchNearby(PoiNearbySearchOption option) {
		if (option.keyword == null || option.location == null) {
			return false;
		}
		final LatLng center = option.location;
		String keyword = option.keyword.trim().toLowerCase(Locale.ROOT);
		final List<PoiInfo> matches = new ArrayList<PoiInfo>();
		for (PoiInfo p : places()) {
			if (p.name.toLowerCase(Locale.ROOT).contains(keyword)
					&& DistanceUtil.getDistance(center, p.location) <= option.radius) {
				matches.add(p);
			}
		}
		Collections.sort(matches, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(center, a.location),
						DistanceUtil.getDistance(center, b.location));
			}
		});
		int from = Math.max(0, option.pageNum) * option.pageCapacity;
		int to = Math.min(matches.size(), from + option.pageCapacity);
		final PoiResult result = new PoiResult(from < to
				? new ArrayList<PoiInfo>(matches.subList(from, to)) : new ArrayList<PoiInfo>());
		if (from >= to) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	/**
	 * The list is read from the classpath once per process and kept. A missing or malformed file
	 * makes searchNearby throw IllegalStateException instead of answering.
	 */
	private static synchronized List<PoiInfo> places() {
		if (places == null) {
			List<PoiInfo> list = new ArrayList<PoiInfo>();
			try {
				InputStream in = PoiSearch.class.getResourceAsStream("/baidu/places.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				JSONArray arr = new JSONArray(out.toString("UTF-8"));
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					PoiInfo p = new PoiInfo();
					p.uid = o.getString("uid");
					p.name = o.getString("name");
					p.address = o.optString("address", null);
					p.phoneNum = o.optString("phone", null);
					p.city = o.optString("city", null);
					p.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
					list.add(p);
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot read baidu/places.json", e);
			}
			places = list;
		}
		return places;
	}
}
