/*
 * Runs one station-directory request per incoming intent on the IntentService worker thread. It
 * copies the request extras into fields and normalizes the request type and URL through
 * SearchHelper. It then fetches and parses XML with a ReadHttp, writes stations or genres to the
 * database, and sends the request back to the caller's ResultReceiver with an error code and the
 * start time. The fields hold only the current request; each onHandleIntent overwrites them before
 * sendResultValue reads them, which depends on IntentService handling intents one at a time.
 */
package my.radio.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import common.dbgutil.Loj;

import my.radio.database.DBGenreManager;
import my.radio.database.DBManager;
import my.radio.shoutcast.DataGenres;
import my.radio.shoutcast.Genres;
import my.radio.shoutcast.ReadHttp;
import my.radio.shoutcast.ResponseGenres;
import my.radio.shoutcast.SearchHelper;
import my.radio.shoutcast.Stations;

public class SearchService2 extends IntentService {
	static final String TAG = SearchService2.class.getSimpleName();
	
	/**
	 * Milliseconds at which handling of the current intent began; it is sent back as the
	 * "timestamp" string.
	 */
	long timestamp;
	/**
	 * Raw "req_type" extra in requestTypeIn is echoed back and tells primary from secondary genre
	 * requests; requestType holds the normalized value used for dispatch.
	 */
	private String requestType = "";
	private String requestTypeIn = "";
	/**
	 * Raw "service_url" extra, echoed back unchanged; webServiceUrl is its ASCII form from myUrl,
	 * or empty when it does not parse as a URI.
	 */
	private String webServiceUrlIn = "";
	private String webServiceUrl = "";
	
	boolean isBackground = false;
	private String table = "";
	private String keyA = "";
	private String keyB = "";
	private String keyC = "";
	
	private Stations stations = null;
	private ResponseGenres responseGenres = null;
	
	public SearchService2() {
		super(SearchService2.class.getSimpleName());
	}

	// 開始
	@Override
	public void onCreate() {
		super.onCreate();
		Loj.v(TAG, "onCreate");
	}

	// キック
	@Override
	protected void onHandleIntent(Intent intent) {
		Loj.d(TAG, "onHandleIntent");
		
		// 現在時刻を保持
		timestamp = System.currentTimeMillis();
		
		// A missing "background" extra defaults to false; missing table or key extras come back as
		// null and are passed on as null to the database writers and the reply bundle.
		isBackground = intent.getBooleanExtra("background", false);
		table = intent.getStringExtra("table");
		keyA = intent.getStringExtra("key_a");
		keyB = intent.getStringExtra("key_b");
		keyC = intent.getStringExtra("key_c");
		
		// リクエストタイプ違い情報を取得
		requestTypeIn = intent.getStringExtra("req_type");
		webServiceUrlIn = intent.getStringExtra("service_url");
		// Both GENRES_PRI and GENRES_2ND fold into REQUEST_SHOUTCAST_GENRES here, so one branch
		// below serves both; the "req_type" extra must be present, because myRequestType calls
		// equals on it.
		requestType = SearchHelper.myRequestType(requestTypeIn);
		webServiceUrl = SearchHelper.myUrl(webServiceUrlIn);
		
		// リクエスト実行・結果を扱う
		String resError = "";
		
		// After each read, readHttp.error holds 0 on success, 100 for a non-success response, 102
		// for an IOException, 101 for a station parse failure or 201 for a genre parse failure.
		ReadHttp readHttp = new ReadHttp();
		// サービス毎のリクエスト対応
		if (requestType.equals(SearchHelper.REQUEST_SHOUTCAST_READ_STATIONS)) {
			// サービスからデータ読み込み --- shoutcast
			stations = readHttp.ReadShoutcastStations(webServiceUrl);
			resError = Integer.toString(readHttp.error);
			// The write runs whatever resError says; after a failed fetch or parse, stations is
			// null here.
			DBManager.writeStations(getApplicationContext(), table, stations, keyA, keyB, keyC);
			
		} else if (requestType.equals(SearchHelper.REQUEST_SHOUTCAST_KEYW_STATIONS)) {
			// サービスからデータ読み込み --- shoutcast
			stations = readHttp.ReadShoutcastStations(webServiceUrl);
			resError = Integer.toString(readHttp.error);
			DBManager.writeStations(getApplicationContext(), table, stations, keyA, keyB, keyC);
			
		} else if (requestType.equals(SearchHelper.REQUEST_SHOUTCAST_GENRES)) {
			// サービスからデータ読み込み --- shoutcast
			responseGenres = readHttp.ReadShoutcastGenres(webServiceUrl);
			resError = Integer.toString(readHttp.error);
			// On a failed fetch or parse nothing is written, but resError still carries the
			// nonzero code back to the caller.
			if (responseGenres != null) {
				//for shoutcast client
				try {
					DataGenres dataGenres = responseGenres.dataGenres;
					if (dataGenres != null) {
						Genres genres = dataGenres.genres;
						if (genres != null) {
							// Primary genres always go to the "gene_pri" table with empty keys and
							// ignore the intent's table and keys; secondary genres use them. A
							// plain REQUEST_SHOUTCAST_GENRES type matches neither, so nothing is
							// written.
							if (requestTypeIn.equals(SearchHelper.REQUEST_SHOUTCAST_GENRES_PRI)) {
								DBGenreManager.writeGenres(getApplicationContext(), "gene_pri", genres, "", "", "");
								
							} else if (requestTypeIn.equals(SearchHelper.REQUEST_SHOUTCAST_GENRES_2ND)) {
								DBGenreManager.writeGenres(getApplicationContext(), table, genres, keyA, keyB, keyC);
								
							}
						}
					}
				} catch (Exception e) {
					// A failure while writing is only logged; the reply still reports the read's
					// code, for example "0".
					Loj.d(TAG, e.getMessage());
				}
				
			}
			
		} else {
			// 不明なリクエストのエラー
			Loj.d(TAG, "ERROR: unknown requestType");
			// An unknown type makes no network call and reports "10000".
			resError = "10000"; // エラー（不当なリクエスト）
			
		}
		
		// インテントからResultReceiverを取り出す
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		// 処理結果を渡す
		sendResultValue(receiver, resError);
		
	}
	
	// 結果を渡す
	private void sendResultValue(ResultReceiver receiver, String resError) {
		// sendメソッドにBundleを与えて、ResultReceiverのonReceiveを呼び出す
		Bundle bundle = new Bundle();
		// The bundle repeats every input extra under its own key, adding "error_no" and
		// "timestamp", both as strings, so a reply can be matched to its request.
		bundle.putBoolean("background", isBackground);
		bundle.putString("table", table);
		bundle.putString("key_a", keyA);
		bundle.putString("key_b", keyB);
		bundle.putString("key_c", keyC);
		bundle.putString("req_type", requestTypeIn);
		bundle.putString("service_url", webServiceUrlIn);
		
		bundle.putString("error_no", resError);
		bundle.putString("timestamp", Long.toString(timestamp));
		
		receiver.send(Activity.RESULT_OK, bundle);
		
	}
	
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// 終了
	@Override
	public void onDestroy() {
		Loj.v(TAG, "onDestroy");
		super.onDestroy();
		
	}

}
