/*
 * Static helpers that move shoutcast Genre lists into and out of genre tables through
 * DBAdapterGenre2. Each call opens and closes its own adapter. writeGenres clears tables according
 * to the table name, readGenres maps cursor rows back to Genre objects, and isPrimarysOutdated
 * compares the saved primary timestamp against a four-hour limit.
 */
package my.radio.database;

import android.content.Context;
import android.database.Cursor;

import common.dbgutil.Loj;

import java.util.ArrayList;
import java.util.List;

import my.radio.shoutcast.Genre;
import my.radio.shoutcast.Genres;

public class DBGenreManager {
    static final String TAG = DBGenreManager.class.getSimpleName();
	static final String PREF_NAME = "DBManager";
	/**
	 * 1000 * 3600 * 4 = 14,400,000 ms, which fits in int arithmetic before widening to long.
	 */
	static final long GENRE_PRIMARY_OUTDATE = 1000 * 3600 * 4;  // 4 hours

	// write genre list to the database
	public static void writeGenres(Context context, String tablename, Genres genres, String parentId, String extra2, String extra3) {
		Loj.d(TAG, "writeGenres table=" + tablename);
		if (genres == null) {
			Loj.d(TAG, "null genres");
			return;
		}
		int size = genres.genre_ar.size();
		if (size == 0) {
			Loj.d(TAG, "empty genre_ar");
			return;
		}

		DBAdapterGenre2 dbAdapter = new DBAdapterGenre2(context);
		dbAdapter.open();
		// The primary table is fully replaced on each write, and its timestamp is refreshed first.
		// A second-level table is cleared only when parentId differs from the last stored one. For
		// example, writing parent 5 after parent 3 wipes the table, while writing 5 again keeps
		// the rows and upserts them.
		if (tablename.equals("gene_pri")) {
			dbAdapter.write_pri_timestamp();
			dbAdapter.deleteTableAll(tablename);
		} else if (tablename.equals("gene_cate_2nd")) {
			if (!dbAdapter.read_id_got_cate_2nd().equals(parentId)) {
				dbAdapter.deleteTableAll(tablename);
			}
			dbAdapter.write_id_got_cate_2nd(parentId);
		} else if (tablename.equals("gene_local_2nd")) {
			if (!dbAdapter.read_name_got_local_2nd().equals(parentId)) {
				dbAdapter.deleteTableAll(tablename);
			}
			dbAdapter.write_name_got_local_2nd(parentId);
		} else if (tablename.equals("gene_times_2nd")) {
			if (!dbAdapter.read_id_got_times_2nd().equals(parentId)) {
				dbAdapter.deleteTableAll(tablename);
			}
			dbAdapter.write_id_got_times_2nd(parentId);
		}
		for (int i=0; i<size; i++) {
			Genre g = genres.genre_ar.get(i);
			// A missing count is stored as "0".
			if (g.count == null) {
				g.count = "0";
			}
			if (tablename.equals("gene_pri")) {
				// A plain insert is used here because the primary table was just emptied above.
				dbAdapter.insertTable(tablename, g.name, g.id, g.parentid, g.count, g.haschildren);
			} else {
				dbAdapter.updateOrInsertTable(tablename, g.name, g.id, g.parentid, g.count, g.haschildren);
			}
		}
		dbAdapter.close();	
	}

	// check if the primary genre is outdated
	public static boolean isPrimarysOutdated(Context context) {
		// Only the stored timestamp is read, so open() is not called. For example, a timestamp
		// five hours old gives 18,000,000 > 14,400,000, so the result is true.
		DBAdapterGenre2 dbAdapter = new DBAdapterGenre2(context);
		boolean isout = (
			(System.currentTimeMillis() - dbAdapter.read_pri_timestamp()) > GENRE_PRIMARY_OUTDATE
		);
		if (isout) {
			Loj.d(TAG, "DB Primary is Outdated");
		} else {
			Loj.d(TAG, "DB Primary is not Outdated");
		}
		return isout;
	}

	public static List<Genre> readGenres(Context context, String tablename) {
		Loj.d(TAG, "readGenres table=" + tablename);
		DBAdapterGenre2 dbAdapter = new DBAdapterGenre2(context);
		dbAdapter.open();
		
		List<Genre> ar = new ArrayList<Genre>();
		Cursor cursor = dbAdapter.getAll(tablename);
		// An empty table gives an empty list.
		if(cursor.moveToFirst()) {
			do {
				Genre g = new Genre();
				// Columns are read by position, so this relies on getAll returning name, id,
				// parentid, count and haschildren at indices 1 to 5, with index 0 skipped.
				g.name  = cursor.getString(1);
				g.id    = cursor.getString(2);
				g.parentid    = cursor.getString(3);
				g.count = cursor.getString(4);
				g.haschildren = cursor.getString(5);
				ar.add(g);
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbAdapter.close();
		
		Loj.d(TAG, ar.size()+" Records");
		return ar;
	}
	
	public static long count(Context context, String table_name) {
		DBAdapterGenre2 dbAdapter = new DBAdapterGenre2(context);
		dbAdapter.open();
		// The row count runs between this call's own open and close.
		long c = dbAdapter.count(table_name);
		dbAdapter.close();
		return c;
	}
}
