package com.valsano.perfectplayer.plugin;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.data.Channel;
import com.valsano.perfectplayer.playlist.M3uParser;
import com.valsano.perfectplayer.vod.VodInfo;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
* @ingroup plugin
*
* VOD plugin.
*/
public class VODPlugin implements Plugin
{
/**
* Constructor. Creates new object.
*
* @param info information about VOD
*/
	public VODPlugin(VodInfo info)
	{
		vodInfo=info;
		currURL=vodInfo.url;
	}

/**
* Get names of the items found (retrieve names from the page).
*
* @return string array with names or null
*/
	@Override
	public String[] getNames()
	{
		// Returns null when the last parse found nothing, never an empty array.
		return (names!=null)?(names.toArray(new String[names.size()])):null;
	}

/**
* Get URLs of the items found (retrieve URLs from the page).
*
* @return string array with URLs to items on the current page
*/
	@Override
	public String[] getURLs()
	{
		// The per-item lists are parallel to names; a size mismatch yields null rather than
		// misaligned entries.
		return (urls!=null && names!=null && urls.size()==names.size())?(urls.toArray(new String[urls.size()])):null;
	}

/**
* Get types of the items found (retrieve types from the page).
*
* @return int array with items' types (1 - stream, 2 - folder)
*/
	@Override
	public int[] getTypes()
	{
		int[] res=null;
		if(types!=null && names!=null && types.size()==names.size())
		{
			res=new int[types.size()];
			for(int i=0;i<types.size();i++)
				res[i]=types.get(i);
		}
		return res;
	}

/**
* Get thumb URLs for given items (retrieve thumb URLs from the page).
*
* @return string array with thumb URLs (or null if no links found)
*/
	@Override
	public String[] getThumbs()
	{
		return (thumbsURLs!=null && names!=null && thumbsURLs.size()==names.size())?(thumbsURLs.toArray(new String[thumbsURLs.size()])):null;
	}

/**
* Get description for given item (retrieve descriptions from the page).
*
* @param i index of the item for which get the description
*
* @return description
*/
	@Override
	public String getDescription(int i)
	{
		// The M3U parser never fills descriptions, so type 3 items always return null here.
		return (descriptions!=null && names!=null && descriptions.size()==names.size() && i<descriptions.size())?descriptions.get(i):null;
	}

/**
* Get file links for given item.
*
* @param i index of the item for which get the links.
*
* @return always null
*/
	@Override
	public String[] getFilesLink(int i)
	{
		return null;
	}

/**
* Get icon of the plugin.
*
*/
	@Override
	public Object getPluginIcon()
	{
		// Depends on MainActivity.instance being set before the icon is requested.
		return BitmapFactory.decodeResource(MainActivity.instance.getResources(),R.drawable.ic_vod);
	}

/**
* Set icon of the plugin. Not supported.
*
* @param data plugin icon
*/
	@Override
	public void setPluginIcon(Object data)
	{
	}

/**
* Get name of the plugin.
*
* @return string
*/
	@Override
	public String getPluginName()
	{
		return TAG_VOD;
	}

/**
* Refresh currently opened page.
*
* @return true - page refreshed, false - cannot refresh page
*/
	@Override
	public boolean refresh()
	{
		boolean res=true;
		String link=currURL;
		try
		{
			// Placeholders are filled into a local copy only, so currURL and the history keep the
			// UUU/PPP/SSS template form and credentials are re-applied on every refresh.
			if(vodInfo.type==2 || vodInfo.type==3)
			{
				if(vodInfo.user!=null && vodInfo.password!=null)
					link=link.replace("UUU",vodInfo.user).replace("PPP",vodInfo.password);
				if(vodInfo.key!=null)
					link=link.replace("SSS",vodInfo.key);
			}
			// Type 3 uses the downloader overload with explicit extra arguments; the other types
			// use the default one.
			if(vodInfo.type==3)
				pageText=PageDownloader.downloadPage(link,"UTF-8",8000,8000,true);
			else
				pageText=PageDownloader.downloadPage(link,"UTF-8");
			parsePage();
		}
		catch(Exception e)
		{
			link="Error reading from URL: "+link;
			Log.e(TAG_VOD,link,e);
			res=false;
		}
		return res;
	}

/**
* Go to next page (if any).
*
* @return true - transition succeeded, false - cannot transit to next page (i.e no more pages available)
*/
	@Override
	public boolean nextPage()
	{
		boolean res=false;
		// nextPage is only ever set by the XML parser, so for types 2 and 3 this always returns
		// false.
		if(nextPage!=null)
		{
			// The current URL is pushed before loading so that previousPage() can pop it if the
			// next page turns out to be empty.
			urlsHistory.add(currURL);
			currURL=nextPage;
			boolean refreshed=refresh();
			if(refreshed && urls==null)
				previousPage(); // nothing found on the next page, go back
			else
				res=refreshed;
		}
		return res;
	}

/**
* Go to previous page (if any).
*
* @return true - transition succeeded, false - cannot transit to previous page (i.e no more pages available)
*/
	@Override
	public boolean previousPage()
	{
		boolean res=false;
		// Types 2 and 3 have only two levels, the category list and one category, tracked by
		// currCategory instead of the URL history.
		if(vodInfo.type==2 || vodInfo.type==3)
		{
			if(currCategory==null)
				return res;
			currCategory=null;
		}
		else if(urlsHistory.size()==0)
			return res;
		else
		{
			currURL=urlsHistory.get(urlsHistory.size()-1);
			urlsHistory.remove(urlsHistory.size()-1);
		}
		res=refresh();
		return res;
	}

/**
* Select item with given index.
*
* @param i index of item to select
*
* @return true - transition succeeded.
* @retval false - call succeeded, but the item cannot be selected
*/
	@Override
	public boolean selectItem(int i)
	{
		if(vodInfo.type==2 || vodInfo.type==3)
		{
			// Categories can only be entered from the top level and only through folder items
			// (type 2); the folder name becomes the category filter.
			if(currCategory!=null || names==null || i<0 || names.size()<=i || types==null || types.get(i)==1)
				return false;
			currCategory=names.get(i);
		}
		else
		{
			if(urls==null || i<0 || urls.size()<=i || types==null || types.get(i)==1)
				return false;
			// Type 1 navigates by URL, so the page being left is pushed for previousPage().
			urlsHistory.add(currURL);
			currURL=urls.get(i);
		}
		return refresh();
	}

/**
* Set file links. Not supported.
*
* @param a string array with links
*
* @return false - cannot set links.
*/
	@Override
	public boolean setFilesLink(String a[])
	{
		return false;
	}

/**
* Init plugin with given preferences.
*
* @param p user preferences.
*/
	@Override
	public void init(Properties p)
	{
	}

/**
* Check whether plugin provides extra data
*
* @return boolean
*
*/
	@Override
	public boolean isProvideExtraData()
	{
		return true;
	}

/**
* Get plugin version code.
*
* @return int
*/
	@Override
	public int getPluginVersionCode()
	{
		return 3;
	}

/**
* Parse the downloaded page according to the VOD type.
*
*/
	private void parsePage()
	{
			// Only types 1, 2 and 3 are parsed; any other type leaves the previous lists and
			// nextPage untouched.
			switch(vodInfo.type)
			{
				case 1:
					parsePageXml();
					break;
				case 2:
					parsePageJson1();
					break;
				case 3:
					parsePageM3U();
					break;
				default:
					break;
			}
	}

