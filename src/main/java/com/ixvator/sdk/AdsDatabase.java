/*
 * Stores download offers in the SQLite table "ads" and opens the writable database through the
 * helper the first time any method needs it. Text fields are hex-encoded, reversed and rotated by
 * encode before storage, and decode restores them, so a lookup by text must encode its argument
 * first, as findAdIdByUrl does. saveIfNew wraps getStatus and insertAd in one transaction and
 * treats a status of -1 as "no row". The update and delete methods match rows by the ad id column
 * and report whether any row changed.
 */
package com.ixvator.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvator.sdk.offers.DownApp;
import com.ixvator.sdk.offers.NetworkUtils;
import com.ixvator.sdk.util.Logger;

import java.util.LinkedList;

/**
 * 此类负责对数据库的读写操作，对应下载状态表，提供相应的方法
 */
public class AdsDatabase
{
	private SQLiteDatabase database;
	private AdsDatabaseHelper helper;
	
	/**
	 * 类构造方法
	 * @param context 上下文
	 */
	public AdsDatabase(Context context)
	{
		helper = new AdsDatabaseHelper(context);
	}
	
	/**
	 * 		插入一条下载数据到下载状态表中
	 * @param app 下载数据
	 * @return 插入成功与否标示
	 */
	public boolean insertAd(DownApp app)
	{
		ensureOpen();
		String url = encode(app.downloadUrl);
		String trackToken = encode(app.token);
		String groupId = encode(app.gameId);
		String packageName = encode(app.packageName);
		String appName = encode(app.appName);
		String savePath = encode(app.savePath);

		ContentValues value = new ContentValues(7);
		value.put("at", app.adType);
		value.put("ad", app.aid);
		value.put("gd", groupId);
		value.put("tk", trackToken);
		value.put("pn", packageName);
		// New rows start with status 0; updateStatus changes it later.
		value.put("ss", 0);
		value.put("du", url);
		value.put("rt", app.runTime);
		value.put("sp", savePath);
		value.put("an", appName);
		// insert returns the new row id, or -1 on error, so only a positive id counts as success.
		return database.insert("ads", null, value) > 0;
	}
	
	/**
	 * 根据下载id号更新下载状态数据表中的下载状态
	 * @param adId 广告id
	 * @param status 下载状态
	 * @return 更新成功与否标示
	 */
	public boolean updateStatus(int adId, int status)
	{
		ensureOpen();
		ContentValues value = new ContentValues();
		value.put("ss", status);
		// The id goes in as a string selection argument; the result is true when at least one row
		// matched.
		return database.update("ads", value, "ad = ?", new String[]{adId + ""}) > 0;
	}
	
	/**
	 * 根据下载id号更新下载状态数据表中的运行时间
	 * @param adId id广告号
	 * @param runTime 运行时间
	 * @return 更新成功与否标示
	 */
	public boolean updateRunTime(int adId, int runTime)
	{
		ensureOpen();
		ContentValues value = new ContentValues();
		value.put("rt", runTime);
		return database.update("ads", value, "ad = ?", new String[]{adId + ""}) > 0;
	}
	
	/**
	 * 判断下载数据是否为新数据，若是则添加到下载，若否则不添加
	 * @param ad 下载数据
	 * @return 添加成功与否标示
	 */
	public boolean saveIfNew(DownApp ad)
	{
		ensureOpen();
		database.beginTransaction();
		boolean res = false;
		try
		{
			// getStatus returns -1 only when no row has this ad id, which is how an existing row
			// is detected.
			if (getStatus(ad.aid) == -1)
			{
				Logger.debug("aid=" + ad.aid + " is new, put into , pkg = " + ad.packageName);
				res = insertAd(ad);
			}
			else
			{
				Logger.debug("aid=" + ad.aid + "is exist, pkg = " + ad.packageName);
			}
			// Marked successful in both branches, so the transaction commits whether or not a row
			// was inserted; endTransaction in finally rolls back only if an exception skipped this
			// line.
			database.setTransactionSuccessful();
			Logger.debug("add data into db tran completed");
		}
		finally
		{
			database.endTransaction();
		}
		return res;
	}
	
