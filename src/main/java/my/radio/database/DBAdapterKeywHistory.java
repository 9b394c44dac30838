package my.radio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.dbgutil.Loj;

/**
 * Past search keywords live in their own SQLite file; open() must be called before any query or
 * insert, because db stays null until then. Column 1 of every cursor is the keyword.
 */
public class DBAdapterKeywHistory {
	static final String KEY_ROWID = "_id";
	static final String KEY_KEYWORD = "keyword";
	static final String KEY_EXTRA = "extra";

	static final String DATABASE_NAME = "KeywHistoryDB";
	static final String DATABASE_TABLE = "keywhistory";
	static final int DATABASE_VERSION = 1;
	static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE
			+ " (_id integer primary key autoincrement, "
			+ "keyword text not null, "
			+ "extra text"
			+ ");";

	final Context context;
	DatabaseHelper DBHelper;
	SQLiteDatabase db;
	static final String TAG = "DBAdapterKeywHistory";

	public DBAdapterKeywHistory(final Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// ---opens the database---
	public DBAdapterKeywHistory open() {
		// On first use this creates the file and runs onCreate or onUpgrade. It throws if the
		// database can't be opened.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// db still points at the closed database afterwards, so open() must be called again before
		// the next query.
		DBHelper.close();
	}

	// ---insert a keyword; -1 on failure---
	public long insertKeyword(final String keyword, final String extra) {
		final ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_KEYWORD, keyword);
		initialValues.put(KEY_EXTRA, extra);
		// A null keyword breaks the not null column and gives -1.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---retrieves all the keywords, newest first---
	public Cursor getAllKeywords() {
		// _id is autoincrement, so descending _id means the most recently inserted row first.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_KEYWORD, KEY_EXTRA },
				null, null, null, null, KEY_ROWID + " DESC");
	}

	// ---retrieves the rows holding exactly this keyword---
	public Cursor getKeywordRows(final String keyword) {
		// Rows stay distinct because _id differs. A null keyword becomes the text "null" and
		// matches only that literal.
		Cursor c = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_KEYWORD, KEY_EXTRA },
				KEY_KEYWORD + "=?", new String[] { String.valueOf(keyword) },
				null, null, null, null);
		if (c != null) {
			// An empty result leaves the cursor with no current row, so callers must check
			// getCount() before reading column 1.
			c.moveToFirst();
		}
		return c;
	}

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			try {
				db.execSQL(DATABASE_CREATE);
			} catch (SQLException e) {
				// A failed create is only printed. The table is then missing, and every later
				// query or insert throws.
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			Loj.w(TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// Any version change drops every stored keyword.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
