/*
 * Checks the settings screen reached from the drawer. Its push checkbox subscribes or unsubscribes
 * the topic, stores the choice under check_post and shows it again when the screen is reopened.
 * Its button clears the WebView cache and toasts. It reuses MainActivityTest's launch, drawer
 * selection, preferences and log helpers.
 */
package com.obtetec.ismaning;

import static com.obtetec.ismaning.MainActivityTest.launch;
import static com.obtetec.ismaning.MainActivityTest.prefs;
import static com.obtetec.ismaning.MainActivityTest.select;
import static com.obtetec.ismaning.MainActivityTest.subscriptionLogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    static CheckBox openSettings(MainActivity activity) {
        select(activity, R.id.nav_settings);
        // Confirms the container holds SettingsFragment before its checkbox is looked up.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        return activity.findViewById(R.id.check_push);
    }

    static String lastSubscriptionLog() {
        List<ShadowLog.LogItem> logs = subscriptionLogs();
        // Takes the newest line, since every click adds one and earlier lines stay in the list.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void checkBoxSubscribesUnsubscribesAndKeepsItsState() {
        MainActivity activity = launch();
        CheckBox box = openSettings(activity);
        // The first-start dialog is left unanswered here, so check_post was never written and the
        // box starts unchecked.
        assertFalse(box.isChecked());

        box.performClick();
        assertTrue(lastSubscriptionLog().startsWith("subscribed to ismaning"));
        assertEquals("Benachrichtigungen aktiviert", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("check_post", false));
        // The box is fetched again after reopening, so its ticked state is the one the screen
        // reads back.
        box = openSettings(activity);
        assertTrue(box.isChecked());

        box.performClick();
        assertTrue(lastSubscriptionLog().startsWith("unsubscribed from ismaning"));
        assertEquals("Benachrichtigungen deaktiviert", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("check_post", true));
        assertFalse(openSettings(activity).isChecked());
    }

    @Test
    public void clearCacheButtonClearsWebViewCache() {
        MainActivity activity = launch();
        openSettings(activity);
        activity.findViewById(R.id.button_clear_cache).performClick();
        // The cache is cleared through a WebView in the settings layout, not the WebView that
        // shows pages.
        WebView webView = activity.findViewById(R.id.wv_clear_cache);
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertEquals("Cache gelöscht", ShadowToast.getTextOfLatestToast());
    }
}
