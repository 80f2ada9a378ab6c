/*
 * Shows a checkbox for push notifications and a button that empties the WebView cache. Each tap on
 * the checkbox subscribes to or unsubscribes from the messaging topic, then saves the checkbox
 * state under CHECK_POST in the preferences file that MainActivity also writes on first start.
 * When the view is created, loadData reads that value and updateViews applies it to the checkbox.
 * Setting the checkbox from code does not trigger the click listener, so restoring the saved state
 * never changes the subscription.
 */
package com.obtetec.ismaning;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsFragment extends Fragment {

    /**
     * Shared with MainActivity, which writes this key from its first-start dialog.
     */
    public static final String CHECK_POST = "check_post";
    public static final String SHARED_PREFS = "sharedPrefs";

    private CheckBox checkbox_post;
    private boolean checkOnOff;
    private Button clear_cache;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        checkbox_post = view.findViewById(R.id.check_push);
        checkbox_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click is delivered, isChecked() already returns the new state.
                if (checkbox_post.isChecked()) {
                    FirebaseMessaging.getInstance().subscribeToTopic("ismaning");
                    Toast.makeText(getContext(), "Benachrichtigungen aktiviert", Toast.LENGTH_LONG).show();
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ismaning");
                    Toast.makeText(getContext(), "Benachrichtigungen deaktiviert", Toast.LENGTH_LONG).show();
                }
                saveData();
           }
        });

        clear_cache = view.findViewById(R.id.button_clear_cache);
        webView = view.findViewById(R.id.wv_clear_cache);
        clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebView's cache is shared by the whole app, so clearing it through this layout's
                // view also clears pages loaded by WebFragment; true also removes files on disk.
                webView.clearCache(true);
                Toast.makeText(getContext(), "Cache gelöscht", Toast.LENGTH_SHORT).show();
            }
        });

        // loadData must run before updateViews, which only copies checkOnOff into the checkbox.
        loadData();
        updateViews();
        return view;
    }

    public void saveData() {
        // Needs the fragment to be attached, since getActivity() supplies the preferences.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CHECK_POST, checkbox_post.isChecked());
        editor.apply();
    }

    public void loadData() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // Defaults to false when nothing has been saved yet, so the checkbox starts unchecked.
        checkOnOff = sharedPreferences.getBoolean(CHECK_POST, false);
    }

    public void updateViews() {
        checkbox_post.setChecked(checkOnOff);
    }
}
