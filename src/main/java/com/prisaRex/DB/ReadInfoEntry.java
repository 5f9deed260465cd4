/*
 * Holds the table name, the column names and the SQL text for creating and dropping the table and
 * for selecting the newest entry, which DatabaseOpenHelper uses. _ID comes from BaseColumns and
 * becomes the autoincrement primary key.
 */
package com.prisaRex.DB;

import android.provider.BaseColumns;

public class ReadInfoEntry implements BaseColumns {
	public static final String TABLE_NAME = "ReadInfoEntries";
	public static final String COLUMN_NAME_PDFFILENAME = "PDFFileName";
	public static final String COLUMN_NAME_PDFFILEPATH = "PDFFilePath";
	public static final String COLUMN_NAME_LASTREADDATE = "LastReadDate";
	public static final String COLUMN_NAME_LASTREADPAGE = "LastReadPage";

	
	private static final String TEXT_TYPE = " TEXT ";
	private static final String INT_TYPE = " INTEGER ";
	private static final String COMMA_SEP = " , ";

	private static final String UNIQUE = " UNIQUE ";
	private static final String EQUALS = " = ";

	
	/**
	 * The UNIQUE constraint on the file name gives one row per PDF and is what makes inserting an
	 * existing name fail into an update. The date is stored as TEXT and the page as INTEGER.
	 */
	public static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ ReadInfoEntry.TABLE_NAME + "(" + ReadInfoEntry._ID
			+ " integer primary key autoincrement, "
			+ ReadInfoEntry.COLUMN_NAME_PDFFILENAME + TEXT_TYPE + UNIQUE + COMMA_SEP
			+ ReadInfoEntry.COLUMN_NAME_PDFFILEPATH + TEXT_TYPE + COMMA_SEP
			+ ReadInfoEntry.COLUMN_NAME_LASTREADDATE + TEXT_TYPE + COMMA_SEP
			+ ReadInfoEntry.COLUMN_NAME_LASTREADPAGE + INT_TYPE
			+ " );";

	public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ ReadInfoEntry.TABLE_NAME;
	
	/**
	 * Raw-SQL form of the query that getRecentlyReadInfo builds: newest date string first, one
	 * row.
	 */
	public static final String SQL_RECENTLY_ENTRY = "SELECT * from "
			+ ReadInfoEntry.TABLE_NAME + " ORDER BY " + ReadInfoEntry.COLUMN_NAME_LASTREADDATE + " DESC LIMIT 1";
	
}
