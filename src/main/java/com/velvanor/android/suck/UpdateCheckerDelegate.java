/*
 * Callbacks from UpdateChecker: a network check before starting, a start notice, then either the
 * parsed result or an error code.
 */
package com.velvanor.android.suck;

import android.net.NetworkInfo;

public interface UpdateCheckerDelegate {

    boolean updateCheckerShouldStartWithNetworkStatus(UpdateChecker updateChecker, NetworkInfo networkInfo);

    void updateCheckerWillStart(UpdateChecker updateChecker);

    void updateCheckerDidFinish(UpdateChecker updateChecker, UpdateChecker.UpdateInfo updateInfo);

    void updateCheckerDidFinishWithError(UpdateChecker updateChecker, int errorCode);

}
