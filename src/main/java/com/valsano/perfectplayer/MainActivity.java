/*
 * Runs a TV player overlay: key presses from a remote go to onKeyDown, which routes them by the
 * menu currently in `open` to channel stepping, the PIN keypad, the channel menu, the options menu
 * or the VOD list. Channel lists come from ChannelStore and VOD pages from a VODPlugin. Both are
 * fetched on the single `loader` thread and handed back with runOnUiThread, so only the UI thread
 * touches the activity's fields. Menus are plain objects drawn by the inner Overlay view; show()
 * swaps which one takes keys, and every handled key ends in a redraw. Preferences hold the
 * parental PIN, VOD folder marks, panel choices and playlist selection.
 */
package com.valsano.perfectplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.data.Channel;
import com.valsano.perfectplayer.data.ChannelStore;
import com.valsano.perfectplayer.menu.BaseMenu;
import com.valsano.perfectplayer.menu.MenuEntry;
import com.valsano.perfectplayer.menu.items.MenuItem;
import com.valsano.perfectplayer.menu.items.OptionsItem;
import com.valsano.perfectplayer.osd.ChannelMenu;
import com.valsano.perfectplayer.osd.OptionsMenu;
import com.valsano.perfectplayer.osd.PinMenu;
import com.valsano.perfectplayer.plugin.VODPlugin;
import com.valsano.perfectplayer.settings.SettingsActivity;
import com.valsano.perfectplayer.vod.VodInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The player screen: an overlay that shows the channel menu, the PIN keypad, the main menu and
 * the VOD list, driven by the keys of a TV remote.
 */
public class MainActivity extends Activity {
	/**
	 * Set in onCreate to the latest created activity.
	 */
	public static MainActivity instance = null;
	
	/**
	 * Filled by init(); ChannelStore and EpgRepository read it, so init must run before either is
	 * used.
	 */
	public static Context appContext = null;
	
	public static Resources resources = null;
	
	/**
	 * The default SharedPreferences, which the settings screen writes.
	 */
	public static SharedPreferences preferences = null;
	
	/**
	 * Request code for the settings screen; onActivityResult reloads channels only for this code
	 * with RESULT_OK.
	 */
	private static final int REQUEST_SETTINGS = 1;
	
	/**
	 * Preference key of the parental PIN; it is absent until the first PIN is accepted in
	 * checkPin.
	 */
	private static final String PARENTAL_PIN = "pref_key_parental_pin";
	
	/**
	 * Preference key of a string set of VOD folder titles marked as favourites.
	 */
	private static final String VOD_FAVORITES = "pref_key_vod_favorites";
	
	/**
	 * How long the channel menu fades in, as ChannelMenu draws it.
	 */
	private static final long FADE_MS = 400;
	
	/**
	 * One worker thread, so channel loads and plugin calls run one at a time in the order they are
	 * submitted.
	 */
	private final ExecutorService loader = Executors.newSingleThreadExecutor();
	
	private Overlay overlay = null;
	
	private ChannelMenu channelMenu = null;
	
	private OptionsMenu optionsMenu = null;
	
	private PinMenu pinMenu = null;
	
	private BaseMenu vodMenu = null;
	
	/**
	 * The menu that takes the keys, null when none is open.
	 */
	private BaseMenu open = null;
	
	/**
	 * Time in milliseconds of the last show(), which onDraw uses to time the channel menu's fade.
	 */
	private long shownAt = 0;
	
	/**
	 * Replaced wholesale on the UI thread after each load, never edited in place.
	 */
	private ArrayList<Channel> channels = new ArrayList<Channel>();
	
	/**
	 * The channel being watched, matched against list entries by name and url.
	 */
	private Channel current = null;
	
	/**
	 * Whether the favourites list is shown instead of all channels.
	 */
	private boolean favorites = false;
	
	/**
	 * Set by channel menu actions 2 and 3 and passed to buildChannelMenu.
	 */
	private boolean showInfo = false;
	
	/**
	 * 1 list, 2 details, 3 table.
	 */
	private int panel = 1;
	
