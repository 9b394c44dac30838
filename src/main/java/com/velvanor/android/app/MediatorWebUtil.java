package com.velvanor.android.app;

import android.content.Context;
import android.net.Uri;

public class MediatorWebUtil {
    public static class Config {
        public String host;
        public String webCode;
        public String moreAppsPageName;
    }

    private Context context;
    private Config config;

    @SuppressWarnings("unused")
    private MediatorWebUtil() {
    }

    public MediatorWebUtil(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    private Config getMediatorWebConfig() {
        return config;
    }

    public String getMediatorWebHost() {
        return getMediatorWebConfig().host;
    }

    public String getMediatorWebCode() {
        return getMediatorWebConfig().webCode;
    }

    public String getMediatorMoreAppsPageName() {
        return getMediatorWebConfig().moreAppsPageName;
    }

    public Uri getMediatorUri() {
        // The host string is joined to the scheme as it stands and then parsed, so the scheme is
        // always http.
        return Uri.parse("http://" + getMediatorWebHost());
    }

    public Uri buildMediatorUri(String path) {
        // Every "@appcode@" is replaced before encodedPath, so the path must already be
        // percent-encoded, and the web code must be non-null or replace throws.
        path = path.replace("@appcode@", getMediatorWebCode());
        return getMediatorUri().buildUpon().encodedPath(path).build();
    }

    private Uri getMediatorPageUri(String name) {
        // Unlike encodedPath above, appendPath encodes each segment.
        return getMediatorUri().buildUpon().appendPath("page").appendPath(name).appendPath(getMediatorWebCode()).build();
    }

    public Uri getMediatorHelpUri() {
        return getMediatorPageUri("help").buildUpon().build();
    }

    public Uri getMediatorAboutUri() {
        return getMediatorPageUri("about");
    }

    public Uri getMoreAppsUri() {
        // Unlike help and about, no web code is added; the last segment is always the fixed
        // "morelink".
        return getMediatorUri().buildUpon().appendPath("page").appendPath(getMediatorMoreAppsPageName()).appendPath("morelink").build();
    }
}
