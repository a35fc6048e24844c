package com.valsano.perfectplayer.vod;

/**
 * A VOD source. type: 1 XML pages, 2 JSON API, 3 M3U. In the URL templates UUU stands for the
 * user, PPP the password, SSS the key, III the stream id and EEE its extension.
 */
public class VodInfo {
	public String url = null;
	
	public int type = 1;
	
	public String user = null;
	
	public String password = null;
	
	public String key = null;
	
	public String urlTemplate = null;
	
	public String descriptionTemplate = null;
}
