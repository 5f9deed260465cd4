/*
 * Keeps one reading-progress row per PDF file name (path, last read date, last page) in a local
 * SQLite database, through a single eagerly created instance. open must run before any query or
 * write method, because each of them uses the shared mDB handle directly. Saving goes through
 * insertReadInfo, which turns a clash on the unique file name into an update. So repeated saves of
 * the same PDF overwrite its row rather than adding rows. close releases the database and the
 * helper, and they stay released until open is called again.
 */
package com.prisaRex.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisaRex.ReadInfo;
import com.prisaRex.Utils;

import java.util.ArrayList;

public class DatabaseOpenHelper {
	// Database fields
	private static SQLiteDatabase mDB;
	private DatabaseHelper mDBHelper;
	private static DatabaseOpenHelper instance = new DatabaseOpenHelper();
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "Readinfo.db";

	private DatabaseOpenHelper() {
	}

	// 인스턴스를 리턴하는 메소드
	public static DatabaseOpenHelper getInstance() {
		return instance;
	}

	/**
	 * Each call first closes any earlier helper and database, then opens a new writable handle, so
	 * callers should use the returned object or this class's methods rather than an older handle.
	 */
	public SQLiteDatabase open(Context c) {
		synchronized (this) {
			if (mDBHelper != null) {
				mDBHelper.close();
				mDBHelper = null;
			}

			// 이제 SQLHelper객체를 생성할 땐 그 하나의 객체만 이용한다.
			mDBHelper = new DatabaseHelper(c, DATABASE_NAME, null,
					DATABASE_VERSION);
		}

		synchronized (this) {
			if (mDB != null) {
				mDB.close();
				mDB = null;
			}
			if (mDBHelper != null) {
			mDB = mDBHelper.getWritableDatabase();
			}
		}
		return mDB;
	}

	public synchronized void close() {
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}

