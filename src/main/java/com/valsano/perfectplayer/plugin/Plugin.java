package com.valsano.perfectplayer.plugin;

import java.util.Properties;

/**
 * A source of browsable pages of streams and folders.
 */
public interface Plugin
{
	String[] getNames();
	String[] getURLs();
	/**
	 * @return 1 for a stream, 2 for a folder
	 */
	int[] getTypes();
	String[] getThumbs();
	String getDescription(int i);
	String[] getFilesLink(int i);
	Object getPluginIcon();
	void setPluginIcon(Object data);
	String getPluginName();
	boolean refresh();
	boolean nextPage();
	boolean previousPage();
	boolean selectItem(int i);
	boolean setFilesLink(String a[]);
	void init(Properties p);
	boolean isProvideExtraData();
	int getPluginVersionCode();
}