	private void parsePageM3U()
	{
		names=null;
		urls=null;
		types=null;
		descriptions=null;
		thumbsURLs=null;

		nextPage=null;

		if(pageText==null)
		{
		}
		else
		{
			if(m3uLoader==null)
				m3uLoader=new M3uParser();
			ArrayList<Channel> allCh=new ArrayList<Channel>();
			// A non-zero result or an empty channel list leaves every list null, which callers see
			// as an empty page.
			int res=m3uLoader.parse(new ByteArrayInputStream(pageText.getBytes(Charset.forName("UTF-8"))),null,allCh,false);
			if(res!=M3uParser.RESULT_OK || allCh.size()==0)
			{
			}
			else
			{
				if(currCategory!=null)
				{ // parsing channels
					for(Channel c:allCh)
					{
						if(currCategory.equals(c.category))
						{
							if(names==null)
								names=new ArrayList<String>();
							if(urls==null)
								urls=new ArrayList<String>();
							if(types==null)
								types=new ArrayList<Integer>();
							if(thumbsURLs==null)
								thumbsURLs=new ArrayList<String>();
							names.add(c.name);
							urls.add(c.url);
							thumbsURLs.add(c.thumb);
							types.add(1);
						}
					}
				}
				else
				{ // creating folder list
					// Categories keep the order in which they first appear in the playlist; a
					// folder's URL is its category name.
					ArrayList<String> categories=new ArrayList<String>();
					boolean uncategorized=false;
					for(Channel c:allCh)
					{
						if(c.category==null)
							uncategorized=true;
						else if(!categories.contains(c.category))
							categories.add(c.category);
					}
					for(String category:categories)
					{
						if(names==null)
							names=new ArrayList<String>();
						if(urls==null)
							urls=new ArrayList<String>();
						if(types==null)
							types=new ArrayList<Integer>();
						if(thumbsURLs==null)
							thumbsURLs=new ArrayList<String>();
						names.add(category);
						urls.add(category);
						thumbsURLs.add(null);
						types.add(2);
					}
					// Channels without a category are listed as streams at the top level, after
					// all folders.
					if(uncategorized)
					{
						for(Channel c:allCh)
						{
							if(c.category==null)
							{
								if(names==null)
									names=new ArrayList<String>();
								if(urls==null)
									urls=new ArrayList<String>();
								if(types==null)
									types=new ArrayList<Integer>();
								if(thumbsURLs==null)
									thumbsURLs=new ArrayList<String>();
								names.add(c.name);
								urls.add(c.url);
								thumbsURLs.add(c.thumb);
								types.add(1);
							}
						}
					}
				}
			}
		}
	}

