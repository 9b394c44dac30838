/*
 * Process-wide map that decides which concrete Activity or Service class stands for a requested
 * base class. setup reads the app's own package info and records declared activities and services
 * that live in the app package or match extra patterns. The register methods add explicit
 * base-to-override name pairs. Lookups check explicit overrides first and fall back to the
 * requested name only if the manifest declared it, so a class that is neither declared nor
 * registered resolves to null. setup must run before lookups that rely on manifest names;
 * registrations may happen at any time.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ComponentClassMap {

    /**
     * Created eagerly when the class loads, so every caller shares the same sets and maps.
     */
    private static ComponentClassMap sharedInstance = new ComponentClassMap();
    
    
    
    // Singleton
    public static ComponentClassMap getInstance() {
        return sharedInstance;
    }
    
    
    
    /**
     * Kept after setup so the private setup step can reach the PackageManager.
     */
    private Context context;
    private Pattern[] additionalPackages;
    /**
     * Names collected only from the manifest. They are never cleared, so repeated setup calls add
     * to the sets.
     */
    private Set<String> activityNames = new HashSet<String>();
    private Set<String> serviceNames = new HashSet<String>();
    /**
     * Explicit overrides keyed by base class name; the override name need not appear in the
     * manifest.
     */
    private Map<String, String> activityMap = new HashMap<String, String>();
    private Map<String, String> serviceMap = new HashMap<String, String>();

    
    
    public void setup(Context context) throws NameNotFoundException {
       setup(context, new Pattern[] {});
    }
    
    public void setup(Context context, Pattern[] additionalPackages) throws NameNotFoundException {
        this.context = context;
        this.additionalPackages = additionalPackages;
        
        setup();
    }
    
    
    
    public void registerActivity(Class<? extends Activity> base, Class<? extends Activity> override) {
        registerActivity(base.getName(), override.getName());
    }
    
    public void registerActivity(String className, String overrideClassName) {
        // A put, so registering a base again replaces its previous override.
        activityMap.put(className, overrideClassName);
    }

    public void registerService(Class<? extends Service> base, Class<? extends Service> override) {
        registerService(base.getName(), override.getName());
    }
    
    public void registerService(String className, String overrideClassName) {
        serviceMap.put(className, overrideClassName);
    }

    
    
    public Class<? extends Activity> getActivityClass(Class<? extends Activity> c) {
        return getActivityClass(c.getName());
    }
    
    public Class<? extends Activity> getActivityClass(String className) {
        // Returns null when the name resolves to nothing or Class.forName cannot load it. The
        // failure is swallowed, so callers must check for null.
        Class<? extends Activity> c = null;

        className = getActivityClassName(className);
        if (className != null) {
            try {
                c = (Class<? extends Activity>) Class.forName(className);
            }
            catch (ClassNotFoundException e) {
            }
            catch (ClassCastException e) {
            }
        }
        
        return c;
    }

    public String getActivityClassName(Class<? extends Activity> c) {
        return getActivityClassName(c.getName());
    }

    public String getActivityClassName(String className) {
        return lookupClassMap(activityNames, activityMap, className);
    }

    public Class<? extends Service> getServiceClass(Class<? extends Service> c) {
        return getServiceClass(c.getName());
    }
    
    public Class<? extends Service> getServiceClass(String className) {
        Class<? extends Service> c = null;

        className = getServiceClassName(className);
        if (className != null) {
            try {
                c = (Class<? extends Service>) Class.forName(className);
            }
            catch (ClassNotFoundException e) {
            }
            catch (ClassCastException e) {
            }
        }
        
        return c;
    }

    public String getServiceClassName(Class<? extends Service> c) {
        return getServiceClassName(c.getName());
    }

    public String getServiceClassName(String className) {
        return lookupClassMap(serviceNames, serviceMap, className);
    }

    
    
    /**
     * Example: base "com.a.Main" registered to "com.a.pro.Main" returns "com.a.pro.Main"; an
     * unregistered but declared "com.a.Help" returns itself; a name that is neither returns null.
     */
    private String lookupClassMap(Set<String> classNames, Map<String, String> overrideClassMap, String className) {
        String overrideClassName = overrideClassMap.get(className);
        if (overrideClassName == null) {
            overrideClassName = classNames.contains(className) ? className : null;
        }
        
        return overrideClassName;
    }
    
    
    
    private void setup() throws NameNotFoundException {
        // Both flags are required; without them the activities and services arrays in PackageInfo
        // are not filled.
        int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), flags);

        extractClassNames(pi.activities, activityNames);
        extractClassNames(pi.services, serviceNames);
    }

    private Map<String, String> extractClassNames(ComponentInfo[] info, Set<String> dst) {
        Map<String, String> packageClassMap = new HashMap<String, String>();
        
        // Null arrays, which PackageInfo holds when the package declares no components of that
        // kind, are skipped.
        if (info != null) {
            for (ComponentInfo comp : info) {
                if (shouldKeepNameOfComponenet(comp)) {
                    dst.add(comp.name);
                }
            }
        }
        
        return packageClassMap;
    }

    /**
     * The package test needs the trailing dot: with package "com.a", "com.a.ui.Main" passes but
     * "com.ab.Main" does not. Patterns must match the whole class name because matches() is used,
     * so "com\\.lib\\..*" works where "com\\.lib" would not.
     */
    private boolean shouldKeepNameOfComponenet(ComponentInfo info) {
        
        // OK if in same package.
        if (info.name.startsWith(info.packageName + ".")) {
            return true;
        }
        
        if (additionalPackages != null) {
            for (Pattern pattern: additionalPackages) {
                if (pattern.matcher(info.name).matches()) {
                    return true;
                }
            }
        }
        
        return false;
    }
}
