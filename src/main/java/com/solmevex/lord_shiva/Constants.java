/*
 * Global mutable state shared by activities, services and the receiver: the gateway base URL, the
 * current song, status flags, the loaded program lists and the play queue, plus index constants
 * for the row arrays.
 */
package com.solmevex.lord_shiva;

import java.util.ArrayList;

public class Constants
{
	/**
	 * The default can be replaced through the gateway system property; the tests also assign this
	 * field directly.
	 */
	public static String strBaseUrl = System.getProperty("gateway", "http://203.0.113.10:8080/Gateway/");
	public static String apkName = "lord_shiva.apk";
	public static String strCurrentSong_URL = "";
	public static String strCurrentListSelectedItem;
	public static boolean bIsSongNoti, ERR_MSG_SHOWN;

	public static final String RELOAD = "com.solmevex.lord_shiva.RELOAD";
	public static final String ERR_TIMEOUT = "com.solmevex.lord_shiva.ERR_TIMEOUT";
	public static final String ERR_SERVER = "com.solmevex.lord_shiva.ERR_SERVER";
	public static final String ERR_NETWORK = "com.solmevex.lord_shiva.ERR_NETWORK";

	public static String[][] astrListTitle = new String[0][];
	/**
	 * Column indexes into each astrListTitle row.
	 */
	public static final int LIST_TITLE = 0, LIST_TYPE = 1, LIST_PROGRAM_ID = 2;
	public static ArrayList<String[][]> astrProgramListSong = new ArrayList<>();
	/**
	 * Each entry is "index,type,programId" for a list that failed to load, for example
	 * "2,playlist,3".
	 */
	public static ArrayList<String> arrDirtyProgramList = new ArrayList<>();
	public static ArrayList<String[]> player_queue = new ArrayList<>();

	/**
	 * These indexes follow the grid, title, url, path column order of CommonMethods.getSongs.
	 */
	public static final int SONG_GRID = 0, SONG_TITLE = 1, SONG_URL = 2, SONG_PATH = 3;
}
