/*
 * Holds the request-type names and the API URL prefixes shared by callers and SearchService2, plus
 * two normalizers. myUrl turns a URL string into its ASCII form, and myRequestType folds the two
 * genre request names into the common genre type. Prefixes ending in "=" expect the caller to
 * append a value such as a genre name, search word or parent id.
 */
package my.radio.shoutcast;

import common.dbgutil.Loj;

import java.net.URI;
import java.net.URISyntaxException;

public class SearchHelper {
	static final String TAG = SearchHelper.class.getName();
	
	public SearchHelper() {
	}
	
	//shoutcast
	public static final String GENRES_PRIMARY_SEARCH_URL =
			"http://api.shoutcast.com/genre/primary?k=YOUR_SHOUTCAST_API_KEY&f=xml";
	/**
	 * Holds the same string as the primary genre URL.
	 */
	public static final String LOCAL_SEARCH_URL = GENRES_PRIMARY_SEARCH_URL;
	
	public static final String GENRES_SECONDARY_SEARCH_URL =
			"http://api.shoutcast.com/genre/secondary?k=YOUR_SHOUTCAST_API_KEY&f=xml&parentid=";
	public static final String TIME_PRIMARY_SEARCH_URL =
			"http://api.shoutcast.com/genre/secondary?k=YOUR_SHOUTCAST_API_KEY&f=xml&parentid=212";
	
	
	//shoutcast
	public static final String RADIO_GENRE_SEARCH_URL =
			"http://api.shoutcast.com/legacy/genresearch?k=YOUR_SHOUTCAST_API_KEY&limit=75&genre=";
	
	public static final String RADIO_KW_SEARCH_URL =
			"http://api.shoutcast.com/legacy/stationsearch?k=YOUR_SHOUTCAST_API_KEY&limit=100&search=";
	public static final String RADIO_RANKING_URL =
			"http://api.shoutcast.com/legacy/Top500?k=YOUR_SHOUTCAST_API_KEY&limit=100";
	public static final String RADIO_GENRE_SEARCH_NOLIMIT = 
			"http://api.shoutcast.com/legacy/genresearch?k=YOUR_SHOUTCAST_API_KEY&genre=";
	public static final String RADIO_RANKING_URL_NOLIMIT =
			"http://api.shoutcast.com/legacy/Top500?k=YOUR_SHOUTCAST_API_KEY&limit=100";
	public static final String RADIO_KW_SEARCH_URL_NOLIMIT = 
			"http://api.shoutcast.com/legacy/stationsearch?k=YOUR_SHOUTCAST_API_KEY&limit=100&search=";
	
	/**
	 * Matched with equals in SearchService2; the PRI and 2ND names reach the genre branch only
	 * through myRequestType.
	 */
	public static final String REQUEST_SHOUTCAST_GENRES_PRI = "shoutcastReadGenresPri"; 
	public static final String REQUEST_SHOUTCAST_GENRES_2ND = "shoutcastReadGenres2nd"; 
	public static final String REQUEST_SHOUTCAST_GENRES = "shoutcastReadGenres"; 
	public static final String REQUEST_SHOUTCAST_READ_STATIONS = "shoutcast-stations"; 
	public static final String REQUEST_SHOUTCAST_KEYW_STATIONS = "shoutcast-keyw-stations"; 
	
	public static final String DATA_SOURCE_SHOUCAST = "shoutcast";


	public static String myUrl(String strUrl) {
		Loj.d(TAG, "myUrl of " + strUrl);

    	// Stays empty when parsing fails, so an unparseable input gives an empty URL rather than
    	// an exception.
    	String myUrl = "";
		
		URI uri;
		try {
			// A null input throws NullPointerException here, which this catch does not handle. A
			// raw space also fails: appending "jazz rock" unencoded to a search prefix raises
			// URISyntaxException and yields "".
			uri = new URI(strUrl);
			
			Loj.d(TAG, "URI Scheme=" + uri.getScheme());
			Loj.d(TAG, "URI Host=" + uri.getHost());
			Loj.d(TAG, "URI Path=" + uri.getPath());
			Loj.d(TAG, "URI Fragment=" + uri.getFragment());
			
			// Non-ASCII characters are percent-encoded as UTF-8, so an appended search word of
			// Japanese text leaves as %XX escapes.
			myUrl = uri.toASCIIString();
			
		} catch (URISyntaxException e) {
			Loj.e(TAG, "ERROR: URI " + e.getLocalizedMessage());
			
		}

		Loj.d(TAG, "my: " + myUrl);
		return myUrl;
		
	}
	
	
	
	//共通をつくる
	public static String myRequestType(String str) {
		Loj.d(TAG, "myRequestType of " + str);
		
		String myRequestType = str;
		
		// A null str throws here; any name other than the two genre names passes through
		// unchanged, for example "shoutcast-stations".
		if (str.equals(SearchHelper.REQUEST_SHOUTCAST_GENRES_PRI)) {
			myRequestType = SearchHelper.REQUEST_SHOUTCAST_GENRES;
			
		} else if (str.equals(SearchHelper.REQUEST_SHOUTCAST_GENRES_2ND)) {
			myRequestType = SearchHelper.REQUEST_SHOUTCAST_GENRES;
			
		}
		
		Loj.d(TAG, "my: " + myRequestType);
		return myRequestType;
		
	}
	
}
