/*
 * Handles the folder button of an EPG dialog by opening the file picker of the manager's host,
 * which must be a SettingsFragment or the cast throws. The picked URI arrives later, through
 * onActivityResult, and goes to the setUrl of the preference bound here.
 */
package com.valsano.perfectplayer.settings;

import android.view.View;

//-----------------------------------------------------------------------------
/**
 * The folder button of an EPG dialog: the picked file becomes the EPG url.
 */
class EpgFolderClickListener
	implements View.OnClickListener
{
	private final EpgPreferenceManager manager;
	private final EpgPreference preference;
//-----------------------------------------------------------------------------
	EpgFolderClickListener(EpgPreferenceManager manager, EpgPreference preference)
	{
		this.manager = manager;
		this.preference = preference;
	}
//-----------------------------------------------------------------------------
	@Override
	public void onClick(View view)
	{
		((SettingsFragment) manager.host).pickFile(preference::setUrl);
	}
}
