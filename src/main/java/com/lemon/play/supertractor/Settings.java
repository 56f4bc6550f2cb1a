/*
 * Shows the settings preference screen; PublishManager.prepare reads the values it stores.
 */
package com.lemon.play.supertractor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lemon.play.supertractor.uc.R;

public class Settings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
