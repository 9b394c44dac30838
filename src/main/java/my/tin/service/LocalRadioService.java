/*
 * Parses the XML text handed in with the intent into LocalStations using the Simple XML Persister,
 * then writes the result to the radio_local table. The parse gives null when encoding or
 * deserialization fails, and that null is passed straight to DBManager.
 */
package my.tin.service;

import android.util.Log;

import common.dbgutil.Loj;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import my.radio.database.DBManager;
import my.tin.model.LocalStations;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 
 * 受け取ったXMLからローカル放送局リストを読み込み、ローカル Android DB
 * (my.radio.database)を更新する
 * 
 * 
 */
public class LocalRadioService extends BaseService {

	@Override
	protected void putWebRadioInDB() {
		
		// 放送局リストの電台情報を読み込み、データベースに保存
		LocalStations localstations = ReadShoutcastLocalStations(webServiceUrl);
		table = "radio_local";
		DBManager.writeLocalStations(getApplicationContext(), table, localstations);
	}
	
	// 受け取ったXMLから放送局リストを読み込む（失敗時はnull）
	public LocalStations ReadShoutcastLocalStations(String path)
	{
		Loj.d(TAG, "ReadShoutcastLocalStations "+path);
		
		LocalStations stations = null;

		// The XML comes from radioxml, which onHandleIntent sets before calling putWebRadioInDB;
		// path is only logged.
		String xml = this.radioxml;
		
		Log.d(TAG, xml);

		InputStream buffResponse =null; 
		try {
			// The text is encoded as UTF-8 bytes for the Persister; if the encoding is
			// unsupported, buffResponse stays null and the method returns null.
			buffResponse=new ByteArrayInputStream(xml.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			 Log.e(TAG, e.getMessage());
		}
		
		Serializer serializer = null;
		if(buffResponse != null)
		{
	        serializer = new Persister();
		}
		else
		{
			return stations;
		}

        try {
        	Loj.d(TAG, "ReadShoutcastLocalStationsserializer.read");
            // Any parse failure, such as malformed XML or elements that do not match
            // LocalStations, is caught below and gives null.
            stations = serializer.read(LocalStations.class, buffResponse);
            Log.d(TAG, "succeed");
        } catch (Exception e) {
        	Loj.d(TAG,e.getLocalizedMessage());
        	return stations;
        }
        Loj.d(TAG, "stations serializer.read OK");
        return stations;
	}
	
	}