	/**
	 * 		获取下载状态数据表中所有的数据到链表
	 * @return 存储所有下载数据的链表，没有数据时为null
	 */
	public LinkedList getAllAds()
	{
		LinkedList adList = new LinkedList();
		ensureOpen();
		Cursor cursor = database.query("ads", null, null, null, null, null, null);
		DownApp app = null;
		// Columns are read by position, so this depends on the table's column order: 1 type, 2 ad
		// id, 3 to 6 encoded group, token, package and URL, 7 status, 8 run time, 9 save path, 10
		// app name.
		while(cursor.moveToNext())
		{
			String groupId = decode(cursor.getString(3));
			String trackToken = decode(cursor.getString(4));
			String packageName = decode(cursor.getString(5));
			String url = decode(cursor.getString(6));
			String appName = decode(cursor.getString(10));
			String savePath = decode(cursor.getString(9));
			app = new DownApp();
			app.adType = cursor.getInt(1);
			app.aid = cursor.getInt(2);
			app.gameId = groupId;
			app.token = trackToken;
			app.packageName = packageName;
			app.downloadUrl = url;
			app.status = cursor.getInt(7);
			app.runTime = cursor.getInt(8);
			app.savePath = savePath;
			app.appName = appName;
			adList.add(app);
		}
		cursor.close();
		// An empty table yields null rather than an empty list, so callers must check for null.
		return adList.size() == 0 ? null : adList;
	}
	
	/**
	 * 通过下载地址获得指定下载项的id号
	 * @param url 下载地址
	 * @return id广告号，找不到时为-1
	 */
	public int findAdIdByUrl(String url)
	{
		// Stored URLs are encoded, so the argument is encoded the same way before comparing.
		url = encode(url);
		ensureOpen();
		Cursor cursor = database.query("ads", new String[]{"ad"}, "du = ?",
						new String[]{url}, null, null, null);
		int adId = -1;
		// If several rows share the URL, the loop keeps the id of the last one.
		while(cursor.moveToNext())
		{
			if (cursor.getColumnCount() < 1)
				continue;
			adId = cursor.getInt(cursor.getColumnIndex("ad"));
		}
		cursor.close();
		return adId;
	}
	
	/**
	 * 		获取指定下载项的下载状态
	 * @param adId id广告号
	 * @return 该下载项的下载状态，找不到时为-1
	 */
	public int getStatus(int adId)
	{
		ensureOpen();
		Cursor cursor = database.query("ads", new String[]{"ss"}, "ad = ?", new String[]{adId + ""}, null, null, null);
		int status = -1;
		while(cursor.moveToNext())
		{
			if (cursor.getColumnCount() < 1)
				continue;
			status = cursor.getInt(cursor.getColumnIndex("ss"));
		}
		cursor.close();
		return status;
	}
	
	/**
	 * 确保数据库已打开
	 */
	public void ensureOpen()
	{
		// Opened once and then reused by every method; no method here sets it back to null.
		if (database == null)
			database = helper.getWritableDatabase();
	}
	
	/**
	 * 根据adid删除指定的数据
	 * @param adId id广告号
	 * @return 删除成功与否标示
	 */
	public boolean deleteAd(int adId)
	{
		ensureOpen();
		int res = database.delete("ads", "ad = ?", new String[]{adId + ""});
		Logger.debug("delete from db, ad = " + adId);
		return res > 0;
	}
	
	/**
	 * 将字符串转换后反转并循环左移一位，生成存储用的字符串
	 * @param str 字符串
	 * @return 相应字符串
	 */
	private String encode(String str)
	{
		if (str == null)
			return "";
		str = NetworkUtils.toHexString(str.getBytes());
		String res = "";
		res += TextUtils.getReverse(str, 0, str.length());
		// Example: a hex string "abcd" reverses to "dcba", and moving the first char to the end
		// gives "cbad".
		if (res.length() > 1)
			res = res.substring(1, res.length()) + res.charAt(0);
		return res;
	}
	
	/**
	 * 将存储用的字符串还原成原字符串
	 * @param str 字符串
	 * @return 相应字符串
	 */
	private String decode(String str)
	{
		if (str == null)
			return "";
		// Undoes encode in reverse order: "cbad" becomes "dcba" by moving the last char to the
		// front, then reverses back to "abcd" before hex decoding.
		if (str.length() > 1)
			str = str.charAt(str.length() - 1) + str.substring(0, str.length() - 1);
		String res = "";
		res += TextUtils.getReverse(str, 0, str.length());
		return new String(NetworkUtils.fromHexString(res.getBytes()));
	}
}
