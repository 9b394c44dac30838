/*
 * Reads the app's manifest meta-data through PackageManager and exposes it through typed getters,
 * each falling back to its own default when a key is absent. It also builds package-based names:
 * the launch action, the preferences file name and the install-tracking URL. The other helpers
 * check connectivity, read the default locale, parse JSON, pick random ints and read the WebView
 * user agent. Every getter calls getApplicationMetaData again on each call, and nothing is cached,
 * so manifest values are always read fresh from PackageManager.
 */
package com.velvanor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>共通設定を管理するクラス</p>
 */
public class Common {
	//タグ
	public static final String TagKey = "tag";
	//キー
	public static final String TokenKey = "token";
	//バリュー
	public static final String ValueKey = "value";
	//ピリオド
	public static final String PeriodKey = "period";
	//有効期限
	public static final String ValidDateKey = "valid_date";
	//有効日数
	public static final String ValidDaysKey = "valid_days";
	//デバイスID(IMEI)
	public static final String DeviceIdKey = "device_id";
	//SIMシリアル
	public static final String SimSerialKey = "sim_serial";
	//唯一のID
	public static final String AndroidIdKey = "android_id";
	//IMSI
	public static final String SubscriberIdKey = "subscriber_id";
	//ポイント情報
	public static final String PointKey = "point";
	//Googleアカウント(メール)
	public static final String GoogleAccoutKey = "mail";
	//タイプ
	public static final String TypeKey = "type";
	//アプリコード
	public static final String AppCodeKey = "app_code";
	//壁紙イメージ
	public static final String BgImgResourceKey = "bg_img";
	//Close Ad Image
	public static final String AdCloseImgResourceKey = "ad_close_img";
	//集計フラグ
	public static final String AccessLogFlagKey = "access_log";
	//広告枠フラグ
	public static final String AdItemFlagKey = "ad_item_flag";
	//広告枠ID
	public static final String AdItemIdKey = "ad_item_id";
	//インストール時計測フラグ
	public static final String SendInstallFlagKey = "send_install_log";
	//インストール時計測URL
	public static final String SendInstallUrlKey = "send_install_url";
	//インストールトラッキングベースURL
	public static final String SendInstallBaseUrl = "http://ad.install-tracker.example/start/?id=";
	//Google Analytics Id
	public static final String GoogleAnalyticsIdKey = "google_analytics_id";
		
	//sharedpreferences name
	public static final String SharedPreferencesName = "_fancycoin";
	
	/**
	 * メインアクティビティ起動アクション名
	 */
	public static final String SubActionName = ".GOTO";

	
	// util
	
