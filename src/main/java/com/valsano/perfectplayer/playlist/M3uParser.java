package com.valsano.perfectplayer.playlist;

import com.valsano.perfectplayer.data.Channel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an M3U playlist: each #EXTINF line names a channel after its comma and gives its logo
 * (tvg-logo) and group (group-title); the next line that is no comment is its url.
 */
public class M3uParser {
	public static final int RESULT_OK = 0;
	
	public static final int RESULT_READ_ERROR = 1;
	
	public static final int RESULT_NOT_M3U = 2;
	
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
	
	/**
	 * @param charset null reads UTF-8
	 * @param append false clears out before a successful read
	 * @return RESULT_OK, or RESULT_READ_ERROR or RESULT_NOT_M3U with out unchanged
	 */
	public int parse(InputStream in, String charset, ArrayList<Channel> out, boolean append) {
		ArrayList<Channel> found = new ArrayList<Channel>();
		boolean started = false;
		
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset == null ? "UTF-8" : charset))) {
			Channel channel = null;
			
			for(String line;(line = reader.readLine()) != null;) {
				line = line.replace("\uFEFF", "").trim();
				if(line.isEmpty())
					continue;
				
				// The text must open with the M3U header, or at least with a channel.
				if(!started) {
					if(!line.startsWith("#EXTM3U") && !line.startsWith("#EXTINF"))
						return RESULT_NOT_M3U;
					started = true;
				}
				
				if(line.startsWith("#EXTINF")) {
					channel = new Channel();
					channel.name = line.substring(nameStart(line)).trim();
					Matcher m = ATTRIBUTE.matcher(line);
					while(m.find()) {
						String value = m.group(2).isEmpty() ? null : m.group(2);
						if(m.group(1).equals("tvg-logo"))
							channel.thumb = value;
						else if(m.group(1).equals("group-title"))
							channel.category = value;
					}
				}
				else if(!line.startsWith("#") && channel != null) {
					channel.url = line;
					found.add(channel);
					channel = null;
				}
			}
		}
		catch(IOException e) {
			return RESULT_READ_ERROR;
		}
		
		if(!started)
			return RESULT_NOT_M3U;
		
		if(!append)
			out.clear();
		out.addAll(found);
		return RESULT_OK;
	}
	
	/**
	 * The name follows the first comma outside the quoted attribute values.
	 */
	private static int nameStart(String line) {
		boolean quoted = false;
		for(int i = 0;i < line.length();i++) {
			char c = line.charAt(i);
			if(c == '"')
				quoted = !quoted;
			else if(c == ',' && !quoted)
				return i + 1;
		}
		return line.length();
	}
}
