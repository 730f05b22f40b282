package c1x.lib.adhive.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite-backed store for pending install events and session records. It is one per process
 * through getInstance, and every query and insert needs openCache to have run first, because
 * mDatabase stays null until then.
 */
public class CacheUtil
{

	private DBHelper dbHelper;

	private SQLiteDatabase mDatabase;

	private static CacheUtil instance = null;

	private class DBHelper extends SQLiteOpenHelper
	{

		private static final String DB_NAME = "_adHiveDatabase.db";
		private static final int DB_VERSION = 1;

		public final String INSTALLS = "_installRequest";
		public final String INSTALLS_ROW_ID = "_id";
		public final String INSTALLS_PACKAGE_ID = "_packageID";
		public final String INSTALLS_EVENT_URL = "_eventURL";
		public final String INSTALLS_CREATIVE_ID = "_creativeID";
		public final String INSTALLS_COMPLETE = "_isComplete";

		public final String SESSION = "_session";
		public final String SESSION_ROW_ID = "_id";
		public final String SESSION_START_TIME_STAMP = "_createdOn";

		public final String SESSION_TIME = "_sessionTime";
		public final String SESSION_TIME_ROW_ID = "_id";
		public final String SESSION_TIME_CLASS = "_className";
		public final String SESSION_TIME_DURATION = "_duration";
		public final String SESSION_TIME_LOG = "_createdOn";

		/**
		 * The creative ID and the completion flag both default to 0 when an insert leaves them
		 * out. insertNewEvent never writes the completion flag, so every new row starts with it at
		 * 0.
		 */
		public final String DB_CREATE_TABLE_INSTALLS = "create table  " + INSTALLS + "(" + INSTALLS_ROW_ID
				+ " integer primary key autoincrement, " + INSTALLS_PACKAGE_ID + " text not null, "
				+ INSTALLS_EVENT_URL + " text not null, " + INSTALLS_CREATIVE_ID + " INTEGER DEFAULT 0, "
				+ INSTALLS_COMPLETE + " INTEGER DEFAULT 0" + ");";

		public final String DB_CREATE_TABLE_SESSION = "create table  " + SESSION + "(" + SESSION_ROW_ID
				+ " integer primary key autoincrement, " + SESSION_START_TIME_STAMP + " text not null" + ");";

		public final String DB_CREATE_TABLE_SESSION_TIME = "create table  " + SESSION_TIME + "(" + SESSION_TIME_ROW_ID
				+ " integer primary key autoincrement, " + SESSION_TIME_CLASS + " text not null, "
				+ SESSION_TIME_DURATION + " INTEGER DEFAULT 0, " + SESSION_TIME_LOG + " text not null" + "); ";

