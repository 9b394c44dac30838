/*
 * Creates ad servers whose endpoint is chosen by an API version (0 or 1) or given directly, and
 * passes client attributes through as a Bundle of options. The one-argument constructor uses a
 * process-wide cached default version. That default is either set with setDefaultVersion or read
 * once from the app's meta-data, falling back to 0 when absent or out of range. Each factory keeps
 * its context and version and hands them to every server it builds.
 */
package com.velvanor.helper.backflip;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;

import com.velvanor.util.Common;

public class BackflipAdServerFactory {

    /**
     * Meta-data name read as an int from the application's meta-data to pick the default version.
     */
    public static final String METADATA_KEY_VERSION = "BackFlip_Version";

    public static final int VERSION_0 = 0;
    public static final int VERSION_1 = 1;

    private static final int DEFAULT_DEFAULT_VERSION = VERSION_0;
    
    /**
     * Static cache shared by all factories; null until first read or set, and once filled it is
     * not re-read from meta-data, so afterwards only setDefaultVersion changes it.
     */
    private static Integer defaultVersion = null;

    private Context context;
    private int version;

    private BackflipAdServerFactory() {
    }
    
    public BackflipAdServerFactory(Context context) {
        this(context, getDefaultVersion(context));
    }

    public BackflipAdServerFactory(Context context, int version) {
        checkVersion(version);

        this.context = context;
        this.version = version;
    }

    public static int getDefaultVersion(Context context) {
        // The ApplicationInfo overload returns a primitive that is boxed into the cache, so after
        // this first call the cache is never null again.
        if (defaultVersion == null) {
            // load from application meta-data
            defaultVersion = getDefaultVersion(Common.getApplicationInfo(context));
        }
        return defaultVersion == null ? DEFAULT_DEFAULT_VERSION : defaultVersion.intValue();
    }
    
    public static int getDefaultVersion(ApplicationInfo applicationInfo) {
        if (applicationInfo != null && applicationInfo.metaData != null) {
            // A missing key yields 0; a present but out-of-range value, e.g. 2, makes checkVersion
            // throw and also falls back to 0.
            int version = applicationInfo.metaData.getInt(METADATA_KEY_VERSION, DEFAULT_DEFAULT_VERSION);
            try {
                checkVersion(version);
            }
            catch (IllegalArgumentException e) {
                return DEFAULT_DEFAULT_VERSION;
            }
            return version;
        }
        else {
            return DEFAULT_DEFAULT_VERSION;
        }
    }
    
    public static void setDefaultVersion(int version) {
        checkVersion(version);
        defaultVersion = version;
    }
    
    private static void checkVersion(int version) {
        if (version < VERSION_0 || version > VERSION_1) {
            throw new IllegalArgumentException("version must be 0 or 1.");
        }
    }

    public BackflipAdServer newServer(ClientAttributes attrs) {
        // Uses this factory's version to pick the production endpoint; clientId goes as a separate
        // argument, not into the options.
        return newServer(version, attrs.clientId, bundleFromClientAttributes(attrs));
    }

    public BackflipAdServer newServer(Uri providerUri, ClientAttributes attrs) {
        Bundle options = bundleFromClientAttributes(attrs);
        // Skips the version switch, so the caller's URI is used whatever this factory's version
        // is.
        return new BackflipAdServerImpl(context, attrs.clientId, options, providerUri);
    }
    
    /**
     * Only non-null attributes become entries, so the server fills absent ones with the package
     * name, the Common.getDefaultLocale() value or "android".
     */
    private Bundle bundleFromClientAttributes(ClientAttributes attrs) {
        Bundle bundle = new Bundle();
        if (attrs.packageId != null) {
            bundle.putString("pkgid", attrs.packageId);
        }
        if (attrs.locale != null) {
            bundle.putString("locale", attrs.locale);
        }
        if (attrs.platform != null) {
            bundle.putString("platform", attrs.platform);
        }
        return bundle;
    }

    private BackflipAdServer newServer(int version, String clientId, Bundle options) {
        checkVersion(version);
        BackflipAdServerImpl server = null;
        // checkVersion above has already limited version to 0 or 1, so one of the two cases always
        // assigns server.
        switch (version) {
        case VERSION_0:
            server = new BackflipAdServerImpl(context, clientId, options, BackflipAdServerImpl.URI_PRODUCTION_V0);
            break;
        case VERSION_1:
            server = new BackflipAdServerImpl(context, clientId, options, BackflipAdServerImpl.URI_PRODUCTION_V1);
            break;
        default:
            assert false;
        }
        return server;
    }
    
    public static class ClientAttributes {
        public String clientId;
        public String packageId;
        public String locale;
        public String platform; // e.g. android
        
        public ClientAttributes() {
            // no initial value.
        }
        
        /**
         * Copies all four fields; the strings are shared with the source.
         */
        public ClientAttributes(ClientAttributes other) {
            packageId = other.packageId;
            clientId = other.clientId;
            locale = other.locale;
            platform = other.platform;
        }
    }
}
