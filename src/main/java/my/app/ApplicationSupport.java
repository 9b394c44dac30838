/*
 * Declares the application-level contract for update checks, notification pulls, push setup and a
 * middleflip show flag.
 */
package my.app;

import android.content.Context;

public interface ApplicationSupport {
    public void checkForUpdate(Context context);
    public void pullNotification(Context context);
    public void initializePushNotification();

    public void setShouldMiddleflipShow(boolean show);
    public boolean shouldMiddleflipShow();
}
