/*
 * Fetches the secondary genres under parent id 212 from the SHOUTcast genre API and stores them in
 * the gene_times_2nd table, tagged with that parent id.
 */
package my.tin.service;

import my.radio.database.DBGenreManager;
import my.radio.shoutcast.Genres;
import my.radio.shoutcast.ReadHttp;

/**
 * 
 * 番組情報取得IntentService
 * 
 *
 */
public class MusicTimeService extends BaseService {

	@Override
	protected void putWebRadioInDB() {
		ReadHttp http = new ReadHttp();
		
		execSendResultValue = false;
		
		// WEBサービスから、ジャンルリストの電台の音楽セカンドジャンル情報を取得し、データベースに保存  	
		String paramurl = "http://api.shoutcast.com/genre/secondary?k=YOUR_SHOUTCAST_API_KEY&f=xml&parentid=212";
		
		Genres genres = http.ReadShoutcastGenres(paramurl).dataGenres.genres;
		table = "gene_times_2nd";
		// The "212" here matches the parentid query parameter of the request.
		DBGenreManager.writeGenres(getApplicationContext(), table, genres, "212", "", "");
	}

}
