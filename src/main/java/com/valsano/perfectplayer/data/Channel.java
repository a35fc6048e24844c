package com.valsano.perfectplayer.data;

import android.text.TextUtils;

/**
 * One entry of a playlist.
 */
public class Channel {
	public String name = null;
	
	public String url = null;
	
	/**
	 * Group title, null when the entry has none.
	 */
	public String category = null;
	
	public String thumb = null;
	
	public boolean isGroup = false;
	
	public boolean isFavorite = false;
	
	public boolean isLocked = false;
	
	/**
	 * Same entry: same name and same url. Nothing matches null.
	 */
	public boolean matches(Channel channel) {
		return channel != null && TextUtils.equals(name, channel.name) && TextUtils.equals(url, channel.url);
	}
}