		if (mDBHelper != null) {
			mDBHelper.close();
			mDBHelper = null;
		}
	}

	// 아무데서나 테이블을 생성하고 버전관리를 할 수 있는 클래스를 만들어준다.

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(ReadInfoEntry.SQL_CREATE_ENTRIES);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops and recreates the table, so every stored row is discarded whenever
			// DATABASE_VERSION is raised, for example from 1 to 2.
			db.execSQL(ReadInfoEntry.SQL_DELETE_ENTRIES);
			onCreate(db);
		}

	}

	/* insert readinfo */
	public long insertReadInfo(ReadInfo ri) {
		long result = 0;
		// These are just like hash map we already know, where the keys are the provided constants
		ContentValues newValues = new ContentValues();
		
		newValues.put(ReadInfoEntry.COLUMN_NAME_PDFFILENAME,
				ri.getPdfName());
		newValues.put(ReadInfoEntry.COLUMN_NAME_PDFFILEPATH,
				ri.getPdfPath());
		newValues.put(ReadInfoEntry.COLUMN_NAME_LASTREADDATE, ri.getDate());
		newValues.put(ReadInfoEntry.COLUMN_NAME_LASTREADPAGE, ri.getPage());

		// PDFFileName is UNIQUE, so inserting a name that already exists raises
		// SQLiteConstraintException and the row is updated instead. In that case result stays 0
		// rather than a row id. Any other SQLException also returns 0.
		try {
			// Insert the row.
			result = mDB.insertOrThrow(ReadInfoEntry.TABLE_NAME, null,
					newValues);
		} catch (SQLException e) {
			if (e instanceof SQLiteConstraintException) {
				Utils.logging(this, e.toString());
				updateReadInfo(ri);
				
			}
		}

		return result;
	}

	/**
	 * Get ReadInfo by PDF file name
	 * 
	 * @param PDFName
	 */
	public ReadInfo getReadInfoByPDFName(String PDFName) {
		ReadInfo result = null;
		Cursor cursor = mDB.query(ReadInfoEntry.TABLE_NAME,
				new String[] { ReadInfoEntry.COLUMN_NAME_PDFFILENAME,
			    ReadInfoEntry.COLUMN_NAME_PDFFILEPATH, 
			    ReadInfoEntry.COLUMN_NAME_LASTREADDATE,
				ReadInfoEntry.COLUMN_NAME_LASTREADPAGE }, ReadInfoEntry.COLUMN_NAME_PDFFILENAME + " = ?",
				new String[] { PDFName }, null, null, null);

		// The UNIQUE file name means at most one row can match; no match returns null.
		if (cursor.moveToNext()) {
			// Indexes 0 to 3 follow the order of the projection above: name, path, date, page.
			result = new ReadInfo(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getInt(3));
		}
		cursor.close();

		return result;
	}

	/**
	 * Get all ReadInfo entries
	 */
	public ArrayList<ReadInfo> getAllReadInfo() {
		ArrayList<ReadInfo> result = new ArrayList<ReadInfo>();
		Cursor cursor = mDB.query(ReadInfoEntry.TABLE_NAME,
				new String[] { ReadInfoEntry.COLUMN_NAME_PDFFILENAME,
					    ReadInfoEntry.COLUMN_NAME_PDFFILEPATH, 
					    ReadInfoEntry.COLUMN_NAME_LASTREADDATE,
						ReadInfoEntry.COLUMN_NAME_LASTREADPAGE }, null, null, null, null, null);

		while (cursor.moveToNext()) {

			result.add(new ReadInfo(cursor.getString(0), cursor
					.getString(1), cursor.getString(2), cursor.getInt(3)));
		}
		cursor.close();

		return result;
	}

	/**
	 * Logs every field and then delegates, so a name that is already stored is updated in place.
	 */
	public long saveReadInfo(ReadInfo ri) {
		Utils.logging(this, "[SAVED READINFO] :" + ri.getPdfName() + "\n" + ri.getPdfPath() + "\n" + ri.getDate() + "\n" + ri.getPage());
		return insertReadInfo(ri);
	}
	
	public void updateReadInfo(ReadInfo ri) {
		ContentValues newValues = new ContentValues();

		newValues.put(ReadInfoEntry.COLUMN_NAME_PDFFILEPATH,
				ri.getPdfPath());
		newValues.put(ReadInfoEntry.COLUMN_NAME_LASTREADDATE, ri.getDate());
		newValues.put(ReadInfoEntry.COLUMN_NAME_LASTREADPAGE, ri.getPage());
		// Rows are matched by file name, which is left out of newValues, so the key never changes;
		// an unknown name updates 0 rows.
		int resultNumberOfEffect = mDB.update(ReadInfoEntry.TABLE_NAME, newValues, ReadInfoEntry.COLUMN_NAME_PDFFILENAME+"=?",new String[]{ri.getPdfName()});
		Utils.logging(this, "[resultNumberOfEffect]  " + resultNumberOfEffect);
		
	}

	/**
	 * delete Document By PdfName
	 * 
	 * @param PDFFileName
	 * @return number of deleted rows
	 */
	public int deleteReadInfo(String PDFFileName) {
		// Because of the UNIQUE name column, the count returned is 0 or 1.
		return mDB.delete(ReadInfoEntry.TABLE_NAME, ReadInfoEntry.COLUMN_NAME_PDFFILENAME
				+ " = ? ", new String[] { PDFFileName });
	}

	/**
	 * Get most recently read ReadInfo, order by date desc & limit 1
	 */
	public ReadInfo getRecentlyReadInfo() {
		ReadInfo result = null;
		// LastReadDate is TEXT, so DESC compares the stored date strings as text, and limit "1"
		// keeps only the first. An empty table returns null.
		Cursor cursor = mDB
				.query(ReadInfoEntry.TABLE_NAME, new String[] {
						ReadInfoEntry.COLUMN_NAME_PDFFILENAME,
					    ReadInfoEntry.COLUMN_NAME_PDFFILEPATH, 
						ReadInfoEntry.COLUMN_NAME_LASTREADDATE,
						ReadInfoEntry.COLUMN_NAME_LASTREADPAGE }, null,
						null, null, null, ReadInfoEntry.COLUMN_NAME_LASTREADDATE + " DESC", "1");

		if (cursor.moveToNext()) {
			result = new ReadInfo(cursor.getString(0),
					cursor.getString(1), cursor.getString(2),
					cursor.getInt(3));
		}
		cursor.close();

		return result;
	}
}
