/*
 * Checks the data sources at the level of their public calls: an M3U parser fed from an in-memory
 * stream, the channel store reading playlist files named in preferences, a page downloader reading
 * from a local HTTP server and from a temporary file, and the EPG repository's add, update, delete
 * and list calls. setUp runs MainActivity.init before every test, and the store test then writes
 * its playlist slots through MainActivity.preferences.
 */
package com.valsano.perfectplayer.playlist;

import static org.junit.Assert.*;

import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.TestSupport;
import com.valsano.perfectplayer.data.Channel;
import com.valsano.perfectplayer.data.ChannelStore;
import com.valsano.perfectplayer.db.EpgRepository;
import com.valsano.perfectplayer.model.EpgInfo;
import com.valsano.perfectplayer.plugin.PageDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The sources the jobs rest on: M3U text, pages over HTTP and files, EPG rows in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {
	@Before
	public void setUp() {
		// Runs before every test, so MainActivity.preferences is ready for the store test.
		MainActivity.init(RuntimeEnvironment.getApplication());
	}
	
	/**
	 * Encodes the text as UTF-8 and returns the parser's status, which the tests treat as 0 on
	 * success; the null and false arguments are passed as they stand.
	 */
	private static int parse(String text, ArrayList<Channel> out) {
		return new M3uParser().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null, out, false);
	}
	
	@Test
	public void m3uGivesNameLogoGroupAndUrl() {
		ArrayList<Channel> out = new ArrayList<Channel>();
		// Trace: the group-title comma sits inside quotes, so the category stays "News, World" and
		// the name is everything after the next comma, "One, Two". The #EXTVLCOPT line and the
		// blank line add no entry, and each URL line closes its entry. The second entry has no
		// group, so its category is null.
		assertEquals(0, parse("#EXTM3U\n#EXTINF:-1 tvg-logo=\"l.png\" group-title=\"News, World\",One, Two\n#EXTVLCOPT:x\nhttp://a/1\n\n#EXTINF:-1,Plain\nhttp://a/2\n", out));
		assertEquals(2, out.size());
		assertEquals("One, Two", out.get(0).name);
		assertEquals("l.png", out.get(0).thumb);
		assertEquals("News, World", out.get(0).category);
		assertEquals("http://a/1", out.get(0).url);
		assertNull(out.get(1).category);
		assertEquals("http://a/2", out.get(1).url);
	}
	
	@Test
	public void textThatIsNoM3uIsRefusedAndLeavesTheList() {
		ArrayList<Channel> out = new ArrayList<Channel>();
		out.add(new Channel());
		// HTML and empty text both give a nonzero status, and the entry added beforehand is still
		// the only one afterwards.
		assertNotEquals(0, parse("<html>not a playlist</html>\n", out));
		assertNotEquals(0, parse("", out));
		assertEquals(1, out.size());
	}
	
	@Test
	public void storeReadsXspfAndM3uPlaylistsThatAreSelected() throws Exception {
		// Each value is a file URL followed by ";format;". Slot 3 is empty, and the expected count
		// of 2 leaves out slot 4's channel. Of the two XSPF tracks, only the one with a location
		// becomes a channel.
		MainActivity.preferences.edit()
				.putString("pref_key_playlist_1", TestSupport.file("<playlist><trackList><track><location>http://x/1</location><title>X</title><image>x.png</image></track><track><title>No url</title></track></trackList></playlist>") + ";xspf;")
				.putString("pref_key_playlist_2", TestSupport.file("#EXTM3U\n#EXTINF:-1,M\nhttp://m/1\n") + ";m3u;")
				.putString("pref_key_playlist_4", TestSupport.file("#EXTM3U\n#EXTINF:-1,After a gap\nhttp://m/4\n") + ";m3u;").commit();
		ChannelStore.load();
		assertEquals(2, ChannelStore.getChannels().size());
		Channel x = ChannelStore.getChannels().get(0);
		assertEquals(List.of("X", "http://x/1", "x.png"), List.of(x.name, x.url, x.thumb));
		// Unchecking slot 1 drops its channel on the next load, so M becomes the first and only
		// one.
		MainActivity.preferences.edit().putBoolean("pref_key_playlist_checked_1", false).commit();
		ChannelStore.load();
		assertEquals("M", ChannelStore.getChannels().get(0).name);
		assertEquals(1, ChannelStore.getChannels().size());
	}
	
	@Test
	public void pagesAreReadOverHttpAndFromFiles() throws Exception {
		String base = TestSupport.serve(Map.of("/p", "a\nb\n"));
		// The two-argument form drops line breaks ("a\nb\n" gives "ab"). The five-argument form
		// with true ends every line with "\n", so a file holding "x\ny" reads as "x\ny\n". A 404
		// surfaces as an IOException.
		assertEquals("ab", PageDownloader.downloadPage(base + "/p", "UTF-8"));
		assertEquals("a\nb\n", PageDownloader.downloadPage(base + "/p", "UTF-8", 2000, 2000, true));
		assertEquals("x\ny\n", PageDownloader.downloadPage(TestSupport.file("x\ny"), "UTF-8", 2000, 2000, true));
		assertThrows(IOException.class, () -> PageDownloader.downloadPage(base + "/missing", "UTF-8"));
	}
	
	private static EpgInfo epg(int index, String url) {
		EpgInfo e = new EpgInfo();
		e.index = index;
		e.indexText = Integer.toString(index);
		e.url = url;
		return e;
	}
	
	@Test
	public void epgRowsAreAddedUpdatedDeletedAndListedInSlotOrder() {
		// Rows are added in the slot order 2, 1, 3. ORDER_SLOT must therefore sort by index, while
		// ORDER_ADDED keeps insertion order. The updated format, mode and shift of the first row
		// must come back equal to the local objects.
		EpgInfo second = epg(2, "http://b");
		second.id = EpgRepository.addEpg(second);
		EpgInfo first = epg(1, "http://a");
		first.id = EpgRepository.addEpg(first);
		EpgInfo third = epg(3, "http://c");
		third.id = EpgRepository.addEpg(third);
		
		first.format = 2;
		first.downloadMode = 4;
		first.timeShift = -3;
		EpgRepository.updateEpg(first);
		EpgRepository.deleteEpg(third.id);
		
		assertEquals(List.of(first, second), EpgRepository.getEpgList(EpgRepository.ORDER_SLOT));
		assertEquals(List.of(second, first), EpgRepository.getEpgList(EpgRepository.ORDER_ADDED));
	}
}
