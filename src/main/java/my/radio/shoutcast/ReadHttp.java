/*
 * Fetches XML over HTTP and maps it onto the annotated station and genre classes with Simple XML's
 * Persister. readUrl and readLocalUrl send the request, first clearing and then setting the public
 * error code and errorDetail. The Read methods call one of them and then parse, recording their
 * own code when parsing throws. On a failed fetch or parse each Read method returns null, and the
 * caller reads error right after the call to learn why.
 */
package my.radio.shoutcast;

import android.util.Log;

import common.dbgutil.Loj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import my.tin.model.LocalStations;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import unnamed.HttpClient2;
import unnamed.HttpRequest;
import unnamed.HttpResponse2;

/**
 * Not thread-safe: error and errorDetail describe only the most recent call on this instance.
 */
public class ReadHttp {
	static final String TAG = ReadHttp.class.getSimpleName();
	
	/**
	 * Codes: 0 success, 100 non-success HTTP status, 102 IOException, 101 station parse failure,
	 * 201 genre parse failure.
	 */
	public int error = 0;
	String errorDetail = "";
	
	/**
	 * base func
	 */
	public InputStream readUrl(String url){
		Loj.d(TAG, "readUrl " + url);
		// Resetting both fields first keeps an earlier call's failure from showing after a later
		// success.
		error = 0;
		errorDetail = "";
		
		InputStream inputStream = null;
		HttpClient2 httpClient = new HttpClient2();
		
		HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder();
		httpRequestBuilder.url(url);
	    // Browser-like headers are sent on every readUrl request.
	    httpRequestBuilder.header("User-Agent", "Mozilla/5.0 (X11; Linux i686) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/32.0.1700.102 Chrome/32.0.1700.102 Safari/537.36");
	    httpRequestBuilder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		httpRequestBuilder.header("Accept-Encoding", "gzip,deflate,sdch");
	    httpRequestBuilder.header("Accept-Language", "ja,en-US;q=0.8,en;q=0.6");
	    httpRequestBuilder.header("Cache-Control", "max-age=0");
	    httpRequestBuilder.header("Connection", "keep-alive");
		
		HttpRequest httpRequest = httpRequestBuilder.build();
		try {
			HttpResponse2 response = httpClient.newCall(httpRequest).execute();
			
			// A non-success status returns null with code 100 and the response's text in
			// errorDetail.
			if (!response.isSuccessful()) {
				errorDetail = response.toString();
				Loj.d(TAG, "Unexpected code " + response.toString());
				error = 100; // サーバーエラー
				return null;
			}
			
			// The body stream is handed back unread, for the caller's parser to consume.
			inputStream = response.body().byteStream();
			
			Loj.d(TAG, "readUrl succeed");
			
		} catch (IOException e) {
			errorDetail = e.getMessage();
			Loj.d(TAG, e.getMessage());
			error = 102; // IOエラー
			return null;
			
		}
		return inputStream;
		
	}
	
	/**
	 * e.g. http://api.shoutcast.com/legacy/stationsearch?k=YOUR_SHOUTCAST_API_KEY&limit=20&search=other
	 */
	public Stations ReadShoutcastStations(String url){
		// Returns null with readUrl's code kept when the fetch fails, null with code 101 when
		// parsing throws, and otherwise the parsed Stations with error still 0.
		Loj.d(TAG, "ReadShoutcastStations " + url );
		
		// httpリクエスト実行
		InputStream is = readUrl(url);
		
		// document
		Stations stations = null;
		if (is != null) {
			// serializer
			Serializer serializer = null;
			serializer = new Persister();
			
			// parse xml
			try {
				Loj.d(TAG, "serializer.read");
				// The response's root element is mapped into Stations; because the mapped classes
				// use strict=false, elements and attributes they do not declare are skipped.
				stations = serializer.read(Stations.class, is);
				Loj.d(TAG, "serializer succeed");
				
			} catch (Exception e) {
				errorDetail = e.getLocalizedMessage();
				Loj.d(TAG, e.getMessage());
				Loj.d(TAG, e.getLocalizedMessage());
				error = 101; // パースエラー
				return null;
				
			}
			Loj.d(TAG, "stations serializer.read OK");
		}
		
		return stations;
	}
	
