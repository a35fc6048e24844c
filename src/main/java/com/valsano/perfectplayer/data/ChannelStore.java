package com.valsano.perfectplayer.data;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.playlist.M3uParser;
import com.valsano.perfectplayer.plugin.PageDownloader;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The stored playlists and the channels of the selected ones. A playlist is stored as
 * "url;format;name" under pref_key_playlist_N, N from 1 up to the first empty one, and is
 * selected while pref_key_playlist_checked_N is true (the default).
 */
public class ChannelStore {
	/**
	 * Sets of the urls of the favourite and of the locked channels.
	 */
	public static final String FAVORITES = "pref_key_favorite_channels";
	
	public static final String LOCKED = "pref_key_locked_channels";
	
	private static final int TIMEOUT = 15000;
	
	private static volatile ArrayList<Channel> channels = new ArrayList<Channel>();
	
	public static int getPlaylistCount() {
		int count = 0;
		while(!TextUtils.isEmpty(MainActivity.preferences.getString("pref_key_playlist_" + (count + 1), null)))
			count++;
		return count;
	}
	
	/**
	 * @return each stored playlist's name, or its url when it has none
	 */
	public static String[] getPlaylistNames() {
		String[] names = new String[getPlaylistCount()];
		for(int i = 0;i < names.length;i++) {
			String[] value = MainActivity.preferences.getString("pref_key_playlist_" + (i + 1), null).split(";", -1);
			names[i] = value.length > 2 && !TextUtils.isEmpty(value[2]) ? value[2] : value[0];
		}
		return names;
	}
	
	public static ArrayList<Channel> getChannels() {
		return channels;
	}
	
	/**
	 * Downloads and reads the selected playlists, in slot order. A playlist that fails to load
	 * adds nothing. Runs off the UI thread.
	 */
	public static void load() {
		SharedPreferences prefs = MainActivity.preferences;
		Set<String> favorites = prefs.getStringSet(FAVORITES, new HashSet<String>());
		Set<String> locked = prefs.getStringSet(LOCKED, new HashSet<String>());
		ArrayList<Channel> list = new ArrayList<Channel>();
		
		for(int i = 1;i <= getPlaylistCount();i++) {
			if(!prefs.getBoolean("pref_key_playlist_checked_" + i, true))
				continue;
			
			String[] value = prefs.getString("pref_key_playlist_" + i, null).split(";", -1);
			ArrayList<Channel> found = new ArrayList<Channel>();
			try {
				String text = PageDownloader.downloadPage(value[0], "UTF-8", TIMEOUT, TIMEOUT, true);
				if(value.length > 1 && MainActivity.appContext.getString(R.string.playlist_format_value_xspf).equals(value[1]))
					parseXspf(text, found);
				else
					new M3uParser().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null, found, false);
			}
			catch(Exception e) {
				Log.e("ChannelStore", "Cannot load playlist " + value[0], e);
			}
			
			for(Channel c : found) {
				c.isFavorite = favorites.contains(c.url);
				c.isLocked = locked.contains(c.url);
			}
			list.addAll(found);
		}
		
		channels = list;
	}
	
	/**
	 * Stores whether the channel is in the set FAVORITES or LOCKED, so a reload keeps its mark.
	 */
	public static void mark(String set, Channel channel, boolean on) {
		HashSet<String> urls = new HashSet<String>(MainActivity.preferences.getStringSet(set, new HashSet<String>()));
		if(on)
			urls.add(channel.url);
		else
			urls.remove(channel.url);
		MainActivity.preferences.edit().putStringSet(set, urls).apply();
	}
	
	/**
	 * Each track gives a channel: location is its url, title its name, image its logo.
	 */
	private static void parseXspf(String text, ArrayList<Channel> out) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(text));
		Channel channel = null;
		
		for(int event = parser.getEventType();event != XmlPullParser.END_DOCUMENT;event = parser.next()) {
			String name = parser.getName();
			if(event == XmlPullParser.START_TAG && name.equals("track"))
				channel = new Channel();
			else if(event == XmlPullParser.START_TAG && channel != null && name.equals("location"))
				channel.url = parser.nextText().trim();
			else if(event == XmlPullParser.START_TAG && channel != null && name.equals("title"))
				channel.name = parser.nextText().trim();
			else if(event == XmlPullParser.START_TAG && channel != null && name.equals("image"))
				channel.thumb = parser.nextText().trim();
			else if(event == XmlPullParser.END_TAG && name.equals("track") && channel != null) {
				if(channel.url != null)
					out.add(channel);
				channel = null;
			}
		}
	}
}
