/*
 * Handles the folder button of a playlist dialog by opening the file picker of the manager's
 * fragment, which must be a SettingsFragment or the cast throws. The picked URI string reaches
 * setUrl of the preference bound at construction, once SettingsFragment.onActivityResult delivers
 * it.
 */
package com.valsano.perfectplayer.settings;

import android.view.View;

//-----------------------------------------------------------------------------
/**
 * The folder button of a playlist dialog: the picked file becomes the playlist url.
 */
class PlaylistFolderClickListener
	implements View.OnClickListener
{
	private final PlaylistPreferenceManager manager;
	private final PlaylistPreference preference;
//-----------------------------------------------------------------------------
	PlaylistFolderClickListener(PlaylistPreferenceManager manager, PlaylistPreference preference)
	{
		this.manager = manager;
		this.preference = preference;
	}
//-----------------------------------------------------------------------------
	@Override
	public void onClick(View view)
	{
		((SettingsFragment) manager.fragment).pickFile(preference::setUrl);
	}
}
