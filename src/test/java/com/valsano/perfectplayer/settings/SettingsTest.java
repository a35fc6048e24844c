/*
 * Drives SettingsActivity's fragment through its preference dialogs as a user would. open clicks
 * an entry in the list on screen, and the helpers fill edit fields, radio buttons and spinners
 * before pressing OK. Results are read from MainActivity.preferences, from EpgRepository, and from
 * which numbered slot preferences exist and how they are titled and ordered. Clearing a slot's URL
 * removes it and moves later slots up, and an EPG deletion completes later, so those tests wait on
 * the repository. setUp builds a fresh activity; the slot test calls it again to check the layout
 * rebuilt from stored values.
 */
package com.valsano.perfectplayer.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.TestSupport;
import com.valsano.perfectplayer.db.EpgRepository;
import com.valsano.perfectplayer.model.EpgInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

/** The settings screen driven through its dialogs: playlists, EPG sources, picked files, UDPXY. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Slot keys are these prefixes plus a number from 1, e.g. P + 1 is "pref_key_playlist_1".
	 */
	private static final String P = "pref_key_playlist_", E = "pref_key_epg_", U = "pref_key_udpxy_server";
	private Activity activity;
	private SettingsFragment fragment;
	
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The settings fragment sits in the activity's content container.
		fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}
	
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@SuppressWarnings("unchecked")
	private <T extends Preference> T pref(String key) {
		return (T) fragment.findPreference(key);
	}
	
	/** Clicks the preference in the list on screen and returns its dialog. */
	private AlertDialog open(String key) {
		// Idling first lets pending list changes reach the adapter. The matching row is found by
		// identity and clicked by its position, as a tap on screen would be.
		idle();
		PreferenceScreen screen = fragment.getPreferenceScreen();
		for(int i = 0;i < screen.getRootAdapter().getCount();i++)
			if(screen.getRootAdapter().getItem(i) == pref(key))
				screen.onItemClick(null, null, i, 0);
		idle();
		return (AlertDialog) ((DialogPreference) pref(key)).getDialog();
	}
	
	private static AlertDialog set(AlertDialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
		return d;
	}
	
	private static String text(AlertDialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}
	
	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
	
	private void playlist(int n, String url, boolean xspf, String name) {
		// An empty URL clears the slot, as the tests that pass "" rely on.
		AlertDialog d = set(open(P + n), R.id.etPlaylistUrl, url);
		((RadioButton) d.findViewById(xspf ? R.id.rbXSPF : R.id.rbM3U)).setChecked(true);
		ok(set(d, R.id.etName, name));
	}
	
	/**
	 * download is a spinner position one below the stored mode, and shift is a position 10 above
	 * the stored shift; e.g. 3 and 7 store mode 4 and shift -3. Choosing JTV stores format 2.
	 */
	private static AlertDialog epg(AlertDialog d, String url, boolean jtv, int download, int shift) {
		((RadioButton) d.findViewById(jtv ? R.id.rbJTV : R.id.rbXMLTV)).setChecked(true);
		((Spinner) d.findViewById(R.id.sDownloadCase)).setSelection(download);
		((Spinner) d.findViewById(R.id.sEPGShift)).setSelection(shift);
		return set(d, R.id.etEpgUrl, url);
	}
	
	private List<EpgInfo> shown() {
		List<EpgInfo> list = new ArrayList<EpgInfo>();
		// Walks E + 1, E + 2, and so on, stopping at a missing slot or one without info, such as
		// the empty trailing slot.
		for(EpgPreference p;(p = pref(E + (list.size() + 1))) != null && p.getInfo() != null;)
			list.add(p.getInfo());
		return list;
	}
	
	@Test
	public void playlistsAreStoredGetANewSlotAndMoveUpWhenOneIsCleared() {
		SharedPreferences prefs = MainActivity.preferences;
		playlist(1, "http://a", false, "A");
		assertEquals("http://a;m3u;A", prefs.getString(P + 1, null));
		assertEquals("A", pref(P + 1).getSummary());
		assertNotNull(pref(P + 2));
		playlist(2, "http://b", true, "");
		assertEquals("http://b", pref(P + 2).getSummary());
		playlist(2, "http://b", true, "B");
		prefs.edit().putBoolean("pref_key_playlist_checked_2", false).commit();
		playlist(1, "", false, "");
		assertEquals("http://b;xspf;B", prefs.getString(P + 1, null));
		assertEquals("B", pref(P + 1).getSummary());
		assertEquals("Playlist URL or file", pref(P + 2).getSummary());
		assertFalse(prefs.getBoolean("pref_key_playlist_checked_1", true));
		assertNull(this.<PlaylistPreference>pref(P + 2).getValue());
		assertFalse(prefs.contains(P + 2));
		assertNull(pref(P + 3));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
	
	@Test
	public void epgSourcesAddedEditedAndClearedMatchTheirRows() throws Exception {
		// Editing slot 1 with JTV, position 3 and position 7 gives format 2, mode 4 and shift -3.
		ok(epg(open(E + 1), "http://a", false, 0, 10));
		ok(epg(open(E + 2), "http://b", false, 0, 10));
		ok(epg(open(E + 1), "http://a2", true, 3, 7));
		EpgInfo a = this.<EpgPreference>pref(E + 1).getInfo();
		assertEquals(List.of("http://a2", 2, 4, -3), List.of(a.url, a.format, a.downloadMode, a.timeShift));
		assertEquals(EpgRepository.getEpgList(EpgRepository.ORDER_SLOT), shown());
		assertNotNull(pref(E + 3));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		
		ok(epg(open(E + 1), "", false, 0, 10));
		// The row is deleted after the dialog closes, so the test waits until only b is left
		// before comparing the slots.
		TestSupport.waitFor(() -> EpgRepository.getEpgList(EpgRepository.ORDER_SLOT).size() == 1);
		assertEquals("http://b", shown().get(0).url);
		assertEquals(EpgRepository.getEpgList(EpgRepository.ORDER_SLOT), shown());
		assertNull(pref(E + 3));
	}
	
	@Test
	public void aPickedFileLandsInTheOpenDialogsUrlField() {
		// Each dialog's folder button starts an ACTION_OPEN_DOCUMENT request. Feeding a content
		// Uri back as the result must fill the URL field of the dialog that is still open.
		int[] fields = {R.id.etPlaylistUrl, R.id.etEpgUrl};
		String[] keys = {P + 1, E + 1};
		for(int i = 0;i < keys.length;i++) {
			AlertDialog d = open(keys[i]);
			d.findViewById(R.id.ibFolder).performClick();
			IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
			Uri uri = Uri.parse("content://docs/file" + i);
			shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
			idle();
			assertEquals(uri.toString(), text(d, fields[i]));
			d.dismiss();
		}
	}
	
	@Test
	public void udpxyIsStoredAsAddressAndPortAndABadPortClearsIt() {
		// Address and port are stored joined by ":". A port of 99999, beyond the 65535 TCP range,
		// removes the key instead of storing it.
		ok(set(set(open(U), R.id.etAddress, "host"), R.id.etPort, "4022"));
		assertEquals("host:4022", MainActivity.preferences.getString(U, null));
		ok(set(open(U), R.id.etPort, "99999"));
		assertFalse(MainActivity.preferences.contains(U));
	}
	
	@Test
	public void playlistValuesSplitIntoUrlFormatAndName() {
		// Columns: stored value, whether XSPF is checked, the name field, and the display name. A
		// format other than xspf checks M3U, and a missing name shows the URL.
		String[][] cases = {{"http://a;xspf;A", "true", "A", "A"}, {"http://a", "false", "", "http://a"}, {"http://a;xspf;", "true", "", "http://a"}, {"http://a;other;B", "false", "B", "B"}};
		for(String[] c : cases) {
			this.<PlaylistPreference>pref(P + 1).setValue(c[0]);
			assertEquals(c[3], this.<PlaylistPreference>pref(P + 1).getDisplayName());
			AlertDialog d = open(P + 1);
			assertEquals("http://a", text(d, R.id.etPlaylistUrl));
			assertEquals(Boolean.parseBoolean(c[1]), ((RadioButton) d.findViewById(R.id.rbXSPF)).isChecked());
			assertEquals(c[2], text(d, R.id.etName));
			d.dismiss();
		}
	}
	
	@Test
	public void epgDownloadModeShiftAndFormatMapToTheDialogAndBack() {
		// Trace for mode 4: the stored shift of 10 shows at position 20 and format 1 leaves JTV
		// unchecked. Sending position 4 % 4 = 0 stores mode 1, position 10 - 10 = 0 stores shift
		// -10, and choosing JTV stores format 2. Every pass negates the shift and flips the format
		// through 3 - format.
		int[] shifts = {-10, -3, 0, 10};
		EpgPreference p = pref(E + 1);
		for(int mode = 1;mode <= 4;mode++) {
			EpgInfo info = new EpgInfo();
			info.url = "http://e";
			info.downloadMode = mode;
			info.timeShift = shifts[mode - 1];
			info.format = mode % 2 + 1;
			p.setInfo(info);
			AlertDialog d = open(E + 1);
			assertEquals(mode - 1, ((Spinner) d.findViewById(R.id.sDownloadCase)).getSelectedItemPosition());
			assertEquals(info.timeShift + 10, ((Spinner) d.findViewById(R.id.sEPGShift)).getSelectedItemPosition());
			assertEquals(info.format == 2, ((RadioButton) d.findViewById(R.id.rbJTV)).isChecked());
			ok(epg(d, "http://e", info.format == 1, mode % 4, 10 - info.timeShift));
			assertEquals(List.of(mode % 4 + 1, -info.timeShift, 3 - info.format), List.of(p.getInfo().downloadMode, p.getInfo().timeShift, p.getInfo().format));
		}
	}
	
	/** The general category holds just these, each ordered after the one before. */
	private void assertSlots(String... keysAndTitles) {
		// The group holds the UDPXY preference plus the given slots, and UDPXY is the one that the
		// first slot must follow.
		int n = keysAndTitles.length / 2;
		assertEquals(n + 1, this.<PreferenceGroup>pref("pref_key_general_category").getPreferenceCount());
		for(int i = 0;i < n;i++) {
			Preference slot = pref(keysAndTitles[2 * i]), before = i == 0 ? pref(U) : pref(keysAndTitles[2 * i - 2]);
			assertEquals(keysAndTitles[2 * i + 1], slot.getTitle().toString());
			assertTrue(slot.getKey(), before.getOrder() < slot.getOrder());
		}
	}
	
	@Test
	public void slotsAreNumberedOnceThereAreTwoAndFollowUdpxyPlaylistsEpg() throws Exception {
		// A lone playlist or EPG slot is untitled by number. Filling one of each adds an empty
		// second slot, so every slot gets a number, and the rebuilt screen shows the same.
		// Clearing both returns to single unnumbered slots once the EPG row is gone.
		assertSlots(P + 1, "Playlist", E + 1, "EPG");
		playlist(1, "http://a", false, "");
		ok(epg(open(E + 1), "http://e", false, 0, 10));
		assertSlots(P + 1, "Playlist 1", P + 2, "Playlist 2", E + 1, "EPG 1", E + 2, "EPG 2");
		setUp();
		assertSlots(P + 1, "Playlist 1", P + 2, "Playlist 2", E + 1, "EPG 1", E + 2, "EPG 2");
		playlist(1, "", false, "");
		ok(epg(open(E + 1), "", false, 0, 10));
		TestSupport.waitFor(() -> EpgRepository.getEpgList(EpgRepository.ORDER_SLOT).isEmpty());
		assertSlots(P + 1, "Playlist", E + 1, "EPG");
	}
}
