/*
 * Stores EPG sources as rows of an SQLite table named epg in epg.db. Each static method opens its
 * own helper on MainActivity.appContext and closes it in try-with-resources, so MainActivity.init
 * must have run first and no connection outlives a call. Rows map to EpgInfo through values(),
 * which leaves _id out, so insert gets a new id and update keeps the existing one.
 */
package com.valsano.perfectplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.model.EpgInfo;

import java.util.ArrayList;

//-----------------------------------------------------------------------------
/**
 * The EPG sources, stored in SQLite.
 */
public class EpgRepository
	extends SQLiteOpenHelper
{
//-----------------------------------------------------------------------------
	/**
	 * getEpgList orders: by the order of adding, or by slot.
	 */
	public static final int ORDER_ADDED = 1;
	public static final int ORDER_SLOT = 2;
//-----------------------------------------------------------------------------
	private EpgRepository(Context context)
	{
		// Opens or creates epg.db at schema version 1; onUpgrade does nothing.
		super(context, "epg.db", null, 1);
	}
//-----------------------------------------------------------------------------
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// AUTOINCREMENT ids only grow, so sorting by _id gives the order in which rows were added.
		db.execSQL("CREATE TABLE epg (_id INTEGER PRIMARY KEY AUTOINCREMENT, idx INTEGER, url TEXT, format INTEGER, download_mode INTEGER, time_shift INTEGER)");
	}
//-----------------------------------------------------------------------------
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
//-----------------------------------------------------------------------------
	public static ArrayList<EpgInfo> getEpgList(int order)
	{
		ArrayList<EpgInfo> list = new ArrayList<EpgInfo>();
		// Any order other than ORDER_SLOT sorts by _id. ORDER_SLOT sorts by idx, with _id breaking
		// ties between equal slots.
		try (EpgRepository repository = new EpgRepository(MainActivity.appContext);
			Cursor c = repository.getReadableDatabase().query("epg", null, null, null, null, null, order == ORDER_SLOT ? "idx, _id" : "_id"))
		{
			while (c.moveToNext())
			{
				EpgInfo info = new EpgInfo();
				info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
				info.index = c.getInt(c.getColumnIndexOrThrow("idx"));
				// The slot number is also kept as its decimal text.
				info.indexText = Integer.toString(info.index);
				info.url = c.getString(c.getColumnIndexOrThrow("url"));
				info.format = c.getInt(c.getColumnIndexOrThrow("format"));
				info.downloadMode = c.getInt(c.getColumnIndexOrThrow("download_mode"));
				info.timeShift = c.getInt(c.getColumnIndexOrThrow("time_shift"));
				list.add(info);
			}
		}
		return list;
	}
//-----------------------------------------------------------------------------
	/**
	 * @return the new row id
	 */
	public static long addEpg(EpgInfo info)
	{
		try (EpgRepository repository = new EpgRepository(MainActivity.appContext))
		{
			// SQLiteDatabase.insert returns -1 when the row cannot be inserted.
			return repository.getWritableDatabase().insert("epg", null, values(info));
		}
	}
//-----------------------------------------------------------------------------
	public static void updateEpg(EpgInfo info)
	{
		try (EpgRepository repository = new EpgRepository(MainActivity.appContext))
		{
			// The row is matched by info.id, and every stored column is overwritten from info.
			repository.getWritableDatabase().update("epg", values(info), "_id = ?", new String[] { Long.toString(info.id) });
		}
	}
//-----------------------------------------------------------------------------
	public static void deleteEpg(long id)
	{
		try (EpgRepository repository = new EpgRepository(MainActivity.appContext))
		{
			repository.getWritableDatabase().delete("epg", "_id = ?", new String[] { Long.toString(id) });
		}
	}
//-----------------------------------------------------------------------------
	private static ContentValues values(EpgInfo info)
	{
		ContentValues values = new ContentValues();
		// _id is not put, so it is never changed through these values.
		values.put("idx", info.index);
		values.put("url", info.url);
		values.put("format", info.format);
		values.put("download_mode", info.downloadMode);
		values.put("time_shift", info.timeShift);
		return values;
	}
//-----------------------------------------------------------------------------
}
