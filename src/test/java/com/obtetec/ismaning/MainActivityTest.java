/*
 * Drives MainActivity through Robolectric and checks what it shows and stores: the start page or a
 * page handed in by intent extra, the first-start notification question, drawer pages, outside
 * links and back handling. Static helpers launch the activity and run the main looper until idle.
 * They also read the last URL given to the WebView, select drawer items and step the drawer
 * animation by hand. SettingsFragmentTest reuses these helpers. Topic subscription is seen only
 * through log lines under the FirebaseMessaging tag, and stored choices are read from the
 * "sharedPrefs" file.
 */
package com.obtetec.ismaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Start page the activity loads; every in-app drawer path here is appended to it, e.g.
     * "impressum/" gives BASE + "impressum/".
     */
    static final String BASE = "https://app.gemeinde.example/";

    static MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle() after it runs work posted to the main looper during startup before the test
        // looks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String shownUrl(MainActivity activity) {
        // Searching inside the fragment container finds the WebView of the fragment now shown;
        // getLastLoadedUrl gives what loadUrl last received, since no page really loads under
        // Robolectric.
        WebView webView = activity.findViewById(R.id.fragment_container).findViewById(R.id.web_view);
        return shadowOf(webView).getLastLoadedUrl();
    }

    static void select(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction goes through the menu's callback, so the activity's navigation
        // listener sees the item as if it were tapped.
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** DrawerLayout only moves when computeScroll runs, which no drawing does here. */
    static DrawerLayout settle(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // 100 steps of 16 ms give 1.6 s of looper time, and each computeScroll call moves the
        // drawer one step toward its end position.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return drawer;
    }

    static DrawerLayout openDrawer(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The drawer toggle's icon is found by type rather than id; every ImageButton child of the
        // toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        return settle(activity);
    }

    static SharedPreferences prefs() {
        // Must match the file name MainActivity uses, or every read here would fall back to its
        // default.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    }

    static List<ShadowLog.LogItem> subscriptionLogs() {
        // Each subscribe or unsubscribe call logs one line under this tag, so the list's size
        // counts the calls and its order gives their sequence.
        return ShadowLog.getLogsForTag("FirebaseMessaging");
    }

    @Test
    public void startShowsStartPageInWebFragment() {
        MainActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WebFragment);
        assertEquals(BASE, shownUrl(activity));
        WebView webView = activity.findViewById(R.id.web_view);
        assertNotNull("links stay inside the WebView", shadowOf(webView).getWebViewClient());
    }

    @Test
    public void pageHandedInReplacesStartPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("extra_information", BASE + "aktuelles/42/");
        // The extra's key must match what MainActivity reads; the URL given is loaded instead of
        // BASE.
        assertEquals(BASE + "aktuelles/42/", shownUrl(launch(intent)));
    }

    @Test
    public void acceptingFirstStartQuestionSubscribesAndAsksNoMore() {
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // get(0) is this test's first subscription line, because Robolectric clears logs and
        // preferences between tests.
        assertTrue(subscriptionLogs().get(0).msg.startsWith("subscribed to ismaning"));
        assertTrue(prefs().getBoolean("check_post", false));
        assertFalse(prefs().getBoolean("firstStartUpdate", true));
        assertEquals("Benachrichtigungen aktiviert", ShadowToast.getTextOfLatestToast());

        // The second launch in the same test sees the stored firstStartUpdate=false, so no new
        // dialog appears and the shown count stays at 1.
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void decliningFirstStartQuestionSubscribesNothing() {
        launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, subscriptionLogs().size());
        // Reading with default true and getting false proves check_post was really written, not
        // just absent.
        assertFalse(prefs().getBoolean("check_post", true));
        assertFalse(prefs().getBoolean("firstStartUpdate", true));
        assertEquals("Benachrichtigungen deaktiviert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartQuestionDismissedOtherwiseAsksAgain() {
        launch();
        // cancel() presses neither button, so firstStartUpdate is not written and the next launch
        // asks again, giving two shown dialogs.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerPagesShowTheirUrlAndCloseTheDrawer() {
        MainActivity activity = launch();
        int[] ids = {R.id.nav_calendar, R.id.nav_posts, R.id.nav_service, R.id.nav_recycle,
                R.id.nav_contact_web, R.id.nav_imprint, R.id.nav_home};
        String[] paths = {"veranstaltungen/monat/", "aktuelles/", "buergerservice/", "abfallkalender/",
                "kontakt/", "impressum/", ""};
        // The drawer is opened before each item, so closing is checked for every one; nav_home
        // comes last with the empty path and gives BASE itself.
        for (int i = 0; i < ids.length; i++) {
            assertTrue(openDrawer(activity).isDrawerOpen(GravityCompat.START));
            select(activity, ids[i]);
            assertEquals(BASE + paths[i], shownUrl(activity));
            assertFalse(settle(activity).isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void outsideLinksOpenBrowserAndKeepPage() {
        MainActivity activity = launch();
        int[] ids = {R.id.nav_ismaning, R.id.nav_wirinismaning, R.id.nav_jobs};
        String[] urls = {"https://gemeinde.example/", "https://buerger-portal.example/",
                "https://buerger-portal.example/jobs/"};
        for (int i = 0; i < ids.length; i++) {
            select(activity, ids[i]);
            // getNextStartedActivity hands out started intents in order and removes each, so every
            // pass sees only the intent of its own selection.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(urls[i]), started.getData());
            assertEquals(BASE, shownUrl(activity));
        }
    }

    @Test
    public void outsideLinkWithoutBrowserToasts() {
        MainActivity activity = launch();
        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, as on a device without a browser; the activity must catch it, toast
        // and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(activity, R.id.nav_jobs);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Kein Browser auf Gerät installiert.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(BASE, shownUrl(activity));
    }

    @Test
    public void backClosesOpenDrawerFirstThenFinishes() {
        MainActivity activity = launch();
        openDrawer(activity);
        // The first back press only closes the open drawer; the second, with the drawer shut,
        // finishes the activity.
        activity.onBackPressed();
        assertFalse(settle(activity).isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarButtonOpensDrawer() {
        MainActivity activity = launch();
        // The drawer starts closed, so the open state afterwards comes from the toolbar click
        // alone.
        assertFalse(settle(activity).isDrawerOpen(GravityCompat.START));
        assertTrue(openDrawer(activity).isDrawerOpen(GravityCompat.START));
    }
}