	private void parsePageXml()
	{
		names=null;
		urls=null;
		types=null;
		thumbsURLs=null;
		descriptions=null;

		nextPage=null;

		if(pageText==null)
		{
		}
		else
		{
			XmlPullParser parser=Xml.newPullParser();
			try
			{
				// Relaxed mode tolerates loosely formed XML from VOD sources.
				parser.setFeature(Xml.FEATURE_RELAXED,true);
				parser.setInput(new StringReader(pageText));

				String title=null;
				String link=null;
				String description=null;
				String thumb=null;
				for(int eventType=parser.getEventType();eventType!=XmlPullParser.END_DOCUMENT;eventType=parser.next())
				{
					String name=parser.getName();
					switch(eventType)
					{
						default:
							break;
						case XmlPullParser.START_TAG:
							if(name.equalsIgnoreCase("Video") || name.equalsIgnoreCase("Folder"))
							{
								title=parser.getAttributeValue(null,"name");
								thumb=parser.getAttributeValue(null,"thumb");
								description=parser.getAttributeValue(null,"description");
								// The element text is the item URL; items lacking either the name
								// attribute or text are skipped.
								link=parser.nextText();
								if(title!=null && link!=null)
								{
									if(names==null)
										names=new ArrayList<String>();
									if(urls==null)
										urls=new ArrayList<String>();
									if(types==null)
										types=new ArrayList<Integer>();
									if(thumbsURLs==null)
										thumbsURLs=new ArrayList<String>();
									if(descriptions==null)
										descriptions=new ArrayList<String>();

									names.add(title);
									urls.add(link);
									// "Video" maps to stream (1), "Folder" to folder (2).
									types.add(name.equalsIgnoreCase("Video")?1:2);
									thumbsURLs.add(thumb);
									descriptions.add(description);
								}
							}
							else if(name.equalsIgnoreCase("NextPage"))
								nextPage=parser.nextText();
							break;
					}
				}
			}
			catch(Exception e)
			{
				// Items added before the error stay in the lists, so a malformed page can still
				// show a partial listing.
				Log.e(TAG_VOD,"Error parsing from URL: "+currURL,e);
			}
		}
	}

