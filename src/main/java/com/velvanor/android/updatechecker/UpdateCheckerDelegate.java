/*
 * Callbacks an UpdateChecker makes: approval given the active network, a start notice, then either
 * the parsed result or an error code.
 */
package com.velvanor.android.updatechecker;

import android.net.NetworkInfo;

public interface UpdateCheckerDelegate {
  public void updateCheckerWillStart(UpdateChecker uc);
  public boolean updateCheckerShouldStartWithNetworkStatus(UpdateChecker uc, NetworkInfo networkInfo);
  
  public void updateCheckerDidFinish(UpdateChecker uc, VersionInfo versionInfo);
  public void updateCheckerDidFinishWithError(UpdateChecker uc, int error);
}
