/*
 * Reads environment-specific key/value settings from an Android XML resource and returns the set
 * for one environment. The parser is walked once: an app-config tag sets the default environment
 * name, and each environment tag becomes a configuration holding every attribute of that tag,
 * optionally backed by earlier environments named in its include attribute. readConfiguration then
 * picks the requested or default environment and throws the nested Error when none is named or the
 * name is not defined. The typed getters all go through the string lookup, which tries the
 * environment's own attributes, then included environments in listed order, then the caller's
 * default.
 */
package com.velvanor.android;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppEnvironmentUtil {
    /**
     * The environment, name and include attributes are looked up only under this namespace URI, so
     * the XML must declare these attributes with exactly this URI or they read as null.
     */
    public static final String NAMESPACE = "http://schemas.velvanor.com/apk/res/android";

    public static interface Configuration {
        String getEnvironment();

        String getValueForKey(String key);
        String getValueForKey(String key, String defaultVal);
        int getIntValueForKey(String key, int defaultVal);
        float getFloatValueForKey(String key, float defaultVal);
        boolean getBooleanValueForKey(String key, boolean defaultVal);
    }

    /**
     * Unchecked, so callers need not declare it; inside AppEnvironmentUtil an unqualified Error
     * means this class, not java.lang.Error.
     */
    public static final class Error extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Error(String string) {
            super(string);
        }
    }

    public static Configuration readConfiguration(XmlResourceParser res) throws IOException, XmlPullParserException {
        return readConfiguration(res, null);
    }

    /**
     * A null env falls back to the app-config default; if both are null, or the name has no
     * environment tag, an Error is thrown. For example, asking for "staging" when only "dev" and
     * "prod" are defined gives a message listing "dev, prod" in map order.
     */
    public static Configuration readConfiguration(XmlResourceParser res, String env) throws IOException, XmlPullParserException {
        ConfigurationReader reader = ConfigurationReader.readConfiguration(res);

        if (env == null) {
            env = reader.getDefaultEnvironment();
        }
        if (env == null) {
            throw new AppEnvironmentUtil.Error("environment is not specified");
        }

        Configuration conf = reader.getConfigurationForEnvironment(env);
        if (conf == null) {
            throw new AppEnvironmentUtil.Error("definition for '" + env + "' environment is not found.  "
                + "available environments are: " + TextUtils.join(", ", reader.getAllEnvironments()));
        }

        return conf;
    }

    /**
     * Holds the parse result: the default environment name and the configurations keyed by
     * environment name.
     */
    static class ConfigurationReader {
        private String defaultEnvironment;
        private Map<String,ConfigurationImpl> configurations;

        static ConfigurationReader readConfiguration(XmlResourceParser res) throws IOException, XmlPullParserException {
            ConfigurationReader r = new ConfigurationReader();
            r.read(res);
            return r;
        }

        private ConfigurationReader() {
        }

        String getDefaultEnvironment() {
            return this.defaultEnvironment;
        }

        String[] getAllEnvironments() {
            // The order is HashMap iteration order, so it is not the order of the XML.
            return this.configurations.keySet().toArray(new String[this.configurations.size()]);
        }

        Configuration getConfigurationForEnvironment(String env) {
            return this.configurations.get(env);
        }

        /**
         * Resets all state, then consumes the parser up to END_DOCUMENT; tags other than
         * app-config and environment are skipped, and nesting does not matter.
         */
        private void read(XmlResourceParser res) throws IOException, XmlPullParserException {
            this.defaultEnvironment = null;
            this.configurations = new HashMap<String,ConfigurationImpl>();
            // Starts from the parser's current event, so tags the parser has already passed are
            // not read.
            int eventType = res.getEventType();
            LOOP:
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break LOOP;
                case XmlPullParser.START_TAG:
                    String name = res.getName();
                    if ("app-config".equals(name)) {
                        handleAppConfig(res);
                    } else if ("environment".equals(name)) {
                        handleEnvironment(res);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                eventType = res.next();
            }
        }

        private void handleAppConfig(XmlResourceParser res) {
            // A later app-config tag overrides an earlier one, and a tag without the attribute
            // resets the default to null.
            this.defaultEnvironment = res.getAttributeValue(NAMESPACE, "environment");
        }

        /**
         * Includes are resolved while this tag is read, so an included environment must appear
         * earlier in the document; a repeated name replaces the earlier entry in the map.
         */
        private void handleEnvironment(XmlResourceParser res) {
            String name = res.getAttributeValue(NAMESPACE, "name");
            String includeAttr = res.getAttributeValue(NAMESPACE, "include");
            List<ConfigurationImpl> references = (includeAttr == null) ? null : handleIncludeAttr(includeAttr);
            ConfigurationImpl conf = new ConfigurationImpl(name, res, references);
            this.configurations.put(name, conf);
        }

        /**
         * The list is comma-separated and each entry is trimmed: "base, common" resolves "base"
         * and then "common". An empty entry, as in "a,,b", looks up "" and throws.
         */
        private List<ConfigurationImpl> handleIncludeAttr(String includeAttr) {
            List<ConfigurationImpl> includeConfs = new ArrayList<ConfigurationImpl>();
            String[] refs = includeAttr.split(",");
            for (String envName : refs) {
                envName = envName.trim();
                ConfigurationImpl conf = this.configurations.get(envName);
                if (conf == null) {
                    throw new Error("no environment named '" + envName + "' is defined to include");
                }
                includeConfs.add(conf);
            }
            return includeConfs;
        }
    }

    /**
     * One environment's attributes plus the environments it includes, which are searched after its
     * own attributes.
     */
    static class ConfigurationImpl implements Configuration {
        private Map<String,String> attributes;
        private List<ConfigurationImpl> references;
        private String environment;

        private ConfigurationImpl() {
            this(null, null, null);
        }

        ConfigurationImpl(String environmentName, XmlResourceParser res, List<ConfigurationImpl> references) {
            this.environment = environmentName;
            this.references = references;
            collectAttributes(res);
        }

        /**
         * Must run while the parser is on the environment START_TAG. Keys are attribute names
         * without namespace, so the name and include attributes are stored as ordinary keys too.
         */
        private void collectAttributes(XmlResourceParser res) {
            this.attributes = new HashMap<String,String>();
            for (int i = 0, numAttributes = res.getAttributeCount(); i < numAttributes; i++) {
                this.attributes.put(res.getAttributeName(i), res.getAttributeValue(i));
            }
        }

        public String getEnvironment() {
            return this.environment;
        }

        public String getValueForKey(String key) {
            return getValueForKey(key, null);
        }

        /**
         * Searches depth-first: own attributes, then each included configuration, recursively, in
         * include order, and the first non-null value wins. With include="base,common" and the key
         * missing here but set in both, the value from base is returned.
         */
        public String getValueForKey(String key, String defaultVal) {
            String value = this.attributes.get(key);
            if (value != null) {
                return value;
            }
            if (references != null) {
                for (ConfigurationImpl refConf : references) {
                    String _value = refConf.getValueForKey(key, null);
                    if (_value != null) {
                        value = _value;
                        break;
                    }
                }
            }
            return value != null ? value : defaultVal;
        }

        /**
         * Matching ignores case: "YES" and "t" give true, "Nil" gives false, and an unknown value
         * such as "1" gives the default.
         */
        public boolean getBooleanValueForKey(String key, boolean defaultVal) {
            String value = getValueForKey(key);
            if (value != null) {
                value = value.toLowerCase();
                if (trueValues.contains(value)) {
                    return true;
                } else if (falseValues.contains(value)) {
                    return false;
                }
            }
            return defaultVal;
        }

        public float getFloatValueForKey(String key, float defaultVal) {
            String value = getValueForKey(key);
            // A value that is present but not numeric throws NumberFormatException; the default is
            // used only when the key is absent.
            return value != null ? Float.parseFloat(value) : defaultVal;
        }

        public int getIntValueForKey(String key, int defaultVal) {
            String value = getValueForKey(key);
            if (value == null) {
                return defaultVal;
            }
            // Only a lower-case "0x" prefix selects hex: "0x1F" gives 31 and "31" gives 31, while
            // "0X1F" is parsed as decimal and throws NumberFormatException.
            int radix = value.startsWith("0x") ? 16 : 10;
            return Integer.parseInt(radix == 16 ? value.substring(2) : value, radix);
        }
    }

    /**
     * Lower-case words accepted by getBooleanValueForKey; values are lowered before lookup, so
     * entries here must be lower case.
     */
    static final Set<String> trueValues = new TreeSet<String>();
    static {
        trueValues.add("true");
        trueValues.add("t");
        trueValues.add("yes");
    }

    static final Set<String> falseValues = new TreeSet<String>();
    static {
        falseValues.add("false");
        falseValues.add("f");
        falseValues.add("nil");
        falseValues.add("no");
    }
}