	private void parsePageJson1()
	{
		names=null;
		urls=null;
		types=null;
		thumbsURLs=null;
		descriptions=null;

		nextPage=null;

		// Without a urlTemplate no stream URLs can be built, so nothing is listed.
		if(pageText==null || vodInfo.urlTemplate==null)
		{
		}
		else
		{
			try
			{
				JSONObject json=new JSONObject(pageText);
				if(json.has(JSON_CHANNELS))
				{ // parsing categories
					JSONObject channels=json.getJSONObject(JSON_CHANNELS);
					Iterator<String> keys=channels.keys();
					ArrayList<ItemInfo> folders=new ArrayList<ItemInfo>();
					ArrayList<ItemInfo> streams=new ArrayList<ItemInfo>();
					while(keys.hasNext())
					{
						String key=keys.next();
						JSONObject stream=channels.getJSONObject(key);

						// Only entries that have "live" set to 0 are shown.
						if(stream.has(JSON_LIVE) && 0==stream.getInt(JSON_LIVE))
						{
							if(stream.has(JSON_NAME) && !stream.isNull(JSON_NAME))
							{
								String category=null;
								if(stream.has(JSON_CATEGORY) && !stream.isNull(JSON_CATEGORY))
									category=stream.getString(JSON_CATEGORY);
								if(currCategory==null || currCategory.equals(category))
								{
									ItemInfo item=new ItemInfo();
									if(stream.has(JSON_NUM) && !stream.isNull(JSON_NUM))
									{
										try
										{
											// A non-numeric num leaves it at 0, which sorts the
											// item before any positive number.
											item.num=Integer.parseInt(stream.getString(JSON_NUM));
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
									}
									// At the top level every categorised entry yields one folder,
									// so the same category appears once per entry until
									// de-duplicated below; uncategorised entries fall through and
									// are listed as streams.
									if(currCategory==null && category!=null) // collect categories
									{
										item.name=category;
										item.url=category;
										item.type=2;
										if(stream.has(JSON_ICON) && !stream.isNull(JSON_ICON))
											item.thumbURL=stream.getString(JSON_ICON);
										folders.add(item);
									}
									else // collecting streams
									{
										item.name=stream.getString(JSON_NAME);
										item.type=1;

										// Used for EEE when the entry gives no container
										// extension.
										String ext="mkv";
										if(stream.has(JSON_EXT) && !stream.isNull(JSON_EXT))
											ext = stream.getString(JSON_EXT);
										// Without both user and password the stream URL stays
										// null.
										if(vodInfo.user!=null && vodInfo.password!=null)
										{ // fill the stream URL template
											item.url=vodInfo.urlTemplate
												.replace("UUU",vodInfo.user)
												.replace("PPP",vodInfo.password)
												.replace("III",key)
												.replace("EEE",ext);
											if(vodInfo.key!=null)
												item.url=item.url.replace("SSS",vodInfo.key);
										}

										item.thumbURL=null;
										if(stream.has(JSON_ICON) && !stream.isNull(JSON_ICON))
											item.thumbURL=stream.getString(JSON_ICON);
										item.description=null;
										if(vodInfo.descriptionTemplate!=null && vodInfo.user!=null && vodInfo.password!=null)
										{
											item.description=vodInfo.descriptionTemplate
												.replace("UUU",vodInfo.user)
												.replace("PPP",vodInfo.password)
												.replace("III",key);
											if(vodInfo.key!=null)
												item.description=item.description.replace("SSS",vodInfo.key);
										}
										streams.add(item);
									}
								}
							}
						}
					}
					if(folders.size()>0)
					{
						// Sorting before de-duplication means the copy kept for each name is the
						// one with the lowest num, and its icon is used. Example: A(5), B(2), A(1)
						// sorts to A(1), B(2), A(5) and A(5) is dropped.
						Collections.sort(folders);
						{ // removing duplicates
							// Duplicates need not be adjacent after sorting by num, so a set of
							// seen names is used rather than comparing neighbours.
							HashSet<String> set=new HashSet<String>();
							for(int i=0;i<folders.size();i++)
							{
								if(set.contains(folders.get(i).name))
								{
									folders.remove(i);
									i--;
								}
								else
									set.add(folders.get(i).name);
							}
						}
					}
					if(streams.size()>0)
						Collections.sort(streams);
					// Folders are always listed before streams.
					if(folders.size()>0 || streams.size()>0)
					{
						if(names==null)
							names=new ArrayList<String>();
						if(urls==null)
							urls=new ArrayList<String>();
						if(types==null)
							types=new ArrayList<Integer>();
						if(thumbsURLs==null)
							thumbsURLs=new ArrayList<String>();
						if(descriptions==null)
							descriptions=new ArrayList<String>();
						for(int i=0;i<folders.size();i++)
						{
							names.add(folders.get(i).name);
							urls.add(folders.get(i).url);
							types.add(folders.get(i).type);
							thumbsURLs.add(folders.get(i).thumbURL);
							descriptions.add(folders.get(i).description);
						}
						for(int i=0;i<streams.size();i++)
						{
							names.add(streams.get(i).name);
							urls.add(streams.get(i).url);
							types.add(streams.get(i).type);
							thumbsURLs.add(streams.get(i).thumbURL);
							descriptions.add(streams.get(i).description);
						}
					}
				}
			}
			catch(JSONException e)
			{
				Log.e(TAG_VOD,e.getMessage(),e);
			}
		}
	}

	private static final String JSON_CHANNELS="available_channels";
	private static final String JSON_CATEGORY="category_name";
	private static final String JSON_NUM="num";
	private static final String
		JSON_EXT="container_extension",
		JSON_LIVE="live",
		JSON_NAME="name",
		JSON_ICON="stream_icon";

	private static final String TAG_VOD="VOD";
	/**
	 * Sorts by num ascending, then by name for equal num.
	 */
	private class ItemInfo implements Comparable<ItemInfo>
	{
		String name=null;
		int type=1;
		String url=null;
		String thumbURL=null;
		String description=null;

		int num=0;

	// interface Comparable
		@Override
		public int compareTo(ItemInfo ii)
		{
			return num<ii.num ? -1 : (num==ii.num ? name.compareTo(ii.name) : 1);
		}
	}

	private VodInfo vodInfo=null;

	private String currURL=null;
	private ArrayList<String> urlsHistory=new ArrayList<String>();

	/**
	 * Empty rather than null so that parsing before the first download yields an empty listing.
	 */
	private String pageText="";

	private ArrayList<String> names=null;
	private ArrayList<String> urls=null;

	private ArrayList<Integer> types=null;
	private ArrayList<String> descriptions=null;

	private ArrayList<String> thumbsURLs=null;

	private M3uParser m3uLoader=null;

	private String nextPage=null;
	/**
	 * Null means the top level of a type 2 or 3 source; otherwise it holds the name of the
	 * category being shown.
	 */
	private String currCategory=null;
}
