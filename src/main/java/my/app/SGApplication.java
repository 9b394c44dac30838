/*
 * On start, runs a lock-check task with the lock domain, package name and version name. It stores
 * the inverse of the result as the cache lock and pulls notifications when the result is true. The
 * enable_lock_check resource is copied into a static flag for other code to read. It can also
 * cancel the app's status-bar notification and returns the private AppStat preferences.
 */
package my.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import common.lock.AbstractLockAsyncTask;

import my.util.PreferenceUtil;

import unnamed.AppResources;

public class SGApplication extends BaseSGApplication {
    private static final String TAG = SGApplication.class.getSimpleName();

    /**
     * Preference keys for other components to use; this class does not read them.
     */
    public static final String PREF_KEY_ICON_CREATED = "iconCreated";
    public static final String PREF_KEY_TUTORIAL_FINISHED = "tutorialFinished";

    private LockAsyncTask mLockAsyncTask;
    /**
     * Static, so it is shared across the process; it is false until onCreate reads the resource.
     */
    public static boolean enableLockcheck = false;
    /**
     * Static and shared across the process; it starts true and is not changed in this class.
     */
    public static boolean isAdVisible = true;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        enableLockcheck = getResources().getBoolean(AppResources.BoolRes.enable_lock_check);

        mLockAsyncTask = new LockAsyncTask();
        // execute looks up this app's own package info, which can throw NameNotFoundException
        // before the task is started.
        try {
            mLockAsyncTask.execute();
        } catch (PackageManager.NameNotFoundException e) {
            // own package not found: the lock check is skipped
        }
    }

    public void leaveFromStatusbar() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The app_name resource constant is used as the notification id to cancel.
        nm.cancel(AppResources.StringIds.app_name);
    }

    public SharedPreferences getAppStatPreferences(Context context) {
        // Opens the private AppStat preference file through the given context.
        return context.getSharedPreferences("AppStat", Context.MODE_PRIVATE);
    }

    class LockAsyncTask extends AbstractLockAsyncTask {
        @Override
        protected void onError(Throwable e) {
        }

        @Override
        protected void onPostExecute(Boolean lock) {
            super.onPostExecute(lock);
            Context context = getApplicationContext();
            // Stores the inverse of the result. Example: lock=true stores false, so
            // pullNotification finds the cache unlocked and pulls at once. lock=false stores true,
            // and no pull is made.
            PreferenceUtil.setCacheLocked(context, !lock);
            if (lock) {
                pullNotification(context);
            }
        }

        /**
         * Applies the same steps as onPostExecute to a result supplied by the caller.
         */
        void processLockResult(Boolean lock) {
            super.onPostExecute(lock);
            Context context = getApplicationContext();
            PreferenceUtil.setCacheLocked(context, !lock);
            if (lock) {
                pullNotification(context);
            }
        }

        public void execute() throws PackageManager.NameNotFoundException {
            String packageName = getPackageName();
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                            PackageManager.GET_META_DATA);
            // Arguments go to the base task as one String array, in the order lock domain, package
            // name, version name.
            super.execute(new String[]{
                            getString(AppResources.StringIds.lock_domain)
                            , packageName, packageInfo.versionName});
        }
    }
}
