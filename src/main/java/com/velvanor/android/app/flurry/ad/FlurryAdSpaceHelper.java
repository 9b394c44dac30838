/*
 * Resolves Flurry ad space codes for four kinds of ad: banner, exit, back splash and front splash.
 * Each `getXxxAdSpace` first looks up a string resource named "flurry_adspace" plus a kind suffix
 * via `ResUtil`. When that resource is missing or empty, it falls back to the app's package name
 * plus a dotted suffix. A null context yields null from every method.
 */
package com.velvanor.android.app.flurry.ad;

import android.content.Context;
import android.text.TextUtils;

import com.velvanor.android.app.ResUtil;

public class FlurryAdSpaceHelper {
    /**
     * デフォルトのに広告スペースコードを決める際に使う接尾辞
     */
    private static final String AD_SPACE_SUFFIX_BANNER = ".banner";             // バナー
    private static final String AD_SPACE_SUFFIX_EXIT = ".exit";                 // 終了広告
    private static final String AD_SPACE_SUFFIX_BACKFLIP = ".splash";           // 背面スプラッシュ広告(backflip)
    /**
     * These dotted suffixes are used only for the package-name fallback.
     */
    private static final String AD_SPACE_SUFFIX_MIDDLEFLIP = ".interstitial";   // 前面スプラッシュ広告(middleflip)
    
    /**
     * バナー広告のデフォルト広告スペースを返します
     */
    public static String getDefaultBannerAdSpace(Context context) {
        return getDefaultAdSpace(context, AD_SPACE_SUFFIX_BANNER);
    }
    /**
     * 終了広告のデフォルト広告スペースを返します
     */
    public static String getDefaultExitAdSpace(Context context) {
        return getDefaultAdSpace(context, AD_SPACE_SUFFIX_EXIT);
    }
    /**
     * 背面スプラッシュ広告のデフォルト広告スペースを返します
     */
    public static String getDefaultBackflipAdSpace(Context context) {
        return getDefaultAdSpace(context, AD_SPACE_SUFFIX_BACKFLIP);
    }
    /**
     * 前面スプラッシュ広告のデフォルト広告スペースを返します
     */
    public static String getDefaultMiddleflipAdSpace(Context context) {
        return getDefaultAdSpace(context, AD_SPACE_SUFFIX_MIDDLEFLIP);
    }
    /**
     * デフォルトの広告スペース文字列を取得します
     * 
     * @param context パッケージ名の取得に使う Context
     * @param suffix 広告スペースコード の接尾辞( AD_SPACE_SUFFIX_xxxx を指定)
     * @return 広告スペースコード
     */
    public static String getDefaultAdSpace(Context context, String suffix) {
        if(context == null) {
            return null;
        }
        String packageName = context.getPackageName();
        // For example, package "com.example.app" with ".banner" gives "com.example.app.banner".
        return (packageName != null) ? (packageName + suffix) : null;
    }

    
    /**
     * adSpace を決める際に flurry_adspace* 文字列リソースを検索する際に使う接尾辞
     */
    private static final String FLURRY_AD_SPACE_KEY_SUFFIX_BANNER = "_banner";
    /**
     * The resource-key suffixes do not match the fallback suffixes word for word: "_back" pairs
     * with ".splash" and "_midl" pairs with ".interstitial".
     */
    private static final String FLURRY_AD_SPACE_KEY_SUFFIX_BACK = "_back";
    private static final String FLURRY_AD_SPACE_KEY_SUFFIX_MIDL = "_midl";
    private static final String FLURRY_AD_SPACE_KEY_SUFFIX_EXIT = "_exit";

    
    /**
     * バナー広告の広告スペースを返します
     */
    public static String getBannerAdSpace(Context context) {
        return getAdSpace(context, FLURRY_AD_SPACE_KEY_SUFFIX_BANNER, AD_SPACE_SUFFIX_BANNER);
    }
    /**
     * 背面スプラッシュ広告の広告スペースを返します
     */
    public static String getBackflipAdSpace(Context context) {
        return getAdSpace(context, FLURRY_AD_SPACE_KEY_SUFFIX_BACK, AD_SPACE_SUFFIX_BACKFLIP);
    }
    /**
     * 前面スプラッシュ広告の広告スペースを返します
     */
    public static String getMiddleflipAdSpace(Context context) {
        return getAdSpace(context, FLURRY_AD_SPACE_KEY_SUFFIX_MIDL, AD_SPACE_SUFFIX_MIDDLEFLIP);
    }
    /**
     * 終了広告の広告スペースを返します
     */
    public static String getExitAdSpace(Context context) {
        return getAdSpace(context, FLURRY_AD_SPACE_KEY_SUFFIX_EXIT, AD_SPACE_SUFFIX_EXIT);
    }


    /**
     * 広告スペースに対応した文字列リソース(flurry_adspace*)を取得します.
     * 見つからない場合にはパッケージ名を使ってデフォルト値を返します.
     * 
     * @param context リソースとパッケージ名の取得に使う Context
     * @param flurryAdSpaceKeySuffix 広告スペースコード を保持する "flurry_adspace*" の接尾辞
     * @param defaultSuffix 広告スペースコード をデフォルト値から決める際に使う接尾辞( AD_SPACE_SUFFIX_xxx を指定)
     * @return 広告スペースコード
     */
    public static String getAdSpace(Context context, String flurryAdSpaceKeySuffix, String defaultSuffix) {
        if(context == null) {
            return null;
        }

        // For a banner this looks up resource "flurry_adspace_banner", passing null as the value
        // to use when the resource is not found.
        String adSpace = ResUtil.getString(context, "flurry_adspace" + flurryAdSpaceKeySuffix, null);
        // `isEmpty` covers both null and "", so an empty resource also falls back to the
        // package-name code.
        if(TextUtils.isEmpty(adSpace)) {
            adSpace = getDefaultAdSpace(context, defaultSuffix);
        }
        return adSpace;
    }
}
