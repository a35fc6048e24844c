/*
 * Prepares the app through MainActivity.init, then shows one SettingsFragment as the whole
 * content.
 */
package com.valsano.perfectplayer.settings;

import android.app.Activity;
import android.os.Bundle;

import com.valsano.perfectplayer.MainActivity;

//-----------------------------------------------------------------------------
/**
 * The settings screen. Its result is RESULT_OK once playlists or EPG sources changed.
 */
public class SettingsActivity
	extends Activity
{
//-----------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MainActivity.init(this);
		// Only on a fresh start; after recreation the fragment manager restores the fragment, and
		// replacing it again would drop that restored state.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
}
