/*
 * Gateway client and local song store. getPlainRecord downloads a response and splits it into
 * tables on blank lines, rows on newlines and fields on '|'. saveSongs inserts the first table's
 * tracks, tagged with a list id, and reads back full rows; getListItems chains the two. Failures
 * broadcast ERR_NETWORK, ERR_SERVER or ERR_TIMEOUT and return null.
 */
package com.solmevex.lord_shiva.reemparser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solmevex.lord_shiva.CommonMethods;
import com.solmevex.lord_shiva.Constants;
import com.solmevex.lord_shiva.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ReemParser
{
	public static SQLiteDatabase getDatabase(Context context)
	{
		// Each caller gets its own handle and closes it; the table is created on first use.
		SQLiteDatabase db = context.openOrCreateDatabase("lord_shiva.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS songs(grid TEXT PRIMARY KEY, title TEXT, url TEXT, list TEXT, path TEXT)");
		return db;
	}

	public static String getGatewayUrl(String strRId)
	{
		// strRId is appended unescaped so callers can add parameters. For example,
		// "GETLISTITEMS&m::p1=album&m::p2=2" gives ...&RId=GETLISTITEMS&m::p1=album&m::p2=2.
		return Constants.strBaseUrl + "GatewayServlet?RS=BRTimes&RId=" + strRId;
	}

	public ArrayList<String[][]> getPlainRecord(String strUrl, Context context)
	{
		if(!Utilities.isNetworkAvailable(context))
		{
			CommonMethods.sendAction(context, Constants.ERR_NETWORK);
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(strUrl).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			// Codes of 500 and above are reported as server errors. A 4xx code reaches
			// getInputStream, which throws an IOException, so it is reported as a timeout.
			if(con.getResponseCode() >= 500)
			{
				CommonMethods.sendAction(context, Constants.ERR_SERVER);
				return null;
			}
			InputStream in = con.getInputStream();
			byte[] buffer = new byte[8192];
			for(int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			in.close();
		}
		catch(IOException e)
		{
			// Any IOException, including a refused connection, is reported as a timeout.
			CommonMethods.sendAction(context, Constants.ERR_TIMEOUT);
			return null;
		}
		ArrayList<String[][]> arrTables = new ArrayList<>();
		// For example, "1|a|u\n2|b|v\n\nX|Y" gives two tables, the first with two rows of three
		// fields.
		for(String strTable : out.toString().split("\n\n"))
		{
			// Blank chunks are skipped, so an empty body gives an empty list, not null.
			if(strTable.trim().isEmpty())
				continue;
			String[] astrRows = strTable.trim().split("\n");
			String[][] table = new String[astrRows.length][];
			for(int i = 0; i < astrRows.length; i++)
				table[i] = astrRows[i].split("\\|", -1);
			arrTables.add(table);
		}
		return arrTables;
	}

	public String[][] saveSongs(ArrayList<String[][]> arrRecords, String strList, Context context)
	{
		if(arrRecords == null || arrRecords.isEmpty())
			return null;
		// Only the first table is used, and its fields are read as grid, title, url.
		String[][] tracks = arrRecords.get(0), songs = new String[tracks.length][];
		SQLiteDatabase db = getDatabase(context);
		for(String[] track : tracks)
			db.execSQL("INSERT OR IGNORE INTO songs(grid, title, url, list) VALUES(?, ?, ?, ?)", new String[]{track[0], track[1], track[2], strList});
		db.close();
		for(int i = 0; i < tracks.length; i++)
			songs[i] = CommonMethods.getSongDetails(tracks[i][2], context);
		return songs;
	}

	public String[][] getListItems(String strType, String strProgramId, Context context)
	{
		return saveSongs(getPlainRecord(getGatewayUrl("GETLISTITEMS&m::p1=" + strType + "&m::p2=" + strProgramId), context), strProgramId, context);
	}
}
