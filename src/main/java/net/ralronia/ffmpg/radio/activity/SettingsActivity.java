package net.ralronia.ffmpg.radio.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import common.dbgutil.Loj;

import unnamed.R;

/**
 * The settings screen: edits the default preferences "autosave" (save a played station to the
 * stream list, default on) and "retrievealbumart" (fetch album art for the player, default off).
 */
public class SettingsActivity extends PreferenceActivity {
	private static final String TAG = "SettingsActivity";

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Loj.d(TAG, "onCreate");
		setTitle(R.string.settings_title);
		addPreferencesFromResource(R.xml.preferences);
	}
}
