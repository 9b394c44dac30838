/*
 * Finds installed activities that match an intent and pass an evaluator filter, and builds an
 * explicit intent to start the first one. By default the intent is MAIN/LAUNCHER and the evaluator
 * accepts activities from one package. process queries PackageManager and passes each accepted
 * activity to a Consumer until the consumer returns false; _find uses this to collect up to n
 * results.
 */
package com.velvanor.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ApplicationLauncher {
    public static interface ActivityEvaluator {
        public boolean isInterstingActivity(ActivityInfo targetActivityInfo);
    }

    /**
     * Shared static instance; the constructors keep a reference to it, and
     * createIntentToStartActivity clones it before changing anything.
     */
    public final static Intent DEFAULT_LAUNCH_INTENT = new Intent();

    static {
        DEFAULT_LAUNCH_INTENT.setAction("android.intent.action.MAIN");
        DEFAULT_LAUNCH_INTENT.addCategory("android.intent.category.LAUNCHER");
    }

    /**
     * Returns null when the package has no matching launcher activity.
     */
    public static Intent createIntentToStartApplication(Context context, String packageName) {
        return new ApplicationLauncher(context, packageName)
            .createIntentToStartActivity();
    }

    private Context context;
    private Intent intent;
    private ActivityEvaluator evaluator;

    private ApplicationLauncher() {}

    public ApplicationLauncher(Context context, final String packageName) {
        this(context, new ActivityEvaluator() {
                @Override
                public boolean isInterstingActivity(ActivityInfo targetActivityInfo) {
                    return targetActivityInfo.packageName.equals(packageName);
                }
            });
    }

    public ApplicationLauncher(Context context, ActivityEvaluator evaluator) {
        this(context, DEFAULT_LAUNCH_INTENT, evaluator);
    }

    public ApplicationLauncher(Context context, Intent intent, ActivityEvaluator evaluator) {
        this.context = context;
        this.intent  = intent;
        this.evaluator = evaluator;
    }

    public Intent createIntentToStartActivity() {
        return createIntentToStartActivity(findFirst());
    }

    /**
     * A null activity gives a null intent. Otherwise the clone keeps the action and categories,
     * gains an explicit component, and has its flags replaced by FLAG_ACTIVITY_NEW_TASK, which a
     * non-Activity context needs in order to start an activity.
     */
    public Intent createIntentToStartActivity(ActivityInfo targetActivityInfo) {
        Intent target = null;
        if (targetActivityInfo != null) {
            target = (Intent) this.intent.clone();
            target.setComponent(new ComponentName(targetActivityInfo.packageName, targetActivityInfo.name));
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return target;
    }

    public ActivityInfo findFirst() {
        List<ActivityInfo> _matched = findFirst(1);
        return _matched.size() > 0 ? _matched.get(0) : null;
    }

    public List<ActivityInfo> findAll() {
        return _find(-1);
    }

    public List<ActivityInfo> findFirst(int n) {
        // n of zero or less yields an empty list without querying PackageManager.
        return _find(n <= 0 ? 0 : n);
    }

    /**
     * The consumer stops once the list size equals n. With n = 2 it stops after the second match;
     * with -1 the size never equals n, so every match is collected.
     */
    private List<ActivityInfo> _find(final int n) {
        final List<ActivityInfo> buf = new ArrayList<ActivityInfo>();
        if (n != 0) {
            process(new Consumer() {
                    @Override
                    public boolean consume(ActivityInfo activityInfo) {
                        buf.add(activityInfo);
                        return buf.size() != n;
                    }
                });
        }
        return buf;
    }

    private void process(Consumer consumer) {
        PackageManager packageManager = context.getPackageManager();
        // Results keep the order PackageManager returns them in; a null list is treated as no
        // matches.
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(this.intent, 0);
        if (activityList != null) {
            for (ResolveInfo info : activityList) {
                if (this.evaluator.isInterstingActivity(info.activityInfo)) {
                    boolean goon = consumer.consume(info.activityInfo);
                    if (!goon) {
                        return;
                    }
                }
            }
        }
    }

    interface Consumer {
        boolean consume(ActivityInfo activityInfo);
    }
}
