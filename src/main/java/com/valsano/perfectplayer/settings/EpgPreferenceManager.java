/*
 * Builds and maintains the EPG rows in the general category of a settings screen. Rows use the
 * keys "pref_key_epg_N" with N counting from 1 and sit directly after the playlist rows. On
 * construction, the stored EPG list is read once in slot order. loadEntries turns each stored
 * entry into a row and adds one empty row at the end. addEntry and removeEntry insert or drop a
 * row and shift the order of the preferences after it, so that slot numbers, keys and titles stay
 * contiguous. Changes reach the host through notifyHost.
 */
package com.valsano.perfectplayer.settings;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.db.EpgRepository;
import com.valsano.perfectplayer.model.EpgInfo;
import com.valsano.perfectplayer.util.DeviceUtils;

import java.util.ArrayList;

//-----------------------------------------------------------------------------
public class EpgPreferenceManager
{
//-----------------------------------------------------------------------------
	PreferenceHost host = null;
	private boolean readOnly = false;
	private PreferenceScreen screen = null;
	private ArrayList<EpgInfo> entries = null;
//-----------------------------------------------------------------------------
	EpgPreferenceManager(PreferenceHost host, PreferenceScreen screen, boolean readOnly)
	{
		this.host = host;
		this.screen = screen;
		this.readOnly = readOnly;
		// The list is read once here; later edits go to the repository and the rows, not to this
		// list.
		entries = EpgRepository.getEpgList(EpgRepository.ORDER_SLOT);
	}
//-----------------------------------------------------------------------------
	// Position in the category where the EPG entries start, after the playlist entries
	private int nextIndex()
	{
		// Starts at 2 and counts up while "pref_key_playlist_" + ndx exists. With playlists 1 to
		// 3, the loop stops at 4, which matches the playlist manager's order of slot N - 1 + 1. In
		// lite mode it returns 3, because that manager then uses an offset of 0.
		int ndx = 1;
		do
			ndx++;
		while (null != screen.findPreference("pref_key_playlist_" + ndx));
		
		return ndx - (DeviceUtils.isLiteMode() ? 1 : 0);
	}
//-----------------------------------------------------------------------------
	void loadEntries()
	{
		for (EpgInfo entry: entries)
			addEntry(entry.index, entry);
		// The empty row is numbered one past the stored count and lets the user add a new source.
		addEntry(entries.size() + 1, null);
	}
//-----------------------------------------------------------------------------
	void removeEntry(int id, long deleteId)
	{
		// Each pass copies the next slot's info into the current row, lowers that info's index by
		// one and saves it. The loop ends at the last row, which is then removed. For example,
		// removing slot 1 of rows 1 to 3 moves info 2 into row 1 and the empty info 3 into row 2,
		// then drops row 3.
		int extIndex = nextIndex();
		Preference lastPref;
		do
		{
			lastPref = screen.findPreference("pref_key_epg_" + id);
			Preference nextPref = screen.findPreference("pref_key_epg_" + (id + 1));
			
			if (null == lastPref || null == nextPref)
				break;
			
			EpgInfo epgInfo = ((EpgPreference) nextPref).getInfo();
			if (null != epgInfo)
			{
				epgInfo.index--;
				epgInfo.indexText = Integer.toString(epgInfo.index);
				EpgRepository.updateEpg(epgInfo);
			}
			((EpgPreference) lastPref).setInfo(epgInfo);
			
			id++;
		}
		while (true);
		
		if (null != lastPref)
		{
			PreferenceGroup category = (PreferenceGroup) screen.findPreference("pref_key_general_category");
			category.removePreference(lastPref);
			// Preferences from the removed row's position onward move one place earlier.
			for (int i = id - 1 + extIndex; i < category.getPreferenceCount(); i++)
			{
				Preference pref = category.getPreference(i);
				pref.setOrder(pref.getOrder() - 1);
			}
			
			// If id is 2 here, only slot 1 remains, so its title loses the number.
			if (id == 2)
			{
				Preference spref = screen.findPreference("pref_key_epg_1");
				if (null != spref)
					spref.setTitle(MainActivity.resources.getString(R.string.pref_general_title_epg));
			}
		}
		
		// The record is deleted in the background after the rows have been rearranged.
		new EpgDeleteTask(this, deleteId).execute();
	}
//-----------------------------------------------------------------------------
	void addEntry(int id, EpgInfo epgInfo)
	{
		// When a second slot appears, slot 1 gets the suffix " 1" so the titles read "… 1", "… 2".
		if (id == 2)
		{
			Preference spref = screen.findPreference("pref_key_epg_1");
			if (null != spref)
				spref.setTitle(MainActivity.resources.getString(R.string.pref_general_title_epg) + " 1");
		}
		
		int extIndex = nextIndex();
		EpgPreference epgPref = new EpgPreference(screen.getContext());
		epgPref.setManager(this);
		epgPref.setTitle(MainActivity.resources.getString(R.string.pref_general_title_epg) + (id == 1 ? "" : (" " + id)));
		epgPref.setInfo(epgInfo);
		epgPref.setKey("pref_key_epg_" + id);
    	// For example, if extIndex is 4, slot 2 gets order 5.
    	epgPref.setOrder(id - 1 + extIndex);
    	epgPref.setFolderListener(new EpgFolderClickListener(this, epgPref));
    	
    	PreferenceGroup category = (PreferenceGroup) screen.findPreference("pref_key_general_category");
    	// Preferences at the new row's position and after move one place later to make room.
    	for (int i = extIndex + (id - 1); category != null && i < category.getPreferenceCount(); i++)
    	{
    		Preference pref = category.getPreference(i);
    		pref.setOrder(pref.getOrder() + 1);
    	}
    	
    	// Read-only screens still show the row but disabled.
    	if (readOnly)
    		epgPref.setEnabled(false);
    	
    	if (null != category)
    		category.addPreference(epgPref);
	}
//-----------------------------------------------------------------------------
	void notifyHost()
	{
		host.onEpgChanged();
	}
//-----------------------------------------------------------------------------
}
