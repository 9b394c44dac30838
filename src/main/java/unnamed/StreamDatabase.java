package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import common.dbgutil.Loj;

import java.util.List;

import net.ralronia.ffmpg.radio.bean.UriBean;

/**
 * The saved streams (one row a uri) and the playable entries their playlists resolved to (rows
 * with the saved stream's id as parent). Row ids are the ids handed to PlaybackService.
 */
public class StreamDatabase extends SQLiteOpenHelper {
	static final String TAG = "StreamDatabase";

	static final String DATABASE_NAME = "streams.db";
	/**
	 * Raising this runs onUpgrade, which deletes every saved stream.
	 */
	static final int DATABASE_VERSION = 1;
	static final String TABLE = "streams";

	static final String KEY_ROWID = "_id";
	static final String KEY_PARENT = "parent";
	static final String KEY_URI = "uri";
	static final String KEY_NICKNAME = "nickname";
	static final String KEY_NAME = "name";
	static final String KEY_TITLE = "title";
	static final String KEY_MIMETYPE = "mimetype";
	static final String KEY_STATION = "station";
	static final String KEY_BITRATE = "bitrate";
	static final String KEY_GENRE = "genre";
	static final String KEY_LOGO = "logo";
	static final String KEY_CT = "ct";
	static final String KEY_LC = "lc";

	static final String[] COLUMNS = { KEY_ROWID, KEY_PARENT, KEY_URI, KEY_NICKNAME, KEY_NAME,
			KEY_TITLE, KEY_MIMETYPE, KEY_STATION, KEY_BITRATE, KEY_GENRE, KEY_LOGO, KEY_CT, KEY_LC };

	public StreamDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Parent -1 marks a saved stream. The unique pair lets a uri appear once per parent, so
		// the same uri can be both a saved stream and an entry.
		db.execSQL("create table " + TABLE + " (" + KEY_ROWID + " integer primary key autoincrement, "
				+ KEY_PARENT + " integer not null default -1, " + KEY_URI + " text not null, "
				+ KEY_NICKNAME + " text, " + KEY_NAME + " text, " + KEY_TITLE + " text, "
				+ KEY_MIMETYPE + " text, " + KEY_STATION + " text, " + KEY_BITRATE + " text, "
				+ KEY_GENRE + " text, " + KEY_LOGO + " text, " + KEY_CT + " text, " + KEY_LC + " text, "
				+ "unique (" + KEY_PARENT + ", " + KEY_URI + "));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Loj.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
		// The upgrade keeps no data.
		db.execSQL("drop table if exists " + TABLE);
		onCreate(db);
	}

	/** Same as saveUri. */
	public long save(UriBean bean) {
		return saveUri(bean);
	}

	/**
	 * Saves the bean and gives it its row id: a bean with an id, or whose uri is already saved
	 * under the same parent, updates that row; any other is inserted. Returns the id, -1 on failure.
	 */
	public long saveUri(UriBean bean) {
		if (bean == null || bean.getUri() == null) return -1;
		SQLiteDatabase db = getWritableDatabase();
		long id = bean.getId();
		// With no id, the row is found by parent and uri, so saving the same uri again updates it
		// instead of inserting.
		if (id < 0) {
			id = findRowId(db, bean.getParentId(), bean.getUri().toString());
		}
		ContentValues values = toValues(bean);
		// An id whose row is gone updates 0 rows and falls through to an insert.
		if (id >= 0 && db.update(TABLE, values, KEY_ROWID + "=?", new String[] { String.valueOf(id) }) > 0) {
			bean.setDatabaseId(id);
		} else {
			// The insert gets a fresh autoincrement id, because the values carry no _id. insert
			// returns -1 on failure, for example a unique conflict, and that -1 becomes the bean's
			// id.
			id = db.insert(TABLE, null, values);
			bean.setDatabaseId(id);
		}
		Loj.d(TAG, "saved " + bean);
		return id;
	}

