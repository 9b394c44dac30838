/*
 * IdentifierManager with no identifier: retrieval calls the receiver at once on the caller's
 * thread with null, and the retrieved identifier is always null.
 */
package com.velvanor.android.sgads;

import android.content.Context;

public class NullIdentifierManager implements IdentifierManager {

    @Override
    public void retrieveIdentifier(Context context, IdentifierReceiver receiver) {
        receiver.onReceiveIdentifier(null);
    }

    @Override
    public String getRetrievedIdentifier() {
        return null;
    }

}
