package com.velvanor.android.sgads;

import android.content.Context;

/**
 * Supplies an advertising identifier either asynchronously or as the last retrieved value.
 */
public interface IdentifierManager {

    /**
     * Retrieves the advertising identifier and passes it to the receiver.
     */
    abstract public void retrieveIdentifier(Context context, IdentifierReceiver receiver);
    abstract public String getRetrievedIdentifier();
}