	/**
	 * The info panel: 1 EPG, 2 EPG list, 3 logos list.
	 */
	private int epg = 1;
	
	/**
	 * The plugin of the open VOD list, null when none is open; browse compares against it to drop
	 * stale results.
	 */
	private VODPlugin vod = null;
	
	/**
	 * The titles of the VOD pages opened from the top; a null title is a page of the top level.
	 */
	private final ArrayList<String> vodPath = new ArrayList<String>();
	
	/**
	 * The plugin's item index of each row of the VOD list.
	 */
	private int[] vodRows = new int[0];
	
	/**
	 * Whether the channel menu shows the titled menu of the VOD list.
	 */
	private boolean titled = false;
	
	/**
	 * Whether a plugin call runs; the VOD list takes no keys meanwhile.
	 */
	private boolean loading = false;
	
	/**
	 * When true, onDraw writes the selected VOD row's description under the list.
	 */
	private boolean vodInfo = false;
	
	/**
	 * When true, the top VOD page lists only marked folders.
	 */
	private boolean vodFavorites = false;
	
	/**
	 * 1 list, 2 table.
	 */
	private int vodPanel = 1;
	
	/**
	 * Sets the statics that do not need the activity.
	 */
	public static void init(Context context) {
		// The application context is kept so the statics do not hold on to an activity.
		appContext = context.getApplicationContext();
		resources = appContext.getResources();
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Statics must exist before the menus and ChannelStore read preferences.
		init(this);
		
		overlay = new Overlay(this);
		setContentView(overlay);
		
		channelMenu = new ChannelMenu(overlay, 0.05f, 0.07f, 0.4f, 0.86f);
		optionsMenu = new OptionsMenu(overlay, 0.3f, 0.2f, 0.4f, 0.6f);
		vodMenu = new BaseMenu(overlay, 0.05f, 0.05f, 0.55f, 0.72f);
		
		loadChannels();
	}
	
