package com.valsano.perfectplayer.settings;

import android.app.Activity;

//-----------------------------------------------------------------------------
/**
 * What the preference managers need from the screen that shows them.
 */
interface PreferenceHost
{
	Activity getActivity();
	
	/**
	 * An EPG source was added, changed or removed.
	 */
	void onEpgChanged();
}
