package com.valsano.perfectplayer.model;

import android.text.TextUtils;

import java.util.Objects;

/**
 * An EPG source. format: 1 XMLTV, 2 JTV. downloadMode: 1 if there is no data, 2 at each update,
 * 3 once a day, 4 once a week. timeShift in hours, -10 to 10.
 */
public class EpgInfo {
	public long id = 0;
	
	public int index = 0;
	
	public String indexText = null;
	
	public String url = null;
	
	public int format = 1;
	
	public int downloadMode = 1;
	
	public int timeShift = 0;
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof EpgInfo))
			return false;
		EpgInfo e = (EpgInfo) o;
		return id == e.id && index == e.index && TextUtils.equals(indexText, e.indexText) && TextUtils.equals(url, e.url) && format == e.format && downloadMode == e.downloadMode && timeShift == e.timeShift;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(id, index, indexText, url, format, downloadMode, timeShift);
	}
}
