/*
 * Reads whole input streams into bytes or text, and loads a JSON asset whose "Radio_App" array
 * lists radio stations. The text loaders all funnel into readStream, which reads with an 8192-byte
 * buffer and closes the stream when done. The station parser never throws; on any read or parse
 * error it logs and returns an empty array.
 */
package my.util;

import android.content.Context;

import common.dbgutil.Loj;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicUtil {
	static final String TAG = "BasicUtil";

	private static final int DEFAULT_READ_LENGTH = 8192;
	private static final String DEFAULT_ENCORDING = "UTF-8";

	public static final byte[] readStream(InputStream input, int inputBuffLen)
			throws IOException {

		// Both the buffered reader and the output buffer start at inputBuffLen, so a non-positive
		// length fails before reading.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(inputBuffLen);

		byte[] buff = new byte[inputBuffLen];
		int readSize;
		BufferedInputStream bis = new BufferedInputStream(input, inputBuffLen);
		try {
			// 入力を終端まで読み出して 出力ストリームに追記
			while ((readSize = bis.read(buff, 0, buff.length)) > 0) {
				baos.write(buff, 0, readSize);
			}
			// The byte copy is made before the finally block runs, so the reset there cannot empty
			// the returned array.
			return baos.toByteArray();

		} finally {
			// A failure while closing is only logged, so it never replaces the returned bytes or
			// an exception already thrown by reading.
			try {
				baos.reset();
				bis.close();
			} catch (Exception e) {
				Loj.e(TAG, e.getMessage());
			}
		}
	}

	public static final String loadText(InputStream input, String encording)
			throws IOException {

		byte[] bytes = readStream(input, DEFAULT_READ_LENGTH);

		return new String(bytes, encording);
	}

	public static final String loadTextLocal(String filepath) throws IOException {
		return loadText(new FileInputStream(filepath), DEFAULT_ENCORDING);
	}

	public static final String loadTextAsset(Context context, String fileName)
			throws IOException {
		return loadText(context.getAssets().open(fileName), DEFAULT_ENCORDING);
	}

	public static final JSONArray parseJapanRadioStations(Context context,
			String fileName) {

		String stationJsonStr = "";
		try {
			stationJsonStr = loadTextAsset(context, fileName);
		} catch (IOException e) {
			Loj.e(TAG, e.getMessage());
		}
		JSONArray radio_apps = new JSONArray();
		// Stays empty when the asset could not be read, so no JSON parse is attempted.
		if (!stationJsonStr.equals("")) {
			try {
				JSONObject json = new JSONObject(stationJsonStr);
				// A missing key or a non-array value throws JSONException, which leaves the empty
				// array in place.
				radio_apps = json.getJSONArray("Radio_App");
			} catch (JSONException e) {
				Loj.e(TAG, e.getMessage());
			}
		}
		return radio_apps;
	}

}
