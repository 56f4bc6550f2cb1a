package com.lemon.play.supertractor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lemon.play.supertractor.uc.R;

/**
 * The settings screen. MainUI.onActivityResult reads what it stores in the default preferences.
 */
public class Settings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