	/**
	 * Stores the playable entries of a saved stream's playlist (each bean with that parent set);
	 * entries of that parent no longer listed are removed. Returns their ids in order.
	 */
	public long[] saveEntries(long parentId, List<UriBean> entries) {
		SQLiteDatabase db = getWritableDatabase();
		long[] ids = new long[entries.size()];
		// saveUri gets the same database from the helper, so every entry is saved inside this
		// transaction.
		db.beginTransaction();
		try {
			StringBuilder keep = new StringBuilder();
			// The parent comes first, then one id per entry. For 3 entries keep is "?,?,?" and
			// args holds 4 values.
			String[] args = new String[entries.size() + 1];
			args[0] = String.valueOf(parentId);
			for (int i = 0; i < entries.size(); i++) {
				UriBean entry = entries.get(i);
				entry.setParentId(parentId);
				ids[i] = saveUri(entry);
				keep.append(i == 0 ? "?" : ",?");
				args[i + 1] = String.valueOf(ids[i]);
			}
			// With no entries the list is "not in ()", which SQLite matches for every row, so all
			// of that parent's entries are deleted.
			db.delete(TABLE, KEY_PARENT + "=? and " + KEY_ROWID + " not in (" + keep + ")", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ids;
	}

	/** The saved stream (not a playlist entry) of this uri, or null. */
	public UriBean findByUri(String uri) {
		// Parent -1 restricts the lookup to saved streams, so an entry with the same uri is never
		// returned.
		return findOne(KEY_PARENT + "=-1 and " + KEY_URI + "=?", new String[] { uri });
	}

	/** The stream or entry of this row id, or null. */
	public UriBean findById(long id) {
		return findOne(KEY_ROWID + "=?", new String[] { String.valueOf(id) });
	}

	private long findRowId(SQLiteDatabase db, long parentId, String uri) {
		Cursor c = db.query(TABLE, new String[] { KEY_ROWID }, KEY_PARENT + "=? and " + KEY_URI + "=?",
				new String[] { String.valueOf(parentId), uri }, null, null, null);
		try {
			// The unique (parent, uri) pair allows at most one row.
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	private UriBean findOne(String selection, String[] args) {
		// The database is not closed here; callers close the helper.
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, null);
		try {
			if (!c.moveToFirst()) return null;
			// The column indexes follow the order of COLUMNS, so reordering that array breaks
			// every read below.
			Uri uri = Uri.parse(c.getString(2));
			// The bean comes from the handler of the stored uri's scheme.
			UriBean bean = UriBeanFinder.forScheme(uri.getScheme()).create(uri);
			bean.setDatabaseId(c.getLong(0));
			bean.setParentId(c.getLong(1));
			bean.setNickname(c.getString(3));
			bean.setName(c.getString(4));
			bean.setTitle(c.getString(5));
			bean.setMimeType(c.getString(6));
			bean.setId(c.getString(7));
			bean.setBitrate(c.getString(8));
			bean.setGenre(c.getString(9));
			bean.setLogo(c.getString(10));
			bean.setCt(c.getString(11));
			bean.setLc(c.getString(12));
			return bean;
		} finally {
			c.close();
		}
	}

	private static ContentValues toValues(UriBean bean) {
		ContentValues values = new ContentValues();
		// _id is never written, so an update keeps the row id.
		values.put(KEY_PARENT, bean.getParentId());
		values.put(KEY_URI, bean.getUri().toString());
		CharSequence nickname = bean.getNickname();
		values.put(KEY_NICKNAME, nickname == null ? null : nickname.toString());
		values.put(KEY_NAME, bean.getName());
		values.put(KEY_TITLE, bean.getTitle());
		values.put(KEY_MIMETYPE, bean.getMimeType());
		values.put(KEY_STATION, bean.getStationId());
		values.put(KEY_BITRATE, bean.getBitrate());
		values.put(KEY_GENRE, bean.getGenre());
		values.put(KEY_LOGO, bean.getLogo());
		values.put(KEY_CT, bean.getCt());
		values.put(KEY_LC, bean.getLc());
		return values;
	}
}
