package com.valsano.perfectplayer.plugin;

import android.net.Uri;

import com.valsano.perfectplayer.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
* @ingroup plugin
*
* Reads a page as text: http and https through HttpURLConnection, file and content URIs through
* the ContentResolver.
*/
public class PageDownloader
{
	private static final int TIMEOUT=15000;

/**
* Download a page without its line breaks.
*
* @return the page text
*/
	public static String downloadPage(String url,String charset) throws IOException
	{
		return downloadPage(url,charset,TIMEOUT,TIMEOUT,false);
	}

/**
* Download a page.
*
* @param keepLineBreaks true keeps a '\n' after each line, false joins the lines
*
* @return the page text
*/
	public static String downloadPage(String url,String charset,int connectTimeoutMs,int readTimeoutMs,boolean keepLineBreaks) throws IOException
	{
		Uri uri=Uri.parse(url);
		HttpURLConnection connection=null;
		InputStream in;
		if("file".equals(uri.getScheme()) || "content".equals(uri.getScheme()))
			in=MainActivity.appContext.getContentResolver().openInputStream(uri);
		else
		{
			connection=(HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeoutMs);
			connection.setReadTimeout(readTimeoutMs);
			if(connection.getResponseCode()!=HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP "+connection.getResponseCode()+": "+url);
			in=connection.getInputStream();
		}
		try(BufferedReader reader=new BufferedReader(new InputStreamReader(in,charset)))
		{
			StringBuilder page=new StringBuilder();
			for(String line;(line=reader.readLine())!=null;)
			{
				page.append(line);
				if(keepLineBreaks)
					page.append('\n');
			}
			return page.toString();
		}
		finally
		{
			if(connection!=null)
				connection.disconnect();
		}
	}
}
