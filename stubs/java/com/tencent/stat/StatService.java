/* Stand-in for Tencent MTA (not served here): records the events it is handed and logs them. */
package com.tencent.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class StatService {
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<>());

    private static void record(String event) {
        sEvents.add(event);
        Log.i("StatService", event);
    }

    /** What has been recorded so far, oldest first. */
    public static List<String> getRecordedEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    public static void registerActivityLifecycleCallbacks(Application application) {
        record("register " + application.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getSimpleName());
    }

    /**
     * The extra args are dropped and only the event id is recorded, while MTA reports the args
     * together with the event.
     */
    public static void trackCustomEvent(Context context, String eventId, String... args) {
        record(eventId);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        record(eventId + " " + new java.util.TreeMap<>(properties));
    }
}
