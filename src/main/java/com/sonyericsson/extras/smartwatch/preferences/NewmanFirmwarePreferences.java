/*
 * Adds an attributions entry after the firmware preferences set up by the base class. Clicking the
 * entry opens a dialog that shows the open-source attribution text, with its links made tappable.
 * The home button in the action bar closes the screen.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.preferences.ActionBarHelper;
import com.sonyericsson.j2.preferences.FirmwarePreferences;

public class NewmanFirmwarePreferences extends FirmwarePreferences{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setDisplayHomeAsUpEnabled(this, true);
        // Created after super.onCreate, so it is appended after whatever the base class put on the
        // screen.
        Preference attributions = new Preference(this);
        attributions.setTitle(R.string.attributions_item);
        attributions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new dialog is built on every click and is not kept in a field.
                createAttributionsDialog().show();
                return true;
            }
        });
        this.getPreferenceScreen().addPreference(attributions);
    }
    
    private Dialog createAttributionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attributions_item);
        View custom_dialog = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        TextView tv = (TextView)custom_dialog.findViewById(R.id.custom_dialog_text);
        // Linkify needs a Spannable. Wrapping the text lets it turn web addresses, emails, phone
        // numbers and map addresses into link spans, and LinkMovementMethod makes those spans
        // respond to taps.
        SpannableString attributionsText =
                new SpannableString(this.getText(R.string.oss_attributions_text));
        Linkify.addLinks(attributionsText, Linkify.ALL);
        tv.setText(attributionsText);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(custom_dialog);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }    
}
