/*
 * Drives the VOD browser with key presses on a MainActivity built by Robolectric, against pages
 * that a local HTTP server reads from a per-test map. Each test fills the map before opening the
 * list. The tests pair type 1 with XML pages, type 2 with JSON and type 3 with M3U. Rows and menus
 * are read from private fields by reflection, and played items are read from the activity
 * Robolectric records as started. The last tests call VODPlugin directly on temporary files, with
 * no UI.
 */
package com.valsano.perfectplayer.plugin;

import static android.view.KeyEvent.*;
import static com.valsano.perfectplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.menu.BaseMenu;
import com.valsano.perfectplayer.menu.MenuEntry;
import com.valsano.perfectplayer.menu.items.MenuItem;
import com.valsano.perfectplayer.vod.VodInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The VOD list reached from the main menu, and the VODPlugin rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {
	/**
	 * The same map is handed to serve in setUp and looked up on every request, so pages put here
	 * later in a test are still served.
	 */
	private final Map<String, String> pages = new HashMap<String, String>();
	
	private String base;
	
	@Before
	public void setUp() throws Exception {
		MainActivity.init(RuntimeEnvironment.getApplication());
		base = serve(pages);
	}
	
	/** Sets the VOD source, opens MainActivity and its VOD list; waits for the first rows. */
	private MainActivity openVod(String type, String path) throws Exception {
		// The URL template's UUU, PPP, III and EEE are filled in by the plugin. The "$" in the
		// password shows that it is inserted as literal text, as the JSON test's expected URL
		// requires.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_key_vod_url", base + path).putString("pref_key_vod_type", type)
				.putString("pref_key_vod_user", "u").putString("pref_key_vod_password", "p$")
				.putString("pref_key_vod_url_template", "http://s/UUU/PPP/III.EEE").commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This key sequence moves from the main menu to the VOD list and opens it.
		press(a, KEYCODE_MENU, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		// The rows arrive from a load off the UI thread, so the main looper is idled until the
		// list is non-empty.
		waitFor(() -> !rows(a).isEmpty());
		return a;
	}
	
	/** The VOD list's rows as text, a folder marked with a trailing "/". */
	private static List<String> rows(MainActivity a) {
		List<String> out = new ArrayList<String>();
		// vodMenu and its items are private fields. An entry with an icon is a folder, so it gets
		// the "/".
		ArrayList<MenuEntry> items = get(get(a, "vodMenu"), "items");
		for(MenuEntry e : items)
			out.add(((MenuItem) e).text + (((MenuItem) e).icon != null ? "/" : ""));
		return out;
	}
	
	private static String started(MainActivity a) {
		// The data string of the next started activity is the URL handed to the player.
		return shadowOf(a).getNextStartedActivity().getDataString();
	}
	
	/**
	 * refresh must return true, or the listing checks that follow would test nothing.
	 */
	private static VODPlugin plugin(int type, String text) throws Exception {
		VodInfo info = new VodInfo();
		info.type = type;
		info.url = file(text);
		info.user = "u";
		info.password = "p";
		info.urlTemplate = "III";
		VODPlugin vod = new VODPlugin(info);
		assertTrue(vod.refresh());
		return vod;
	}
	
	@Test
	public void xmlPageListsVideosAndFoldersAndNextPageGoesOn() throws Exception {
		// The NextPage element is not a row; DPAD_RIGHT follows it and replaces the list with the
		// second page's single video.
		pages.put("/1", "<Items><Folder name=\"F\">" + base + "/f</Folder><Video name=\"V\" description=\"d\">http://v/1</Video><NextPage>" + base + "/2</NextPage></Items>");
		pages.put("/2", "<Items><Video name=\"W\">http://v/2</Video></Items>");
		MainActivity a = openVod("1", "/1");
		assertEquals(List.of("F/", "V"), rows(a));
		press(a, KEYCODE_DPAD_RIGHT);
		waitFor(() -> rows(a).equals(List.of("W")));
	}
	
	@Test
	public void jsonFillsTheUrlTemplateAndListsFoldersOnceInOrder() throws Exception {
		// Trace: keys 7 and 9 are in category Z and key 8 in Y. The folders come out once each,
		// sorted as Y then Z, not in page order. Z holds A (num 2) before C (num 3). Playing A
		// fills the template as u, p$, key 7 and extension mp4.
		pages.put("/p$", "{\"available_channels\":{"
				+ "\"7\":{\"name\":\"A\",\"live\":0,\"category_name\":\"Z\",\"num\":\"2\",\"container_extension\":\"mp4\"},"
				+ "\"9\":{\"name\":\"C\",\"live\":0,\"category_name\":\"Z\",\"num\":\"3\"},"
				+ "\"8\":{\"name\":\"B\",\"live\":0,\"category_name\":\"Y\",\"num\":\"1\"}}}");
		// The path "/PPP" only reaches the "/p$" page if PPP in the VOD URL is replaced by the
		// password.
		MainActivity a = openVod("2", "/PPP");
		assertEquals(List.of("Y/", "Z/"), rows(a));
		press(a, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		waitFor(() -> rows(a).equals(List.of("A", "C")));
		press(a, KEYCODE_DPAD_CENTER);
		assertEquals("http://s/u/p$/7.mp4", started(a));
	}
	
	@Test
	public void m3uGroupsAreFoldersAndStreamsPlayAndBackReturns() throws Exception {
		// Groups are listed in first-seen order, News before Kids, unlike the sorted JSON folders.
		// N2 joins News even though a Kids stream lies between N1 and N2.
		pages.put("/m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",N1\nhttp://c/n1\n#EXTINF:-1 group-title=\"Kids\",K1\nhttp://c/k1\n#EXTINF:-1 group-title=\"News\",N2\nhttp://c/n2\n");
		MainActivity a = openVod("3", "/m3u");
		assertEquals(List.of("News/", "Kids/"), rows(a));
		press(a, KEYCODE_DPAD_CENTER);
		waitFor(() -> rows(a).equals(List.of("N1", "N2")));
		press(a, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertEquals("http://c/n2", started(a));
		// BACK from inside a folder reloads the folder list.
		press(a, KEYCODE_BACK);
		waitFor(() -> rows(a).equals(List.of("News/", "Kids/")));
	}
	
	/** OK on the entry of the open titled menu whose text starts with prefix. */
	private static void choose(MainActivity a, String prefix) {
		// channelMenu is the private field holding the menu that MENU opens. The loop starts at
		// the top and moves down until an entry's text starts with the prefix.
		BaseMenu menu = get(a, "channelMenu");
		menu.moveToTop();
		while(!((MenuItem) menu.getSelectedEntry()).text.startsWith(prefix))
			menu.moveDown();
		press(a, KEYCODE_DPAD_CENTER);
	}
	
	@Test
	public void titledMenuMarksTheOpenFolderAndListsFavoritesAtTheTop() throws Exception {
		// Inside News, MENU opens a menu titled with the open folder. Adding it to favorites turns
		// the entry into "Remove from favorites". Two BACKs return to the two folders, and showing
		// favorites then lists only News.
		pages.put("/m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",N1\nhttp://c/n1\n#EXTINF:-1 group-title=\"Kids\",K1\nhttp://c/k1\n");
		MainActivity a = openVod("3", "/m3u");
		press(a, KEYCODE_DPAD_CENTER);
		waitFor(() -> rows(a).equals(List.of("N1")));
		press(a, KEYCODE_MENU);
		assertEquals("News", ((MenuItem) get(get(a, "channelMenu"), "header")).text);
		choose(a, "Add to favorites");
		assertEquals("Remove from favorites", ((MenuItem) ((BaseMenu) get(a, "channelMenu")).getSelectedEntry()).text);
		press(a, KEYCODE_BACK, KEYCODE_BACK);
		waitFor(() -> rows(a).size() == 2);
		press(a, KEYCODE_MENU);
		choose(a, "Show favorites");
		assertEquals(List.of("News/"), rows(a));
	}
	
	@Test
	public void failedLoadShowsAnEmptyList() throws Exception {
		// Only the URL is set, to a path missing from the map, so the load gets a 404. The test
		// waits on the private loading flag instead of on rows, since no rows ever come.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_key_vod_url", base + "/none").commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		press(a, KEYCODE_MENU, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		waitFor(() -> !(boolean) get(a, "loading"));
		assertTrue(((BaseMenu) get(a, "vodMenu")).isVisible());
		assertEquals(List.of(), rows(a));
	}
	
	@Test
	public void jsonListsOnlyVodEntriesFoldersFirstThenByNumAndName() throws Exception {
		// Trace: OnAir has live 1 and is left out. X lies inside the Cat folder, which comes first
		// as type 2 with its name as its URL. Videos follow by num; Bee and Early tie at num 2 and
		// are ordered by name, then Late (num 5). A video's URL is its key.
		VODPlugin vod = plugin(2, "{\"available_channels\":{"
				+ "\"1\":{\"name\":\"Late\",\"live\":0,\"num\":\"5\"},"
				+ "\"2\":{\"name\":\"OnAir\",\"live\":1,\"num\":\"0\"},"
				+ "\"3\":{\"name\":\"Early\",\"live\":0,\"num\":\"2\"},"
				+ "\"4\":{\"name\":\"Bee\",\"live\":0,\"num\":\"2\"},"
				+ "\"5\":{\"name\":\"X\",\"live\":0,\"num\":\"9\",\"category_name\":\"Cat\"}}}");
		assertEquals(List.of("Cat", "Bee", "Early", "Late"), Arrays.asList(vod.getNames()));
		assertArrayEquals(new int[] {2, 1, 1, 1}, vod.getTypes());
		assertEquals(List.of("Cat", "4", "3", "1"), Arrays.asList(vod.getURLs()));
	}
	
	@Test
	public void m3uStreamsWithoutGroupComeAfterTheFolders() throws Exception {
		// Loose comes first in the file but is listed after the A and B folders, and keeps its
		// stream URL.
		VODPlugin vod = plugin(3, "#EXTM3U\n#EXTINF:-1,Loose\nhttp://c/l\n#EXTINF:-1 group-title=\"A\",A1\nhttp://c/a\n#EXTINF:-1 group-title=\"B\",B1\nhttp://c/b\n");
		assertEquals(List.of("A", "B", "Loose"), Arrays.asList(vod.getNames()));
		assertArrayEquals(new int[] {2, 2, 1}, vod.getTypes());
		assertEquals("http://c/l", vod.getURLs()[2]);
	}
	
	@Test
	public void nextPageToAnEmptyPageStaysOnTheFirstWithoutHistory() throws Exception {
		// The next page parses to no items, so nextPage fails and the first page stays.
		// previousPage also fails, because no page was left behind.
		VODPlugin vod = plugin(1, "<Items><Video name=\"V\">http://v/1</Video><NextPage>" + file("<Items/>") + "</NextPage></Items>");
		assertFalse(vod.nextPage());
		assertEquals(List.of("V"), Arrays.asList(vod.getNames()));
		assertFalse(vod.previousPage());
	}
}
