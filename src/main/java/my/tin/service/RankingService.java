/*
 * Fetches the top 100 stations from the SHOUTcast Top500 listing and writes them to the
 * sta_ranking table; the list is also kept in the inherited stations field.
 */
package my.tin.service;

import my.radio.database.DBManager;
import my.radio.shoutcast.ReadHttp;

/**
 * 
 * 番組情報取得IntentService
 * 
 *
 */
public class RankingService extends BaseService {

	@Override
	protected void putWebRadioInDB() {
		ReadHttp http = new ReadHttp();
		// WEBサービスから、放送局リストの電台情報を取得し、データベースに保存    	
		/* ウェブからランキング順番通りの電台を取得する。 */
		stations = http.ReadShoutcastStations("http://api.shoutcast.com/legacy/Top500?k=YOUR_SHOUTCAST_API_KEY&limit=100");
		table = "sta_ranking";
		DBManager.writeStations(getApplicationContext(), table, stations, "", "", "");
		
		
	}

}