	@Override
	protected void onDestroy() {
		// Interrupts a running load or plugin call and drops queued ones.
		loader.shutdownNow();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK)
			loadChannels();
	}
	
	/**
	 * Loads the channels of the selected playlists off the UI thread; the first becomes current.
	 */
	private void loadChannels() {
		// ChannelStore.load does network work, so it runs on the loader thread; only the swap of
		// the result happens on the UI thread.
		loader.execute(() -> {
			ChannelStore.load();
			runOnUiThread(() -> {
				channels = ChannelStore.getChannels();
				// Every reload resets the current channel to the first one, or null for an empty
				// list.
				current = channels.isEmpty() ? null : channels.get(0);
				overlay.invalidate();
			});
		});
	}
	
	private boolean showDpad() {
		// True when the device reports no d-pad navigation; passed to the menu builders.
		return getResources().getConfiguration().navigation != Configuration.NAVIGATION_DPAD;
	}
	
	private void show(BaseMenu menu) {
		// The VOD list is left visible when another menu opens over it, so onDraw keeps drawing it
		// underneath; closeVod hides it explicitly.
		if(open != null && open != vodMenu)
			open.setVisible(false);
		open = menu;
		if(menu != null)
			menu.setVisible(true);
		shownAt = System.currentTimeMillis();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no menu open, MENU opens the channel menu and up/down step channels. While the VOD
		// list waits on a plugin call, every key is swallowed. The PIN keypad has its own handler,
		// and any other menu gets list navigation.
		if(open == null) {
			switch(keyCode) {
				case KeyEvent.KEYCODE_MENU:
					showChannelMenu();
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_CHANNEL_UP:
					step(-1);
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_CHANNEL_DOWN:
					step(1);
					break;
				default:
					return super.onKeyDown(keyCode, event);
			}
		}
		else if(open == vodMenu && loading)
			return true;
		else if(open == pinMenu) {
			if(!onPinKey(keyCode))
				return super.onKeyDown(keyCode, event);
		}
		else {
			switch(keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					open.moveUp();
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					open.moveDown();
					break;
				case KeyEvent.KEYCODE_BACK:
					back();
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_NUMPAD_ENTER:
					act();
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// Asks the plugin for its next page; on success the page is pushed under the
					// current title.
					if(open == vodMenu)
						browse(vod::nextPage, true, vodTitle());
					break;
				case KeyEvent.KEYCODE_MENU:
					if(open == vodMenu)
						showTitledMenu();
					break;
				default:
					return super.onKeyDown(keyCode, event);
			}
		}
		// Only handled keys reach here; unhandled ones returned to super above, so BACK with
		// nothing open still reaches the activity's default handling.
		overlay.invalidate();
		return true;
	}
	
	private boolean onPinKey(int keyCode) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				pinMenu.setTopRowEnabled(false);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				pinMenu.setBottomRowEnabled(false);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				pinMenu.selectPrevious();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				pinMenu.selectNext();
				break;
			case KeyEvent.KEYCODE_DEL:
				pinMenu.deleteLastDigit();
				break;
			case KeyEvent.KEYCODE_BACK:
				show(null);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
				String pin = pinMenu.confirmPin();
				if(pin != null)
					checkPin(pin);
				break;
			default:
				// Digit keycodes are consecutive, so subtracting KEYCODE_0 gives the digit, e.g.
				// KEYCODE_7 gives 7. Returning false hands other keys to super.
				if(keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9)
					return false;
				pinMenu.appendDigit(keyCode - KeyEvent.KEYCODE_0);
		}
		return true;
	}
	
	/**
	 * Steps to the previous (-1) or next (1) channel of the list shown. A locked channel asks for
	 * the PIN first.
	 */
	private void step(int direction) {
		// The list being stepped through is all channels, or only favourites when that view is on.
		ArrayList<Channel> list = new ArrayList<Channel>();
		for(Channel c : channels)
			if(!favorites || c.isFavorite)
				list.add(c);
		if(list.isEmpty())
			return;
		
		// If current is not in the list, i stays at its start value. Stepping forward then lands
		// on index 0, and stepping back lands on the last entry, because (0 - 1 + n) % n is n - 1.
		int i = direction > 0 ? -1 : 0;
		for(int j = 0;j < list.size();j++)
			if(list.get(j).matches(current))
				i = j;
		
		// Adding size keeps the sum non-negative before the modulo. With 5 channels and current at
		// 4, forward gives (4 + 1 + 5) % 5 = 0, wrapping to the first.
		Channel next = list.get((i + direction + list.size()) % list.size());
		// The channel only becomes current after checkPin accepts the PIN in mode 2.
		if(next.isLocked)
			showPinMenu(2, next);
		else
			current = next;
	}
	
	private void showChannelMenu() {
		titled = false;
		channelMenu.buildChannelMenu(current, showDpad(), favorites, panel, epg, showInfo);
		show(channelMenu);
	}
	
	private void showTitledMenu() {
		titled = true;
		String title = vodTitle();
		channelMenu.buildTitledMenu(title, vodMarks().contains(title), showDpad(), vodFavorites, vodPanel, vodInfo);
		show(channelMenu);
	}
	
	private void showPinMenu(int mode, Channel target) {
		// A new keypad is made each time, so no digits carry over from an earlier entry.
		pinMenu = new PinMenu(overlay, 0.35f, 0.2f, 0.3f, 0.4f);
		pinMenu.setTarget(mode, target);
		show(pinMenu);
	}
	
	private void showOptions() {
		ArrayList<MenuEntry> items = new ArrayList<MenuEntry>();
		
		MenuItem mi = new MenuItem();
		mi.text = getString(R.string.osd_options_settings);
		mi.action = 1;
		items.add(mi);
		
		VodInfo info = vodSource();
		// The plugin entry appears only when a VOD url is configured; vodSource maps an empty
		// setting to null.
		if(info.url != null) {
			VODPlugin plugin = new VODPlugin(info);
			mi = new MenuItem();
			mi.icon = (Bitmap) plugin.getPluginIcon();
			mi.text = plugin.getPluginName();
			mi.action = 2;
			items.add(mi);
		}
		
		OptionsItem oi = new OptionsItem();
		oi.text = getString(R.string.osd_options_info_panel);
		oi.options = new String[] {
				getString(R.string.osd_media_list_menu_window_epg),
				getString(R.string.osd_media_list_menu_window_epg_list),
				getString(R.string.osd_media_list_menu_window_logos_list)
		};
		// epg is 1-based and the option index 0-based.
		oi.selectedIndex = epg - 1;
		oi.action = 3;
		items.add(oi);
		
		optionsMenu.setItems(items);
		show(optionsMenu);
	}
	
	private void back() {
		if(open == vodMenu) {
			if(vodPath.isEmpty())
				closeVod();
			else {
				vodPath.remove(vodPath.size() - 1);
				// The title is popped before the call and is not pushed back, since push is false.
				browse(vod::previousPage, false, null);
			}
		}
		else if(titled) {
			titled = false;
			show(vodMenu);
		}
		else
			show(null);
	}
	
	private void act() {
		if(open == channelMenu)
			actChannelMenu();
		else if(open == optionsMenu)
			actOptions();
		else if(open == vodMenu)
			actVod();
	}
	
	private void actChannelMenu() {
		int selected = channelMenu.getSelectedIndex();
		int action = channelMenu.getSelectedAction();
		
		switch(action) {
			case 1:
				// Action 1 closes any VOD list before opening the options.
				closeVod();
				showOptions();
				return;
			case 2:
			case 3:
				showInfo = action == 2;
				break;
			case 4:
				// The mark is stored by url, so after a reload every channel with that url gets
				// it.
				current.isFavorite = !current.isFavorite;
				ChannelStore.mark(ChannelStore.FAVORITES, current, current.isFavorite);
				break;
			case 5:
				showPinMenu(1, current);
				return;
			case 6:
				show(null);
				selectPlaylists();
				return;
			case 7:
			case 8:
				vodInfo = action == 7;
				break;
			case 9:
				// A copy of the stored set is edited and written back; removing a title that is
				// present unmarks it, otherwise the title is added.
				Set<String> marks = new HashSet<String>(vodMarks());
				if(!marks.remove(vodTitle()))
					marks.add(vodTitle());
				preferences.edit().putStringSet(VOD_FAVORITES, marks).apply();
				break;
			case 10:
				favorites = !favorites;
				break;
			case 11:
				vodFavorites = !vodFavorites;
				showVodPage();
				break;
			case 12:
			case 13:
				// Actions 12 and 13 sit on option rows, so the cast holds; the stored panel is the
				// new index plus one.
				OptionsItem oi = (OptionsItem) channelMenu.getSelectedEntry();
				oi.nextOption();
				if(action == 12)
					panel = oi.selectedIndex + 1;
				else
					vodPanel = oi.selectedIndex + 1;
				break;
			case 14:
				preferences.edit().putBoolean("pref_key_channels_list_adaptive_sorting", !preferences.getBoolean("pref_key_channels_list_adaptive_sorting", false)).apply();
				break;
			default:
				// Unknown actions leave the menu as it is, without a rebuild.
				return;
		}
		
		// Built again, so that the labels follow the new state.
		if(titled)
			showTitledMenu();
		else
			showChannelMenu();
		// The rebuild may reset the selection, so the acted-on row is restored; an index outside
		// the new rows is ignored.
		channelMenu.setSelectedIndex(selected);
	}
	
	private void actOptions() {
		MenuItem mi = (MenuItem) optionsMenu.getSelectedEntry();
		
		if(mi.action == 1) {
			show(null);
			startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
		}
		else if(mi.action == 2) {
			vod = new VODPlugin(vodSource());
			vodPath.clear();
			vodMenu.setItems(new ArrayList<MenuEntry>());
			show(vodMenu);
			// A fresh plugin starts with an empty path and list; refresh fills the top page.
			browse(vod::refresh, false, null);
		}
		else {
			optionsMenu.refreshSelected();
			// The options row cycles through its values and epg keeps the new index, 1-based.
			epg = ((OptionsItem) mi).selectedIndex + 1;
		}
	}
	
	/**
	 * Checks a PIN against the stored parental PIN; while none is stored, the first non-empty PIN
	 * becomes it. A right PIN flips the target's lock (mode 1) or makes it current (mode 2).
	 */
	private void checkPin(String pin) {
		String stored = preferences.getString(PARENTAL_PIN, null);
		// The keypad closes whether or not the PIN is right. pinMenu keeps its target, so the loop
		// below can still read it.
		show(null);
		// For example, stored "1234" and pin "1234" passes, while "12" returns. With nothing
		// stored, "5678" is saved and the action goes ahead.
		if(pin.isEmpty() || (stored != null && !stored.equals(pin)))
			return;
		if(stored == null)
			preferences.edit().putString(PARENTAL_PIN, pin).apply();
		
		for(Channel c : channels) {
			if(!pinMenu.matchesTarget(c))
				continue;
			if(pinMenu.getMode() == 1) {
				c.isLocked = !c.isLocked;
				ChannelStore.mark(ChannelStore.LOCKED, c, c.isLocked);
			}
			else
				current = c;
			// Only the first channel the target matches is changed.
			break;
		}
	}
	
	private void selectPlaylists() {
		String[] names = ChannelStore.getPlaylistNames();
		boolean[] checked = new boolean[names.length];
		for(int i = 0;i < names.length;i++)
			checked[i] = preferences.getBoolean("pref_key_playlist_checked_" + (i + 1), true);
		
		new AlertDialog.Builder(this)
				.setTitle(R.string.osd_media_list_menu_window_select_playlists)
				.setMultiChoiceItems(names, checked, (dialog, which, on) -> checked[which] = on)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					SharedPreferences.Editor editor = preferences.edit();
					for(int i = 0;i < checked.length;i++)
						editor.putBoolean("pref_key_playlist_checked_" + (i + 1), checked[i]);
					editor.apply();
					// Every slot's flag is written, then the channel list is reloaded.
					loadChannels();
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
	
	/**
	 * The VOD source of the settings; an empty setting is null.
	 */
	private static VodInfo vodSource() {
		VodInfo info = new VodInfo();
		info.url = setting("pref_key_vod_url");
		// The type is kept as a string preference and parsed here; it defaults to 1.
		info.type = Integer.parseInt(preferences.getString("pref_key_vod_type", "1"));
		info.user = setting("pref_key_vod_user");
		info.password = setting("pref_key_vod_password");
		info.key = setting("pref_key_vod_key");
		info.urlTemplate = setting("pref_key_vod_url_template");
		info.descriptionTemplate = setting("pref_key_vod_description_template");
		return info;
	}
	
	private static String setting(String key) {
		String value = preferences.getString(key, null);
		return TextUtils.isEmpty(value) ? null : value;
	}
	
	private static Set<String> vodMarks() {
		// Gives an empty set when no marks are stored.
		return preferences.getStringSet(VOD_FAVORITES, new HashSet<String>());
	}
	
	/**
	 * @return the open folder's name, null at the top
	 */
	private String vodTitle() {
		return vodPath.isEmpty() ? null : vodPath.get(vodPath.size() - 1);
	}
	
	private void closeVod() {
		// Clearing vod makes a pending browse result drop itself and stops onDraw from drawing the
		// list.
		vod = null;
		vodMenu.setVisible(false);
		show(null);
	}
	
	/**
	 * Runs a plugin call off the UI thread, then lists the page. A call that succeeds with push
	 * set opens a page titled title.
	 */
	private void browse(BooleanSupplier call, boolean push, String title) {
		// The plugin is captured now, so a result that arrives after the list was closed or
		// replaced is ignored.
		VODPlugin plugin = vod;
		loading = true;
		loader.execute(() -> {
			// Runs on the loader thread; the boolean reports whether the plugin call succeeded.
			boolean done = call.getAsBoolean();
			runOnUiThread(() -> {
				loading = false;
				if(plugin != vod)
					return;
				// A failed call still refreshes the list but opens no new title.
				if(done && push)
					vodPath.add(title);
				showVodPage();
			});
		});
	}
	
	/**
	 * Lists the plugin's page: folders with the folder icon, streams without. With favourites
	 * shown, the top lists only the marked folders.
	 */
	private void showVodPage() {
		String[] names = vod.getNames();
		int[] types = vod.getTypes();
		Set<String> marks = vodMarks();
		// Type 2 marks a folder: it gets this icon and the primary style, while other types are
		// streams.
		Bitmap folder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_folder2);
		
		ArrayList<MenuEntry> items = new ArrayList<MenuEntry>();
		// Sized for every name, but only the first items.size() slots are used. For example, with
		// names 0, 1 and 2 and name 1 filtered out, row 0 maps to 0 and row 1 maps to 2.
		vodRows = new int[names == null ? 0 : names.length];
		for(int i = 0;names != null && types != null && i < names.length;i++) {
			// The favourites filter applies only at the top, where vodTitle() is null; inside a
			// folder every entry is listed.
			if(vodFavorites && vodTitle() == null && !(types[i] == 2 && marks.contains(names[i])))
				continue;
			MenuItem mi = new MenuItem();
			mi.text = names[i];
			mi.icon = types[i] == 2 ? folder : null;
			mi.style = types[i] == 2 ? MenuStyle.primary : MenuStyle.secondary;
			vodRows[items.size()] = i;
			items.add(mi);
		}
		
		MenuItem header = new MenuItem();
		// At the top the header shows the plugin's name, otherwise the open folder's title.
		header.text = vodTitle() == null ? vod.getPluginName() : vodTitle();
		header.backgroundStyle = MenuStyle.header;
		header.alignment = 1;
		header.setMarquee(true, 2000, 2000);
		vodMenu.setHeader(header);
		vodMenu.setItems(items);
		overlay.invalidate();
	}
	
	/**
	 * OK on a folder opens it; OK on a stream hands its URL to a video player.
	 */
	private void actVod() {
		int row = vodMenu.getSelectedIndex();
		// The row is -1 when the list is empty.
		if(row < 0)
			return;
		// Turns the list row into the plugin's own item index, which differs when favourites hid
		// some items.
		int i = vodRows[row];
		
		if(vod.getTypes()[i] == 2)
			browse(() -> vod.selectItem(i), true, vod.getNames()[i]);
		else if(vod.getURLs() != null && vod.getURLs()[i] != null) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vod.getURLs()[i])));
			}
			catch(ActivityNotFoundException e) {
				// With no app able to play the URL, the failure is only logged.
				Log.e("MainActivity", "No player for " + vod.getURLs()[i], e);
			}
		}
	}
	
	/**
	 * The view that shows the open menu, black behind it.
	 */
	private class Overlay extends View implements OverlayHost {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		Overlay(Context context) {
			super(context);
			// Lets the view take focus.
			setFocusable(true);
		}
		
		@Override
		public void requestRedraw() {
			// Menus call this through MenuEntry.invalidate to redraw on the next frame.
			postInvalidateOnAnimation();
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.BLACK);
			
			// Keeps the VOD list drawn under whatever menu is open over it.
			if(vod != null && open != vodMenu)
				vodMenu.draw(canvas);
			if(open != null)
				open.draw(canvas);
			
			// The selected row's description, under the VOD list.
			int row = vodMenu.getSelectedIndex();
			// No description is drawn while a plugin call is running.
			String description = vod != null && vodInfo && !loading && row >= 0 ? vod.getDescription(vodRows[row]) : null;
			if(description != null) {
				paint.setColor(Color.WHITE);
				paint.setTextSize(getHeight() / 28f);
				canvas.drawText(description, getWidth() * 0.05f, getHeight() * 0.85f, paint);
			}
			
			// Redraws while the channel menu fades in.
			if(open == channelMenu && System.currentTimeMillis() - shownAt < FADE_MS)
				postInvalidateOnAnimation();
		}
	}
}
