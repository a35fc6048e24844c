/*
 * Builds and maintains the playlist rows "pref_key_playlist_N" in the screen's general category,
 * numbered from 1. It also keeps a per-slot boolean "pref_key_playlist_checked_N" in the shared
 * preferences. loadPlaylists reads stored values in order and adds one empty row at the end.
 * addPlaylist inserts a row and shifts the order of the preferences after it. removePlaylist moves
 * each later playlist, its summary and its checked flag up one slot, then drops the last row and
 * its flag.
 */
package com.valsano.perfectplayer.settings;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.util.DeviceUtils;

//-----------------------------------------------------------------------------
public class PlaylistPreferenceManager
{
//-----------------------------------------------------------------------------
	Fragment fragment = null;
	private boolean readOnly = false;
//-----------------------------------------------------------------------------
	PlaylistPreferenceManager(Fragment fragment, boolean readOnly)
	{
		this.fragment = fragment;
		this.readOnly = readOnly;
	}
//-----------------------------------------------------------------------------
	private int playlistOffset()
	{
		// Outside lite mode, one position before the first playlist is left to another preference;
		// in lite mode, playlist 1 is at position 0.
		return DeviceUtils.isLiteMode() ? 0 : 1;
	}
//-----------------------------------------------------------------------------
	void removePlaylist(int id, PreferenceScreen screen)
	{
		// Flag changes are collected in one editor and applied once at the end.
		SharedPreferences.Editor editor = MainActivity.preferences.edit();
		int offset = playlistOffset();
		Preference lastPref;
		do
		{
			lastPref = screen.findPreference("pref_key_playlist_" + id);
			Preference nextPref = screen.findPreference("pref_key_playlist_" + (id + 1));
			
			if (null == lastPref || null == nextPref)
				break;
			
			((PlaylistPreference) lastPref).setValue(((PlaylistPreference) nextPref).getValue());
			// setValue does not update the summary, so it is copied separately.
			lastPref.setSummary(nextPref.getSummary());
			
			// The checked flag moves with its playlist; a missing flag counts as true.
			editor.putBoolean("pref_key_playlist_checked_" + id, MainActivity.preferences.getBoolean("pref_key_playlist_checked_" + (id + 1), true));
			
			id++;
		}
		while (true);
		
		// When the loop ends, lastPref is the last row, whose value has moved one slot up; that
		// row and its flag are dropped.
		if (null != lastPref)
		{
			PreferenceGroup category = (PreferenceGroup) screen.findPreference("pref_key_general_category");
			if (null != category)
			{
				category.removePreference(lastPref);
				editor.remove("pref_key_playlist_checked_" + id);
				// Preferences from the removed row's position onward move one place earlier.
				for (int i = id - 1 + offset; i < category.getPreferenceCount(); i++)
				{
					Preference pref = category.getPreference(i);
					pref.setOrder(pref.getOrder() - 1);
				}
			}
			
			// If id is 2 here, only slot 1 remains, so its title loses the number.
			if (id == 2)
			{
				Preference spref = screen.findPreference("pref_key_playlist_1");
				if (null != spref)
					spref.setTitle(MainActivity.resources.getString(R.string.pref_general_title_playlist));
			}
		}
		
		editor.apply();
	}
//-----------------------------------------------------------------------------
	void addPlaylist(int id, String value, PreferenceScreen screen)
	{
		if (id == 2)
		{
			Preference spref = screen.findPreference("pref_key_playlist_1");
			if (null != spref)
				spref.setTitle(MainActivity.resources.getString(R.string.pref_general_title_playlist) + " 1");
		}
		
		int offset = playlistOffset();
		PlaylistPreference playlistPref = new PlaylistPreference(screen.getContext());
		playlistPref.setTitle(MainActivity.resources.getString(R.string.pref_general_title_playlist) + (id == 1 ? "" : (" " + id)));
		playlistPref.setValue(value);
		// An empty slot shows the generic playlist summary.
		playlistPref.setSummary(TextUtils.isEmpty(playlistPref.getDisplayName()) ? MainActivity.resources.getString(R.string.pref_general_summary_playlist) : playlistPref.getDisplayName());
		playlistPref.setKey("pref_key_playlist_" + id);
		// For example, outside lite mode slot 3 gets order 3; in lite mode it gets 2.
		playlistPref.setOrder(id - 1 + offset);
		playlistPref.setFolderListener(new PlaylistFolderClickListener(this, playlistPref));
    	
    	PreferenceGroup category = (PreferenceGroup) screen.findPreference("pref_key_general_category");
    	// Every preference from the new slot onward moves one position later.
    	for (int i = offset + (id - 1); category != null && i < category.getPreferenceCount(); i++)
    	{
    		Preference pref = category.getPreference(i);
    		pref.setOrder(pref.getOrder() + 1);
    	}
    	
    	if (readOnly)
    		playlistPref.setEnabled(false);
    	
    	if (null != category)
    		category.addPreference(playlistPref);
	}
//-----------------------------------------------------------------------------
	void loadPlaylists(PreferenceScreen screen)
	{
		// The scan stops at the first missing or empty value and puts an empty row in that slot.
		// For example, with values stored for 1 and 2, rows 1 and 2 are filled and row 3 is empty.
		for (int i = 1; ; i++)
		{
    		String playlistValue = MainActivity.preferences.getString("pref_key_playlist_" + i, null);
    		if (TextUtils.isEmpty(playlistValue))
    		{
    			addPlaylist(i, null, screen);
    			break;
    		}
    		addPlaylist(i, playlistValue, screen);
		}
	}
//-----------------------------------------------------------------------------
}
