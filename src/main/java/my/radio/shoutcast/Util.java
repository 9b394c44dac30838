/*
 * Turns parsed station records into app objects. seekStation finds a Station by id, and the
 * createUriBean overloads build a UriBean from a Station or LocalStation through the handler
 * UriBeanFinder gives for the URL's scheme, then register it. updateUriBean refreshes name and
 * logo on an existing bean. makeStationItemDetails turns a whole Stations response into row
 * objects, each carrying a newly created bean. Bean setters run only for non-null, non-empty
 * source values.
 */
package my.radio.shoutcast;

import android.net.Uri;

import common.dbgutil.Loj;

import java.util.ArrayList;
import java.util.List;

import my.radio.struct.StationItemDetails;
import my.tin.model.LocalStation;

import net.ralronia.ffmpg.radio.bean.UriBean;

import unnamed.UriBeanFinder;

public class Util {
	static final String TAG = Util.class.getSimpleName();
	
	// select a corresponding item by an id element
	public static Station seekStation(Stations stations, String id) {
		// Linear scan that returns the first station whose id equals the argument, or null if none
		// does; stations must be non-null, and a station with a null id throws at equals.
		Station station = null;
		List<Station> stations_ar = stations.station_ar;
		int stationsarlen = stations_ar.size();
		for(int i = 0; i < stationsarlen; i++) {
			station = stations_ar.get(i);
			if (station.id.equals(id)) {
				return station;
			}
		}
		station = null;
		
		return station;
		
	}
	
	/*
	 *  make new uri bean
	 */
	public static Uri makeUri(String rawUrl) {
		// preparse
		if (rawUrl == null || rawUrl.equals("")) rawUrl =
				"";
		
		// A null or empty URL reaches parseUri as the empty string.
		return UriBeanFinder.parseUri(rawUrl);
		
	}
	
	public static UriBean createUriBean(Station station) {
		Uri uri = makeUri(station.url);
		// The handler that creates the bean is chosen from the URL's scheme.
		UriBean bean = UriBeanFinder.forScheme(uri.getScheme()).create(uri);
		
		if (!"".equals("")) {
			bean.setTitle("");
		}
		
		// Each field is copied only when non-null and non-empty; genre sets the primary genre,
		// while genre2 and genre3 are appended with addGenre.
		if (station.name != null && !station.name.equals("")) {
			bean.setName(station.name);
		}
		if (station.mt != null && !station.mt.equals("")) {
			bean.setMimeType(station.mt);
		}
		if (station.id != null && !station.id.equals("")) {
			bean.setId(station.id);
		}
		if (station.br != null && !station.br.equals("")) {
			bean.setBitrate(station.br);
		}
		if (station.genre != null && !station.genre.equals("")) {
			bean.setGenre(station.genre);
		}
		if (station.genre2 != null && !station.genre2.equals("")) {
			bean.addGenre(station.genre2);

		}
		if (station.genre3 != null && !station.genre3.equals("")) {
			bean.addGenre(station.genre3);
		}
		if (station.logo != null && !station.logo.equals("")) {
			bean.setLogo(station.logo);
		}
		if (station.ct != null && !station.ct.equals("")) {
			bean.setCt(station.ct);
		}
		if (station.lc != null && !station.lc.equals("")) {
			bean.setLc(station.lc);
		}
		
		//create ok!
		UriBeanFinder.forScheme(bean.getType()).register(bean);
		
		return bean;
		
	}
	
	
	public static void updateUriBean(UriBean bean, Station station) {
		// Only name and logo are refreshed; every other field keeps its create-time value.
		if (station.name != null && !station.name.equals("")) {
			bean.setName(station.name);
		}
		if (station.logo != null && !station.logo.equals("")) {
			bean.setLogo(station.logo);
		}
		
	}
	
	// local
	
	public static UriBean createUriBean(LocalStation station) {
		// LocalStation values are read by key: "URL", "text", "show_id", "bitrate", "image" and
		// "subtext".
		Uri uri = makeUri(station.getValue("URL"));
		UriBean bean = UriBeanFinder.forScheme(uri.getScheme()).create(uri);
		
		if (!"".equals("")) {
			bean.setTitle("");
		}
		
		if (station.getValue("text") != null && !station.getValue("text").equals("")) {
			bean.setName(station.getValue("text"));
		}
		// Set unconditionally, so every local station's bean gets this one mime type.
		bean.setMimeType("audio/x-ms-wma");
		if (station.getValue("show_id") != null && !station.getValue("show_id").equals("")) {
			bean.setId(station.getValue("show_id"));
		}
		if (station.getValue("bitrate") != null && !station.getValue("bitrate").equals("")) {
			bean.setBitrate(station.getValue("bitrate"));
		}
		if (station.getValue("image") != null && !station.getValue("image").equals("")) {
			bean.setLogo(station.getValue("image"));
		}
		if (station.getValue("subtext") != null && !station.getValue("subtext").equals("")) {
			bean.setCt(station.getValue("subtext"));
		}
		
		//create ok!
		UriBeanFinder.forScheme(bean.getType()).register(bean);
		
		return bean;
		
	}
	
	public static void updateUriBean(UriBean bean, LocalStation station) {
		// Same two-field refresh, taken from the "text" and "image" values.
		if (station.getValue("text") != null && !station.getValue("text").equals("")) {
			bean.setName(station.getValue("text"));
		}
		if (station.getValue("image") != null && !station.getValue("image").equals("")) {
			bean.setLogo(station.getValue("image"));
		}
		
	}
	
	/*
	 * for parse
	 */
	public static ArrayList<StationItemDetails> makeStationItemDetails(Stations stations) {
		List<Station> station_ar = null;
		// A null response or null list yields an empty list, never null.
		if (stations != null) {
			station_ar = stations.station_ar;
		}
		
		ArrayList<StationItemDetails> arrayList = new ArrayList<StationItemDetails>();
		if (station_ar != null) {
			int stationsarlen = station_ar.size();
			for(int i = 0; i < stationsarlen; i++) {
				Station station = station_ar.get(i);
				StationItemDetails station_bean = new StationItemDetails();
				
				// cp
				station_bean.setId(station.id);
				station_bean.setName(station.name);
				station_bean.setCt(station.ct);
				station_bean.setLc(station.lc);
				station_bean.setBr(station.br);
				station_bean.setMt(station.mt);
				station_bean.setGenre(station.genre);
				station_bean.setGenre2(station.genre2);
				station_bean.setLogo(station.logo);
				station_bean.setUri_bean(createUriBean(station)); // the row menu's bean: getStationId() is station.id
				//fav
				if (station.fav != null && !station.fav.equals("")) {
					station_bean.setFavorite("1");
					
				}
				
				arrayList.add(station_bean);
				
			}
		}
		Loj.d(TAG, "built results length " + arrayList.size());
		return arrayList;
		
	}
	
}
