/*
 * A broadcast receiver that passes each incoming broadcast on to other BroadcastReceiver classes
 * named in its own manifest meta-data. Once the intent passes MiscUtil.isSafeIntent, the values of
 * meta-data keys starting with "receiver." are read as class names. Each class is instantiated by
 * reflection through its no-argument constructor and given the same context and intent. A failure
 * while creating or running one receiver is logged and skipped, so the remaining receivers still
 * run.
 */
package com.velvanor.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BroadcastMultiplexer extends BroadcastReceiver {
    /**
     * Tag used for all logging here, including in the static helpers and the iterator.
     */
    protected static String TAG = "BroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isSafeIntent(intent)) {
            multiplex(context, intent);
        }
    }

    protected boolean isSafeIntent(Intent intent) {
        return MiscUtil.isSafeIntent(intent);
    }

    /**
     * Each receiver runs inside its own try, so an exception from one does not stop the loop; a
     * null from the iterator means instantiation failed and is skipped.
     */
    protected void multiplex(Context context, Intent intent) {
        Iterator<BroadcastReceiver> receivers = broadcastReceiversIterator(context, intent);
        while (receivers.hasNext()) {
            try {
                BroadcastReceiver receiver = receivers.next();
                if (receiver != null) {
                    receiver.onReceive(context, intent);
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    protected String[] broadCastReceiverClassNames(Context context, Intent intent) {
        List<String> classNames = extractReceiverClassNamesFromMetaData(context, this);
        return classNames.toArray(new String[classNames.size()]);
    }

    protected Iterator<BroadcastReceiver> broadcastReceiversIterator(Context context, Intent intent) {
        return broadcastReceiversIteratorForClassNames(broadCastReceiverClassNames(context, intent));
    }

    protected static Iterator<BroadcastReceiver> broadcastReceiversIteratorForClassNames(String[] classNames) {
        return new ReceiversIterator(Arrays.asList(classNames).iterator());
    }

    static class ReceiversIterator implements Iterator<BroadcastReceiver> {
        private Iterator<String> classNamesIterator;

        ReceiversIterator(Iterator<String> classNamesIterator) {
            this.classNamesIterator = classNamesIterator;
        }

        @Override
        public boolean hasNext() {
            return this.classNamesIterator.hasNext();
        }

        /**
         * Creates a new instance on every call. A class that cannot be loaded, lacks an accessible
         * no-argument constructor, or is not a BroadcastReceiver is logged and returned as null.
         */
        @Override
        public BroadcastReceiver next() {
            String className = this.classNamesIterator.next();
            BroadcastReceiver receiver = null;
            try {
                receiver = (BroadcastReceiver) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.w(TAG, e);
            }
            return receiver;
        }

        @Override
        public void remove() {
            this.classNamesIterator.remove();
        }
    }

    /**
     * Returned for every case with no names; the same list is shared across calls, so callers must
     * treat the result as read-only.
     */
    private static List<String> EMPTY = new ArrayList<String>();

    public static List<String> extractReceiverClassNamesFromMetaData(Context context, BroadcastMultiplexer multiplexer) {
        // The component is built from the runtime class, so a subclass reads the meta-data of its
        // own manifest entry.
        return extractReceiverClassNamesFromMetaData(context, new ComponentName(context, multiplexer.getClass().getName()));
    }

    public static List<String> extractReceiverClassNamesFromMetaData(Context context, ComponentName componentName) {
        ActivityInfo receiverInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            receiverInfo = packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
            return EMPTY;
        }

        Bundle meta = receiverInfo.metaData;
        if (meta == null) {
            Log.w(TAG, "metadata unavailable");
            return EMPTY;
        }

        List<String> receiverClassNames = new ArrayList<String>();
        // Order follows Bundle key iteration, not manifest order. For example, meta-data
        // "receiver.sync" holding a class name adds that name, while keys without the prefix are
        // ignored.
        for (String key : meta.keySet()) {
            if (key.startsWith("receiver.")) {
                receiverClassNames.add(meta.getString(key));
            }
        }
        return receiverClassNames;
    }
}
