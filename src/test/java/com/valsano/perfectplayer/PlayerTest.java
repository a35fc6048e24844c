/*
 * Drives MainActivity under Robolectric with key presses and checks the menus it opens. Each test
 * stores its playlist texts through TestSupport.file as pref_key_playlist_1 onward before the
 * activity starts. It then reads private state, such as the current channel and the open menu,
 * through TestSupport.get, and waits for loads with waitFor. The later tests build ChannelMenu,
 * PinMenu, BaseMenu and ItemGroup on their own to check entry counts, the keypad, scrolling and
 * column bounds.
 */
package com.valsano.perfectplayer;

import static android.view.KeyEvent.*;
import static com.valsano.perfectplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;

import com.valsano.perfectplayer.data.Channel;
import com.valsano.perfectplayer.menu.BaseMenu;
import com.valsano.perfectplayer.menu.MenuEntry;
import com.valsano.perfectplayer.menu.items.ItemGroup;
import com.valsano.perfectplayer.menu.items.MenuItem;
import com.valsano.perfectplayer.osd.ChannelMenu;
import com.valsano.perfectplayer.osd.PinMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The player screen: the channel menu, the PIN keypad and the main menu, driven by keys. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Three channels in this order; the tests that move up and down depend on One, Two, Three.
	 */
	private static final String THREE = "#EXTM3U\n#EXTINF:-1,One\nhttp://x/1\n#EXTINF:-1,Two\nhttp://x/2\n#EXTINF:-1,Three\nhttp://x/3\n";
	
	private MainActivity activity;
	
	private void start(String... playlists) throws Exception {
		for(int i = 0;i < playlists.length;i++)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_key_playlist_" + (i + 1), file(playlists[i]) + ";m3u;").commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits only when a playlist was given; tests without one need the activity, not a loaded
		// channel.
		if(playlists.length > 0)
			waitFor(() -> current() != null);
	}
	
	private Channel current() {
		return get(activity, "current");
	}
	
	private BaseMenu open() {
		return get(activity, "open");
	}
	
	private static String text(MenuEntry entry) {
		return ((MenuItem) entry).text;
	}
	
	/** Moves the open menu down to the entry whose text starts with prefix, then presses OK. */
	private void choose(String prefix) {
		open().moveToTop();
		// Stops after 20 presses, so a missing entry fails the assertion below instead of looping.
		for(int i = 0;i < 20 && !text(open().getSelectedEntry()).startsWith(prefix);i++)
			press(activity, KEYCODE_DPAD_DOWN);
		assertTrue(prefix, text(open().getSelectedEntry()).startsWith(prefix));
		press(activity, KEYCODE_DPAD_CENTER);
	}
	
	/** Types a PIN on the keypad, then moves to its OK key and presses it. */
	private void enterPin(int... digits) {
		for(int d : digits)
			press(activity, KEYCODE_0 + d);
		// Two rows down and one column right are expected to land on the keypad's OK key.
		press(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
	}
	
	@Test
	public void menuShowsTheChannelMenuHeadedByTheChannel() throws Exception {
		start(THREE);
		press(activity, KEYCODE_MENU);
		ChannelMenu menu = get(activity, "channelMenu");
		assertSame(menu, open());
		assertEquals("One", text(get(menu, "header")));
		// draw returns the first and last drawn index; on a 960x540 canvas every entry is expected
		// to fit, so the range is 0 to size - 1.
		int[] drawn = menu.draw(new Canvas(Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)));
		assertArrayEquals(new int[] {0, ((ArrayList<?>) get(menu, "items")).size() - 1}, drawn);
		press(activity, KEYCODE_BACK);
		assertNull(open());
	}
	
	@Test
	public void favoriteFlipsAndTheMenuFollows() throws Exception {
		start(THREE);
		press(activity, KEYCODE_MENU);
		choose("Add to favorites");
		assertTrue(current().isFavorite);
		// The flag flips, and the same position now reads the opposite action.
		assertEquals("Remove from favorites", text(open().getSelectedEntry()));
	}
	
	@Test
	public void lockedChannelAsksForThePinAndRefusesAWrongOne() throws Exception {
		start(THREE);
		press(activity, KEYCODE_MENU);
		choose("Lock channel");
		assertTrue(open() instanceof PinMenu);
		enterPin(1, 2, 3, 4);
		assertNull(open());
		assertTrue(current().isLocked);
		
		// DOWN switches to Two. UP back toward the locked One asks for the PIN first, so Two stays
		// current while the keypad is open, and a wrong PIN keeps it there.
		press(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_UP);
		assertEquals("Two", current().name);
		assertTrue(open() instanceof PinMenu);
		enterPin(9, 9, 9, 9);
		assertNull(open());
		assertEquals("Two", current().name);
		
		// With the right PIN the switch to One goes through.
		press(activity, KEYCODE_DPAD_UP);
		enterPin(1, 2, 3, 4);
		assertEquals("One", current().name);
	}
	
	@Test
	public void mainMenuInfoPanelChangesTheEpgLabel() throws Exception {
		start(THREE);
		press(activity, KEYCODE_MENU);
		choose("Main menu");
		choose("Info panel");
		// Closes the main menu and reopens the channel menu. One step down, the label is expected
		// to follow the new info panel setting.
		press(activity, KEYCODE_BACK, KEYCODE_MENU);
		press(activity, KEYCODE_DPAD_DOWN);
		assertEquals("Show EPG list", text(open().getSelectedEntry()));
	}
	
	@Test
	public void uncheckingAPlaylistDropsItsChannels() throws Exception {
		start(THREE, "#EXTM3U\n#EXTINF:-1,Four\nhttp://x/4\n");
		// Both playlists must be loaded, 3 + 1 channels, before the selection dialog is used.
		waitFor(() -> ((ArrayList<?>) get(activity, "channels")).size() == 4);
		press(activity, KEYCODE_MENU);
		choose("Select playlists");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Unchecks the first playlist and confirms, so only Four should remain and become current.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((ArrayList<?>) get(activity, "channels")).size() == 1);
		assertEquals("Four", current().name);
	}
	
	@Test
	public void channelMenuCountEqualsItsEntries() throws Exception {
		start();
		ChannelMenu menu = new ChannelMenu(() -> {}, 0f, 0f, 1f, 1f);
		Channel group = new Channel();
		group.isGroup = true;
		Channel plain = new Channel();
		plain.name = "A";
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Every mix of 0 to 2 stored playlists, lite mode, channel kind, panel, EPG mode and d-pad
		// flag is tried. Each time, the count buildChannelMenu returns must equal the bottom index
		// plus one.
		for(int playlists = 0;playlists < 3;playlists++) {
			// Pass 0 writes no key, pass 1 writes pref_key_playlist_1, pass 2 adds
			// pref_key_playlist_2; keys stay for the later passes.
			if(playlists > 0)
				MainActivity.preferences.edit().putString("pref_key_playlist_" + playlists, "u;m3u;").commit();
			for(boolean lite : new boolean[] {false, true}) {
				// Switches the answer of isLowRamDevice, which DeviceUtils.isLiteMode reads.
				shadowOf(am).setIsLowRamDevice(lite);
				for(Channel c : new Channel[] {null, group, plain})
					for(int panel = 1;panel <= 3;panel++)
						for(int epg = 1;epg <= 3;epg++)
							for(boolean dpad : new boolean[] {false, true}) {
								int count = menu.buildChannelMenu(c, dpad, false, panel, epg, false);
								menu.moveToBottom();
								assertEquals(count, menu.getSelectedIndex() + 1);
							}
			}
		}
		// The titled menu is expected to have 3 entries without a title and 5 with title F and the
		// third flag set.
		assertEquals(3, menu.buildTitledMenu(null, false, false, false, 1, false));
		assertEquals(5, menu.buildTitledMenu("F", false, true, false, 1, false));
	}
	
	@Test
	public void pinKeypadMapsKeysToDigits() throws Exception {
		start();
		PinMenu pin = new PinMenu(() -> {}, 0f, 0f, 1f, 1f);
		assertNull(pin.confirmPin());
		pin.setTopRowEnabled(true);
		assertNull(pin.confirmPin());
		pin.selectPrevious();
		pin.setBottomRowEnabled(false);
		assertNull(pin.confirmPin());
		pin.setBottomRowEnabled(true);
		pin.selectNext();
		assertNull(pin.confirmPin());
		pin.appendDigit(9);
		pin.selectPrevious();
		assertNull(pin.confirmPin());
		pin.selectNext();
		pin.selectNext();
		assertEquals("524", pin.confirmPin());
		pin.selectPrevious();
		pin.selectPrevious();
		for(int i = 0;i < 4;i++)
			pin.confirmPin();
		pin.selectNext();
		pin.selectNext();
		// After the repeated confirmPin calls, the entry is expected to be empty and the header to
		// show only its prefix.
		assertEquals("", pin.confirmPin());
		assertEquals("PIN: ", text(get(pin, "header")));
	}
	
	@Test
	public void menuMovesStopAtTheEndsAndScrollToTheSelection() throws Exception {
		start();
		// At half the height of a 960x560 canvas, seven rows are expected to show at once, indices
		// 0 to 6.
		BaseMenu menu = new BaseMenu(() -> {}, 0f, 0f, 1f, 0.5f);
		ArrayList<MenuEntry> items = new ArrayList<MenuEntry>();
		for(int i = 0;i < 20;i++)
			items.add(new MenuItem());
		menu.setItems(items);
		menu.setVisible(true);
		Canvas canvas = new Canvas(Bitmap.createBitmap(960, 560, Bitmap.Config.ARGB_8888));
		menu.moveUp();
		// Moves stop at the ends: up from 0 stays at 0, and down from 19 stays at 19.
		assertEquals(0, menu.getSelectedIndex());
		assertArrayEquals(new int[] {0, 6}, menu.draw(canvas));
		menu.moveToBottom();
		menu.moveDown();
		assertEquals(19, menu.getSelectedIndex());
		assertArrayEquals(new int[] {13, 19}, menu.draw(canvas));
		menu.setSelectedIndex(10);
		menu.moveUp();
		// Moving from 10 up to 9 scrolls so that 9 becomes the first row shown, 9 to 15.
		assertArrayEquals(new int[] {9, 15}, menu.draw(canvas));
		menu.setVisible(false);
		// A hidden menu draws nothing and returns null.
		assertNull(menu.draw(canvas));
	}
	
	@Test
	public void itemGroupColumnsStayInTheRow() {
		ArrayList<MenuEntry> keys = new ArrayList<MenuEntry>();
		keys.add(new MenuItem());
		keys.add(new MenuItem());
		ItemGroup row = new ItemGroup(keys);
		// setSelectedColumn ignores columns outside the row, so the selection stays within 0 and
		// 1.
		row.selectPreviousColumn();
		assertEquals(0, row.getSelectedColumn());
		row.selectNextColumn();
		row.selectNextColumn();
		assertEquals(1, row.getSelectedColumn());
		row.setSelectedColumn(5);
		assertEquals(1, row.getSelectedColumn());
	}
}
