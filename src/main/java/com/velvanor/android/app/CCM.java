/*
 * Static shortcuts over the ComponentClassMap singleton for resolving and registering Activity and
 * Service overrides. It also supplies a helper that registers overrides by short class name under
 * a fixed package prefix. The helper resolves each name with Class.forName at registration time,
 * so a missing class fails during setup rather than at the first lookup.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.app.Service;

public class CCM {
    
    // ComponentClassMap shortcut access
    public static final Class<? extends Activity> activity(Class<? extends Activity> c) {
        // Gives the registered override, the class itself if the manifest declares it, or null.
        return ComponentClassMap.getInstance().getActivityClass(c);
    }

    public static final void map(Class<? extends Activity> base, Class<? extends Activity> override) {
        // A later call for the same base replaces the earlier override.
        ComponentClassMap.getInstance().registerActivity(base, override);
    }

    public static final Class<? extends Service> service(Class<? extends Service> c) {
        return ComponentClassMap.getInstance().getServiceClass(c);
    }

    public static final void mapService(Class<? extends Service> base, Class<? extends Service> override) {
        ComponentClassMap.getInstance().registerService(base, override);
    }

    
    
    public static interface SetupHelper {
    	void activity(String name, Class<? extends Activity> base);
    	void service(String name, Class<? extends Service> base);
    }

    public static final SetupHelper newSetupHelper(ComponentClassMap classMap, String classPrefix) {
    	// Each activity or service call on the helper writes straight into the given map, with the
    	// override class name built from the prefix and the short name.
    	return new SetupHelperImpl(classMap, classPrefix);
    }

    static class SetupHelperImpl implements SetupHelper {
    	private ComponentClassMap classMap;
        private String classPrefix;

        
        private SetupHelperImpl() {
        }
        
        SetupHelperImpl(ComponentClassMap classMap, String classPrefix) {
        	this.classMap = classMap;
            // Example: "com.example.pro" and "com.example.pro." both become "com.example.pro.", so
            // the name "Main" resolves to "com.example.pro.Main".
            this.classPrefix = classPrefix.endsWith(".") ? classPrefix : classPrefix + ".";
    	}
        
		@Override
		public void activity(String name, Class<? extends Activity> base) {
	        Class<?> override = getMappedClass(base, name);

	        try {
	            classMap.registerActivity(base, (Class<? extends Activity>) override);
	        }
	        catch (ClassCastException e) {
	        	classCastFailed("Activity", override);
	        }			
		}

		@Override
		public void service(String name, Class<? extends Service> base) {
	        Class<?> override = getMappedClass(base, name);

	        try {
	            classMap.registerService(base, (Class<? extends Service>) override);
	        }
	        catch (ClassCastException e) {
	        	classCastFailed("Service", override);
	        }			
		}

		private Class<?> getMappedClass(Class<?> base, String name) {
            // An unknown class name aborts with a RuntimeException naming the full class, so a
            // typo shows up at startup instead of failing a later lookup silently.
            String overrideClassName = classPrefix + name;
            try {
                return Class.forName(overrideClassName);
            }
            catch (ClassNotFoundException e) {
                throw new RuntimeException("Class not found: " + overrideClassName);
            }
		}

	    private void classCastFailed(String kind, Class<?> override) {
            throw new RuntimeException("Class is not a " + kind + ": " + override.getName());
	    }

    }
}
