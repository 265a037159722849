// Stand-in for Firebase Analytics: the Firebase SDK is not served here and has no backend to send
// to; this logs each event (tag "FirebaseAnalytics") and keeps its name so a run can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private static final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    /** Names are 1 to 40 letters, digits or underscores, starting with a letter; others are dropped. */
    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            Log.e(TAG, "event dropped, invalid name: " + name);
            return;
        }
        Log.i(TAG, "event " + name + " " + params);
        synchronized (FirebaseAnalytics.class) {
            events.add(name);
        }
    }

    /** The names of the events logged so far, in order (a read-only copy). */
    public static synchronized List<String> loggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