	public InputStream readLocalUrl(String url){
		// Same request flow and error codes as readUrl, with its own header set that also includes
		// Accept-Charset.
		Loj.d(TAG, "readUrl " + url);
		error = 0;
		errorDetail = "";
		
		InputStream inputStream = null;
		HttpClient2 httpClient = new HttpClient2();
		
		HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder();
		httpRequestBuilder.url(url);
	    httpRequestBuilder.header("User-Agent", "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
	    httpRequestBuilder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
	    httpRequestBuilder.header("Accept-Charset", "utf-8");
	    httpRequestBuilder.header("Accept-Encoding", "gzip, deflate, sdch");
	    httpRequestBuilder.header("Accept-Language", "ja,en-US,en;q=0.8");
	    httpRequestBuilder.header("Connection", "keep-alive");
		
		HttpRequest httpRequest = httpRequestBuilder.build();
		try {
			HttpResponse2 response = httpClient.newCall(httpRequest).execute();
			
			if (!response.isSuccessful()) {
				errorDetail = response.toString();
				Loj.d(TAG, "Unexpected code " + response.toString());
				error = 100; // サーバーエラー
				return null;
				
			}
			byte[] byteArray = response.body().bytes();
			inputStream = response.body().byteStream();

			String str1 = null;
			String str2 = null;
			String str3 = null;
			String str4 = null;
			String str5 = null;
			
			str1 = new String(byteArray, "Shift-JIS"); 
			str2 = new String(byteArray, "Shift_JIS"); 
			str3 = new String(byteArray, "ASCII"); 
			str4 = new String(byteArray, "JIS"); 
			str5 = new String(byteArray, "Unicode"); 
			Loj.d(TAG, str1);
			Loj.d(TAG, "GOT in");
			
		} catch (IOException e) {
			errorDetail = e.getMessage();
			Loj.d(TAG, e.getMessage());
			error = 102; // IOエラー
			return null;
			
		}
		return inputStream;
		
	}
	
	public LocalStations ReadShoutcastLocalStations(String url){
		Loj.d(TAG, "ReadShoutcastLocalStations " + url );
		
		// httpリクエスト実行
		InputStream is = readLocalUrl(url);

		// This block reads is to the end for logging, so the parse below works on a new stream
		// over the same bytes.
		if (is != null) {
			try {
				byte[] body = IOUtils.toByteArray(is);
				is = new ByteArrayInputStream(body);
				String theString = new String(body, "utf-8");
				Log.d(TAG, theString);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// document
		LocalStations stations = null;
		if (is != null) {
			// serializer
			Serializer serializer = null;
			serializer = new Persister();
			
			// parse xml
			try {
				Loj.d(TAG, "ReadShoutcastLocalStationsserializer.read");
				// A failure here is reported as 101, the same code used for the station search.
				stations = serializer.read(LocalStations.class, is);
				Log.d(TAG, "succeed");
				
			} catch (Exception e) {
				errorDetail = e.getLocalizedMessage();
				Loj.d(TAG, e.getLocalizedMessage());
				error = 101; // パースエラー
				return null;
				
			}
			Loj.d(TAG, "stations serializer.read OK");
		}
		
		return stations;
	}
	
	/**
	 * e.g. http://api.shoutcast.com/genre/primary?k=YOUR_SHOUTCAST_API_KEY&f=xml
	 */
	public ResponseGenres ReadShoutcastGenres(String url){
		// Follows the same steps as ReadShoutcastStations, but a parse failure sets 201, so genre
		// failures stay apart from station failures.
		Loj.d(TAG, "ReadShoutcastGenres " + url);
		
		// httpリクエスト実行
		InputStream is = readUrl(url);
		
		ResponseGenres responseGenres = null;
		if (is != null) {
			// serializer
			Serializer serializer = null;
			serializer = new Persister();
			
			// parse xml
			try {
				Loj.d(TAG, "serializer.read");
				responseGenres = serializer.read(ResponseGenres.class, is);
				
			} catch (Exception e) {
				errorDetail = e.getLocalizedMessage();
				Loj.d(TAG, e.getLocalizedMessage());
				error = 201; // パースエラー
				return null;
				
			}
			Loj.d(TAG, "genres serializer.read OK");
		}
		
		return responseGenres;
	}
	
}