	//ネットワーク接続されているか？
	public static boolean isConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network; otherwise it reports whether that network
		// is currently connected.
		return (null != connManager.getActiveNetworkInfo()) ? connManager.getActiveNetworkInfo().isConnected()
				: false;
	}

	public static String getDefaultLocale() {
		return Locale.getDefault().toString();
	}
	
	public static String getDefaultLocaleLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	// UA String
	public static String getUserAgentString(Context context) {
		// A temporary WebView is created only to read the platform's default user agent, and it is
		// destroyed right after the read.
		WebView defaultwebview = new WebView(context);
		String defaultUserAgent = defaultwebview.getSettings().getUserAgentString();
		defaultwebview.destroy();
		
		return defaultUserAgent;
	}
	
	//文字列をJSONObjectに変換して帰す
	public static JSONObject parseJson(String jsonString)throws JSONException{
		return new JSONObject(jsonString);
	}
	//文字列をJSONObjectに変換して帰す
	public static JSONObject parseJsonObject(String jsonString)throws JSONException{
		return new JSONObject(jsonString);
	}
	//文字列をJSONArrayに変換して帰す
	public static JSONArray parseJsonArray(String jsonString)throws JSONException{
		return new JSONArray(jsonString);
	}
	//randを取得
	public static int getRandom(int max , int min) {
		// Gives an int in the inclusive range [min, max]; for max=5 and min=1, Math.random()*5
		// lies in [0,5), its floor is 0 to 4, and adding 1 gives 1 to 5.
		return (int) Math.floor(Math.random()*(max-min+1))+min;
	}
	
	// meta
	/**
	 *　メインアプリを起動させるアクション名を取得
	 * @param context
	 */
	public static String getGotoMainAction(Context context) {
		// For package "a.b" the result is "a.b.GOTO".
		return getPackageName(context) + SubActionName;
	}
	
    /**
     * パッケージ名取得
     * @param context
     * @return
     */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	//sharedPreference filename getter
	public static String getSharedPreferencesFileName(Context context){
		// The file name is the package name followed by "_fancycoin", so each package gets its own
		// preferences file.
		return getPackageName(context) + SharedPreferencesName;
	}
	
	/**
	 * 　テスト用アプリか否か
	 * @return
	 */
	public static boolean isTestApp(Context context) {
		// The split takes a regex, so the dot is escaped; "test.foo.bar" gives first fragment
		// "test" and returns true, while "foo.test" returns false.
		String[] packageNameFragments = getPackageName(context).split("\\.");
		String prefix = packageNameFragments[0];
		return prefix.equals("test");
	}
	
	/**
	 * 　インストールトラッキング用URLを取得する
	 * @param context
	 * @return
	 */
	public static String getSendInstallUrl(Context context) {
		String custom_url = getSendInstallSettingUrl(context);
		// The meta-data URL is used when present; otherwise the URL is the tracking base plus the
		// package name.
		if (custom_url == null) {
			return SendInstallBaseUrl + Common.getPackageName(context);
		} else {
			return custom_url;
		}
	}
	
	/**
	 * 共通metaデータ
	 */
	private static Bundle getDefaultMetaDataValues() {
		// Holds the fallbacks that getMetaDataValues overlays: an empty app code, zero image
		// resource ids, access logging on, ad item off and an empty analytics id; the send-install
		// keys have no default here.
		Bundle values = new Bundle();
		// app code
		values.putString(Common.AppCodeKey, "");
		// bg img
		values.putInt(Common.BgImgResourceKey, 0);
		values.putInt(Common.AdCloseImgResourceKey, 0);
		values.putBoolean(Common.AccessLogFlagKey, true);
		values.putBoolean(Common.AdItemFlagKey, false);
		values.putString(Common.GoogleAnalyticsIdKey, "");
		return values;
	}
	
	/*
	 * 共通meta取得
	 */
	public static Bundle getMetaDataValues(Context context) {
		// Starts from the defaults and copies over only the keys the manifest defines, so a
		// missing key keeps its default value.
		Bundle metaDataValues = getApplicationMetaData(context);
		Bundle values = getDefaultMetaDataValues();
		// app code
		if(metaDataValues.containsKey(Common.AppCodeKey)){
			values.putString(Common.AppCodeKey, metaDataValues.getString(Common.AppCodeKey));
		}
		// bg img
		if (metaDataValues.containsKey(Common.BgImgResourceKey)) {
			values.putInt(Common.BgImgResourceKey, metaDataValues.getInt(Common.BgImgResourceKey));
		}
		// ad close
		if (metaDataValues.containsKey(Common.AdCloseImgResourceKey)) {
			values.putInt(Common.AdCloseImgResourceKey, metaDataValues.getInt(Common.AdCloseImgResourceKey));
		}
		// access log flag
		if (metaDataValues.containsKey(Common.AccessLogFlagKey)) {
			values.putBoolean(Common.AccessLogFlagKey, metaDataValues.getBoolean(Common.AccessLogFlagKey));
		}
		if (metaDataValues.containsKey(Common.AdItemFlagKey)) {
			values.putBoolean(Common.AdItemFlagKey, metaDataValues.getBoolean(Common.AdItemFlagKey));
		}
		// The send-install keys are added only when the manifest defines them, since the defaults
		// have no entry for them.
		if (metaDataValues.containsKey(Common.SendInstallFlagKey)) {
			values.putBoolean(Common.SendInstallFlagKey, metaDataValues.getBoolean(Common.SendInstallFlagKey));
		}
		if (metaDataValues.containsKey(Common.SendInstallUrlKey)) {
			values.putString(Common.SendInstallUrlKey, metaDataValues.getString(Common.SendInstallUrlKey));
		}
		if (metaDataValues.containsKey(Common.GoogleAnalyticsIdKey)) {
			values.putString(Common.GoogleAnalyticsIdKey, metaDataValues.getString(Common.GoogleAnalyticsIdKey));
		}
		return values;
	}
	
	/**
	 * appCodeを取得する
	 */
	public static String getAppCode(Context context) {
		Bundle values = getApplicationMetaData(context);
		// Unlike getMetaDataValues, which falls back to an empty app code, this returns null when
		// the key is absent.
		String appCode = null;
		if (values.containsKey(Common.AppCodeKey)) {
			appCode = values.getString(Common.AppCodeKey);
		}
		return appCode;
	}
	
	/**
	 * 初期画面背景イメージのリソースIdを取得する
	 */
	public static int getBgImgResource(Context context) {
		Bundle values = getApplicationMetaData(context);
		// Zero means no resource id was configured.
		int bg_img = 0;
		if (values.containsKey(Common.BgImgResourceKey)) {
			bg_img = values.getInt(Common.BgImgResourceKey);
		}
		return bg_img;
	}
	
	/**
	 * 広告バナー閉じるボタンイメージのリソースIdを取得する
	 */
	public static int getAdCloseImgResource(Context context) {
		Bundle values = getApplicationMetaData(context);
		int ad_close_img = 0;
		if (values.containsKey(Common.AdCloseImgResourceKey)) {
			ad_close_img = values.getInt(Common.AdCloseImgResourceKey);
		}
		return ad_close_img;
	}
	
	/**
	 * アプリアクセス計測のフラグを取得する
	 */
	public static boolean getAccessLogFlag(Context context) {
		Bundle values = getApplicationMetaData(context);
		// Access logging defaults to on when the manifest does not set it.
		boolean access_log = true;
		if (values.containsKey(Common.AccessLogFlagKey)) {
			access_log = values.getBoolean(Common.AccessLogFlagKey);
		}
		return access_log;
	}
	
	/**
	 * 広告枠のフラグを取得する
	 */
	@Deprecated
	public static boolean getAdItemFlag(Context context) {
		Bundle values = getApplicationMetaData(context);
		boolean ad_item_flag = false;
		if (values.containsKey(Common.AdItemFlagKey)) {
			ad_item_flag = values.getBoolean(Common.AdItemFlagKey);
		}
		return ad_item_flag;
	}
	
	/**
	 * インストールトラッキングの設定を取得する
	 */
	public static boolean getSendInstallFlag(Context context) {
		Bundle values = getApplicationMetaData(context);
		boolean send_install_log = false;
		if (values.containsKey(Common.SendInstallFlagKey)) {
			send_install_log = values.getBoolean(Common.SendInstallFlagKey);
		}
		return send_install_log;
	}
	
	/**
	 * インストールトラッキングURLの設定を取得する
	 */
	public static String getSendInstallSettingUrl(Context context) {
		Bundle values = getApplicationMetaData(context);
		// A null result makes getSendInstallUrl fall back to the base tracking URL.
		String send_install_url = null;
		if (values.containsKey(Common.SendInstallUrlKey)) {
			send_install_url = values.getString(Common.SendInstallUrlKey);
		}
		return send_install_url;
	}

	
	/**
	 * Returns null when no analytics id is configured.
	 */
	public static String getGoogleAnalyticsId(Context context) {
		Bundle values = getApplicationMetaData(context);
		String analytics_id = null;
		if (values.containsKey(Common.GoogleAnalyticsIdKey)) {
			analytics_id = values.getString(Common.GoogleAnalyticsIdKey);
		}
		return analytics_id;
	}
	
	
	/**
	 * meta dataを取得する
	 */
	private static Bundle getApplicationMetaData(Context context) {
		// Returns an empty Bundle when the info or its meta-data is missing, so callers can call
		// containsKey without a null check; otherwise it returns the ApplicationInfo's own bundle,
		// which the callers here only read.
		ApplicationInfo ai = getApplicationInfo(context);
		Bundle bundle = new Bundle();
		if (ai != null && ai.metaData != null) {
			bundle = ai.metaData;
		}
		return bundle;
	}
	
	public static ApplicationInfo getApplicationInfo(Context context) {
		ApplicationInfo applicationInfo = null;
		try{
			// GET_META_DATA is needed, or metaData is left unfilled; when the package is not found
			// the exception is printed and null is returned.
			applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationInfo;
	}
}
