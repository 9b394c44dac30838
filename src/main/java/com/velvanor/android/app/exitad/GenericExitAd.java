package com.velvanor.android.app.exitad;

import android.app.Activity;

public interface GenericExitAd {
    public enum DismissState {
        /**
         * 不明
         */
        Unknown,
        /**
         * 終了選択
         */
        Exit,
        /**
         * キャンセル
         */
        Cancel,
    }

    /**
     * 広告のロードを開始します。
     *
     * @return 成功の場合 true
     */
    boolean prepare(Activity activity, PrepareListener listener);

    /**
     * 広告が受信完了している場合 true を返します。
     *
     * @return 表示できる場合は true。
     */
    boolean isReadyToShow();

    /**
     * 広告を表示します。
     * 表示を開始できた場合 true を返します。広告からの通知を ShowListener を通して受け取ります。
     *
     * @return 広告表示が開始できる場合は true。
     */
    boolean show(Activity activity, ShowListener listener);

    public interface PrepareListener {
        void onReceiveAd(GenericExitAd ad);
        void onFailedToReceiveAd(GenericExitAd ad);
    }

    public interface ShowListener {
        void onDismiss(GenericExitAd ad, DismissState state);
    }

    /**
     * 広告を破棄します。
     */
    void destroy();
}
