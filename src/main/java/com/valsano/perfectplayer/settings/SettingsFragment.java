package com.valsano.perfectplayer.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.util.DeviceUtils;

import java.util.function.Consumer;

//-----------------------------------------------------------------------------
/**
 * Shows res/xml/preferences.xml with the playlists and EPG sources that the managers add to
 * the general category.
 */
public class SettingsFragment
	extends PreferenceFragment
	implements PreferenceHost, Preference.OnPreferenceChangeListener
{
//-----------------------------------------------------------------------------
	private static final String PLAYLIST_KEY = "pref_key_playlist_";
	private static final int PICK_FILE = 1;
	private PlaylistPreferenceManager playlistManager = null;
	private EpgPreferenceManager epgManager = null;
	/**
	 * Where the picked file's URI goes.
	 */
	private Consumer<String> picked = null;
//-----------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		PreferenceScreen screen = getPreferenceScreen();
		
		// Lite mode has no UDPXY server, so the playlists come first.
		if (DeviceUtils.isLiteMode())
			((PreferenceGroup) findPreference("pref_key_general_category")).removePreference(findPreference("pref_key_udpxy_server"));
		
		playlistManager = new PlaylistPreferenceManager(this, false);
		playlistManager.loadPlaylists(screen);
		listenToPlaylists();
		epgManager = new EpgPreferenceManager(this, screen, false);
		epgManager.loadEntries();
	}
//-----------------------------------------------------------------------------
	private void listenToPlaylists()
	{
		Preference pref;
		for (int i = 1; null != (pref = findPreference(PLAYLIST_KEY + i)); i++)
			pref.setOnPreferenceChangeListener(this);
	}
//-----------------------------------------------------------------------------
	/**
	 * A playlist filled in the last slot adds the next slot. A cleared playlist is removed by the
	 * manager, which already moved the values, so the null is vetoed.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		int id = Integer.parseInt(preference.getKey().substring(PLAYLIST_KEY.length()));
		boolean last = null == findPreference(PLAYLIST_KEY + (id + 1));
		getActivity().setResult(Activity.RESULT_OK);
		
		if (null == newValue)
		{
			if (!last)
				playlistManager.removePlaylist(id, getPreferenceScreen());
			return false;
		}
		
		// The row shows the new playlist's display name, as the manager sets it on the other rows.
		((PlaylistPreference) preference).setValue((String) newValue);
		preference.setSummary(((PlaylistPreference) preference).getDisplayName());
		
		if (last)
		{
			playlistManager.addPlaylist(id + 1, null, getPreferenceScreen());
			listenToPlaylists();
		}
		return true;
	}
//-----------------------------------------------------------------------------
	@Override
	public void onEpgChanged()
	{
		getActivity().setResult(Activity.RESULT_OK);
	}
//-----------------------------------------------------------------------------
	/**
	 * Opens the system file picker; the picked file's URI is handed to target.
	 */
	void pickFile(Consumer<String> target)
	{
		picked = target;
		startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), PICK_FILE);
	}
//-----------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != PICK_FILE || resultCode != Activity.RESULT_OK || null == data || null == data.getData() || null == picked)
			return;
		
		// The player reads the file again at each start.
		try
		{
			getActivity().getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		catch (SecurityException e)
		{
			Log.w("SettingsFragment", "No lasting access to " + data.getData(), e);
		}
		picked.accept(data.getData().toString());
	}
//-----------------------------------------------------------------------------
}