		public DBHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DB_CREATE_TABLE_INSTALLS);
			db.execSQL(DB_CREATE_TABLE_SESSION);
			db.execSQL(DB_CREATE_TABLE_SESSION_TIME);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Any version change drops the tables and recreates them, so all cached installs and
			// sessions are lost.
			db.execSQL("DROP TABLE IF EXISTS " + INSTALLS);
			db.execSQL("DROP TABLE IF EXISTS " + SESSION);
			db.execSQL("DROP TABLE IF EXISTS " + SESSION_TIME);
			onCreate(db);
		}
	}

	private CacheUtil(Context context)
	{
		dbHelper = new DBHelper(context);
	}

	/**
	 * Returns the singleton instance of the cache, created on the context that is passed in the first time
	 * 
	 * @param context
	 * @return
	 */
	public static CacheUtil getInstance(Context context)
	{
		// This check is not synchronized. Only the context passed on the first call is used, and
		// later contexts are ignored.
		if (instance == null)
			instance = new CacheUtil(context);
		return instance;
	}

	/**
	 * Opens the connection to the database so that it can be written into
	 * 
	 * @throws Exception
	 */
	public void openCache() throws Exception
	{
		// mDatabase keeps this handle after closeCache, so calls made after closing use a database
		// the helper has already closed.
		mDatabase = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the connection to the database
	 */
	public void closeCache()
	{
		dbHelper.close();
	}

	/**
	 * Inserts the install event for the packageID into the cache, unless one is already stored
	 * 
	 * @param packageID
	 * @param url
	 * @param cid
	 * @return row ID of the newly added datapoint, or -1 if the package already has an event
	 */
	public long insertNewEvent(String packageID, String url, int cid)
	{
		// This lookup makes the insert at most once per package ID. The table itself has no unique
		// constraint on the package column, so this check is the only thing preventing duplicates.
		if(getInstallEvent(packageID) == null)
		{
			ContentValues values = new ContentValues();
			values.put(dbHelper.INSTALLS_PACKAGE_ID, packageID);
			values.put(dbHelper.INSTALLS_EVENT_URL, url);
			values.put(dbHelper.INSTALLS_CREATIVE_ID, cid);
			return mDatabase.insert(dbHelper.INSTALLS, null, values);
		}
		return -1;
	}
	
	
	public long insertNewSession(String timestamp)
	{
		ContentValues values = new ContentValues();
		values.put(dbHelper.SESSION_START_TIME_STAMP, timestamp);
		return mDatabase.insert(dbHelper.SESSION, null, values);
	}
	
	public long insertNewSessionTime(String classname, long period, String timestamp)
	{
		ContentValues values = new ContentValues();
		values.put(dbHelper.SESSION_TIME_CLASS, classname);
		values.put(dbHelper.SESSION_TIME_DURATION, period);
		values.put(dbHelper.SESSION_TIME_LOG, timestamp);
		return mDatabase.insert(dbHelper.SESSION_TIME, null, values);
	}
	
	/**
	 * Deletes the install events stored for the given package ID
	 * 
	 * @param packageID the package ID of the events to delete
	 * @return true if at least one row was deleted
	 */
	public boolean deleteInstallEvent(String packageID)
	{
		return mDatabase.delete(dbHelper.INSTALLS, dbHelper.INSTALLS_PACKAGE_ID + "=?",
				new String[] { String.valueOf(packageID) }) > 0;
	}
	
	/**
	 * Delete all the session information stored
	 * @return
	 */
	public boolean deleteAllSessionInformation()
	{
		// The where clause "1" matches every row, so the delete count is returned and the result
		// reports whether any rows existed.
		return mDatabase.delete(dbHelper.SESSION, "1" , null) > 0;
	}
	
	/**
	 * Delete all the session time information stored
	 * @return
	 */
	public boolean deleteAllSessionTimeInformation()
	{
		return mDatabase.delete(dbHelper.SESSION_TIME, "1" , null) > 0;
	}
	

	/**
	 * Returns the URL that has to be fired for a given package ID. In case of not found returns null. If there is more than one, the last row read is used.
	 * 
	 * @param packageID
	 * @return
	 */
	public String getInstallEvent(String packageID)
	{
		Cursor cursor = mDatabase.query(dbHelper.INSTALLS, new String[]
		{ dbHelper.INSTALLS_EVENT_URL , dbHelper.INSTALLS_CREATIVE_ID}, dbHelper.INSTALLS_PACKAGE_ID + "=?",
				new String[] { String.valueOf(packageID) }, null, null, null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				// An empty string is returned only if rows exist but moveToFirst fails. Otherwise
				// the loop overwrites the result until the last matching row is reached.
				String result = "";
				if (cursor.moveToFirst())
				{
					do
					{
						result = cursor.getString(0);
					}
					while (cursor.moveToNext());
				}
				cursor.close();
				return result;
			}
			cursor.close();
		}
		return null;
	}
	
	public int getInstallCreativeId(String packageID)
	{
		Cursor cursor = mDatabase.query(dbHelper.INSTALLS, new String[]
		{ dbHelper.INSTALLS_CREATIVE_ID}, dbHelper.INSTALLS_PACKAGE_ID + "=?",
				new String[] { String.valueOf(packageID) }, null, null, null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				// The value -1 means no row was found. It cannot be told apart from a creative ID
				// actually stored as -1.
				int result = -1;
				if (cursor.moveToFirst())
				{
					do
					{
						result = cursor.getInt(0);
					}
					while (cursor.moveToNext());
				}
				cursor.close();
				return result;
			}
			cursor.close();
		}
		return -1;
	}

}
