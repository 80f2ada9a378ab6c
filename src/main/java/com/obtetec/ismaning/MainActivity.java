/*
 * Hosts the app's content in a single fragment container and lets a navigation drawer swap that
 * container between web pages, each a WebFragment for a path under baseUrl, and the
 * SettingsFragment. On first start it asks once whether to receive push notifications, storing the
 * answer in the same preferences file and key that SettingsFragment later reads for its checkbox.
 * The starting page comes from an "extra_information" string in the launching intent when present,
 * otherwise from baseUrl. Three drawer items leave the app and open a page in an external browser
 * instead of changing the container.
 */
package com.obtetec.ismaning;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Page shown by the first fragment, taken from the launching intent or falling back to
     * baseUrl.
     */
    private String webURL;
    /**
     * Root of every in-app page; drawer items append a path to it, so it must end with a slash.
     */
    private String baseUrl = "https://app.gemeinde.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in effect when the window and its views
        // are created.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //ask about notifications on the first start
        SharedPreferences sp = getSharedPreferences(SettingsFragment.SHARED_PREFS, MODE_PRIVATE);
        // A missing key counts as a first run; only showStartDialog writes false, from either of
        // its buttons.
        boolean firstRun = sp.getBoolean("firstStartUpdate", true);

        // The dialog has no cancel handling, so closing it without pressing a button leaves the
        // flag true and the question returns on the next start.
        if (firstRun) {
            showStartDialog();
        }
        Intent receivedIntent = getIntent();
        // getExtras() returns null when the intent carries no extras, so the null check must come
        // before containsKey.
        Bundle intentExtras = receivedIntent.getExtras();
        if (intentExtras != null && intentExtras.containsKey("extra_information")) {
            webURL = intentExtras.getString("extra_information");
        } else {
            webURL = baseUrl;
        }
        // Replaces whatever is in the container, so only one content fragment exists at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WebFragment.newInstance(webURL)).commit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because the toolbar was set as the action bar on
        // the line before.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        //Navigation toggle, open and close the navigationview by the toolbar-icon
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        // Matches the toolbar icon to the drawer's current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void showStartDialog() {
        SharedPreferences sharedPreferencesChange = this.getSharedPreferences(SettingsFragment.SHARED_PREFS, MODE_PRIVATE);
        // Both button listeners share this one editor; each writes both keys and calls apply(),
        // which saves asynchronously.
        SharedPreferences.Editor editor = sharedPreferencesChange.edit();
        new AlertDialog.Builder(this)
                .setTitle("Benachrichtigungen")
                .setMessage("Möchten Sie zukünftig über aktuelle Beiträge benachrichtigt werden?\nSie können Ihre Wahl jederzeit unter \"Einstellungen\" ändern.")
                .setNegativeButton("Ablehnen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only records false for CHECK_POST and does not call
                        // unsubscribeFromTopic.
                        editor.putBoolean(SettingsFragment.CHECK_POST, false);
                        editor.putBoolean("firstStartUpdate", false);
                        editor.apply();
                        Toast.makeText(MainActivity.this, "Benachrichtigungen deaktiviert", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Zustimmen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same topic that SettingsFragment subscribes to and unsubscribes
                        // from.
                        FirebaseMessaging.getInstance().subscribeToTopic("ismaning");
                        editor.putBoolean(SettingsFragment.CHECK_POST, true);
                        editor.putBoolean("firstStartUpdate", false);
                        editor.apply();
                        Toast.makeText(MainActivity.this, "Benachrichtigungen aktiviert", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when it is already closed does the default back
        // handling run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        //if navigationview is open, clicking on back will close it
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Stays null for the external-link items and unknown ids, which leaves the current content
        // in place.
        Fragment selectedFragment = null;
        //replace the main content with the selected item in the navigation view
            switch (item.getItemId()) {
                case R.id.nav_home: {
                    selectedFragment = WebFragment.newInstance(baseUrl);
                    break;
                }
                case R.id.nav_calendar: {
                    selectedFragment = WebFragment.newInstance(baseUrl + "veranstaltungen/monat/");
                    break;
                }
                case R.id.nav_posts: {
                    selectedFragment = WebFragment.newInstance(baseUrl + "aktuelles/");
                    break;
                }
                case R.id.nav_service: {
                    selectedFragment = WebFragment.newInstance(baseUrl + "buergerservice/");
                    break;
                }
                case R.id.nav_recycle: {
                    selectedFragment = WebFragment.newInstance(baseUrl + "abfallkalender/");
                    break;
                }
                case R.id.nav_contact_web: {
                    selectedFragment = WebFragment.newInstance(baseUrl + "kontakt/");
                    break;
                }
                case R.id.nav_imprint: {
                    selectedFragment = WebFragment.newInstance(baseUrl + "impressum/");
                    break;
                }
                case R.id.nav_settings: {
                    selectedFragment = new SettingsFragment();
                    break;
                }
                case R.id.nav_ismaning: {
                    // ACTION_VIEW with an http(s) URI hands the page to whatever app can show it,
                    // usually a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://gemeinde.example/"));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "Kein Browser auf Gerät installiert.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case R.id.nav_wirinismaning: {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://buerger-portal.example/"));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "Kein Browser auf Gerät installiert.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case R.id.nav_jobs: {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://buerger-portal.example/jobs/"));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "Kein Browser auf Gerät installiert.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                default:
                    break;
            }
            if (selectedFragment != null) {
                // Each selection builds a new fragment, even when it is the page already shown.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectedFragment).commit();
            }
            // The drawer closes whether content changed, an external app opened, or nothing
            // happened.
            drawer.closeDrawer(GravityCompat.START);
            // Returning true tells the NavigationView to show the tapped item as selected.
            return true;
        }
    }
