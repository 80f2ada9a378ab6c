/*
 * Stand-in for Firebase Cloud Messaging. The real library needs a Firebase project, Google Play
 * services and Firebase's servers, none of which can be had here. This one keeps the set of
 * subscribed topics and logs each change, so that a run can see it.
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Acts at once and returns nothing, unlike Firebase, whose version returns a Task that
     * completes asynchronously.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i(TAG, "subscribed to " + topic + ", topics now " + topics);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i(TAG, "unsubscribed from " + topic + ", topics now " + topics);
    }
}
