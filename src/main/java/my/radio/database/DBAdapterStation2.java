/*
 * Stores radio station lists in a local SQLite database through the DBXDatabase wrapper, and keeps
 * a few user selections (genres, keyword, ranking time) in TinyDB key-value storage. The
 * constructor reads the schema version from app resources and makes sure the database exists by
 * opening and then closing it. It then loads the stored genre, keyword and ranking-timestamp
 * values into fields. Seven station tables share one column layout, and radio_local has its own;
 * callers choose a table by passing one of the public name constants. Callers should call open()
 * before querying or writing and close() afterwards, because the query methods work directly on
 * the underlying SQLiteDatabase.
 */
package my.radio.database;

import adityakamble49.dbxdroid.DBXColumn;
import adityakamble49.dbxdroid.DBXColumnList;
import adityakamble49.dbxdroid.DBXDatabase;
import adityakamble49.dbxdroid.DBXFieldValuePair;
import adityakamble49.dbxdroid.DBXFieldValuePairList;
import adityakamble49.dbxdroid.DBXTable;
import adityakamble49.dbxdroid.exceptions.DBXDBNotCreatedException;
import adityakamble49.dbxdroid.exceptions.DBXException;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import common.dbgutil.Loj;

import my.radio.shoutcast.Station;
import my.util.TinyDB;

import unnamed.AppResources;

public class DBAdapterStation2 {
	static final String TAG = DBAdapterStation2.class.getSimpleName();
	/**
	 * Count template whose __table_name__ placeholder is filled in by makeTableSql.
	 */
	static final String SQL_COUNT = "COUNT (*) FROM __table_name__";

    public static final String LOCAL_RADIO = "radio_local";
    /**
     * The seven sta_ tables are all built from the same station column list in createDatabase;
     * radio_local uses the separate layout from createLocalRadio.
     */
    public static final String STATION_LOCAL_RADIO = "sta_local";
    public static final String STATION_HISTORY     = "sta_history";
    public static final String STATION_RANKING     = "sta_ranking";
    public static final String STATION_CATEGORY    = "sta_category";
    public static final String STATION_FAVORITE    = "sta_favorite";
    public static final String STATION_KEYWORD     = "sta_keyword";
    public static final String STATION_TIMES       = "sta_times";

    private static final String DATABASE_NAME = "station.db";
    /**
     * Static and non-final: each constructor overwrites it with the resource value before
     * setupDatabase uses it, so all instances share the most recently read value.
     */
    private static int DATABASE_VERSION = 1;

    private static final String KEY_ROWID  = "_id";

    /**
     * These keys are used by insertTable, updateRecord and the query projections. The projection
     * order sets the cursor indices, for example 0 is _id, 6 is sid and 14 is url.
     */
    private static final String KEY_STID   = "stid";
    private static final String KEY_SITE   = "site";
    private static final String KEY_NICK   = "nick";
    private static final String KEY_NAME   = "name";
    private static final String KEY_MT     = "mt";
    private static final String KEY_SID    = "sid";
    private static final String KEY_BR     = "br";
    private static final String KEY_GENRE  = "genre";
    private static final String KEY_GENRE2 = "genre2";
    private static final String KEY_GENRE3 = "genre3";
    private static final String KEY_LOGO   = "logo";
    private static final String KEY_CT     = "ct";
    private static final String KEY_LC     = "lc";
    private static final String KEY_URL    = "url";

    private DBXDatabase db;

	private Context context;
    /**
     * Cached copies of TinyDB entries. Each read_ method refreshes its field from storage, and
     * each write_ method sets the field and then persists it.
     */
    private String local_genre_2nd = "";
    private String times_genre_2nd = "";
    private String cate_genre = "";
    private String keyword = "";
	private long rank_timestamp = 0;
	
	/**
	 * Returns the wrapper's raw SQLiteDatabase, which is usable for queries only while open() is
	 * in effect.
	 */
	public SQLiteDatabase getDB() {
		return this.db.getDatabase();
	}
	
	public DBAdapterStation2(Context context) {
		// With a null context the constructor stops here, leaving db null, so none of the database
		// methods can be used on this instance.
		if (context == null) return;
		this.context = context;
        // Must run before setupDatabase, because DBXDatabase is constructed with this version.
        DATABASE_VERSION = this.context.getResources().getInteger(AppResources.integer.database_version);
		setupDatabase();
		
		// times_genre_2nd is not loaded here and stays empty until read_times_genre_2nd is called.
		read_local_genre_2nd();
		read_cate_genre();
        read_keyword();
		read_rank_timestamp();
	}

	public long read_rank_timestamp() {
		TinyDB db = new TinyDB(this.context);
		this.rank_timestamp = db.getLong("rank_timestamp");
		return this.rank_timestamp;
	}

	/**
	 * Saves the current wall-clock time in milliseconds, so a later read_rank_timestamp returns
	 * when rankings were last marked as written.
	 */
	public void write_rank_timestamp() {
		TinyDB db = new TinyDB(this.context);
		this.rank_timestamp = System.currentTimeMillis();
		db.putLong("rank_timestamp", this.rank_timestamp);
	}

	public String read_local_genre_2nd() {
		TinyDB db = new TinyDB(this.context);
		this.local_genre_2nd = db.getString("local_genre_2nd");
		return this.local_genre_2nd;
	}
	
	/**
	 * Same pattern as the other write_ methods: update the cached field first, then persist it
	 * under a fixed TinyDB key.
	 */
	public void write_local_genre_2nd(String gen) {
		TinyDB db = new TinyDB(this.context);
		this.local_genre_2nd = gen;
		db.putString("local_genre_2nd", this.local_genre_2nd);
	}
	
	public String read_times_genre_2nd() {
		TinyDB db = new TinyDB(this.context);
		this.times_genre_2nd = db.getString("times_genre_2nd");
		return this.times_genre_2nd;
	}
	
	public void write_times_genre_2nd(String gen) {
		TinyDB db = new TinyDB(this.context);
		this.times_genre_2nd = gen;
		db.putString("times_genre_2nd", this.times_genre_2nd);
	}
	
	public String read_cate_genre() {
		TinyDB db = new TinyDB(this.context);
		this.cate_genre = db.getString("cate_genre");
		return this.cate_genre;
	}
	
	public void write_cate_genre(String gen) {
		TinyDB db = new TinyDB(this.context);
		this.cate_genre = gen;
		db.putString("cate_genre", this.cate_genre);
	}

	public String read_keyword() {
		TinyDB db = new TinyDB(this.context);
        this.keyword = db.getString("keyword");
		return this.keyword;
	}

	public void write_keyword(String keyword) {
		TinyDB db = new TinyDB(this.context);
        this.keyword = keyword;
		db.putString("keyword", this.keyword);
	}

    /**
     * A DBXDBNotCreatedException on open signals that no database exists yet, so the tables are
     * registered and created then. The database is closed again afterwards, and failures during
     * that close are ignored.
     */
    private void setupDatabase() {
        if (this.db == null) {
            this.db = new DBXDatabase(DATABASE_NAME, DATABASE_VERSION, this.context);
        }

        try {
            this.db.openDatabase();
        } catch (DBXDBNotCreatedException e) {
            createDatabase();
        }

        try {
            this.db.closeDatabase();
        } catch (DBXException e2) {
        }
    }

    /**
     * One column list is reused for all seven station tables. _id INTEGER PRIMARY KEY makes SQLite
     * assign the row id when an insert omits it.
     */
    private void createDatabase() {
        DBXColumnList columnList = new DBXColumnList();
        columnList.addColumn(new DBXColumn(KEY_ROWID, "INTEGER PRIMARY KEY"));
        columnList.addColumn(new DBXColumn(KEY_STID, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_SITE, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_NICK, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_NAME, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_MT, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_SID, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_BR, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_GENRE, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_GENRE2, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_GENRE3, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_LOGO, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_CT, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_LC, "TEXT"));
        columnList.addColumn(new DBXColumn(KEY_URL, "TEXT"));
        this.db.addTable(new DBXTable(STATION_LOCAL_RADIO, columnList));
        this.db.addTable(new DBXTable(STATION_HISTORY, columnList));
        this.db.addTable(new DBXTable(STATION_RANKING, columnList));
        this.db.addTable(new DBXTable(STATION_CATEGORY, columnList));
        this.db.addTable(new DBXTable(STATION_FAVORITE, columnList));
        this.db.addTable(new DBXTable(STATION_KEYWORD, columnList));
        this.db.addTable(new DBXTable(STATION_TIMES, columnList));
        // radio_local must be added to the pending tables before db.createDatabase runs, or it
        // would not be created.
        createLocalRadio();
        
        try {
            // A creation failure is only printed, so the constructor carries on with a database
            // that may lack tables.
            this.db.createDatabase();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * radio_local has sixteen columns: _id as primary key and fifteen TEXT fields.
     */
    private void createLocalRadio() {
        DBXColumnList columnList = new DBXColumnList();
        columnList.addColumn(new DBXColumn(KEY_ROWID, "INTEGER PRIMARY KEY"));
        columnList.addColumn(new DBXColumn("type", "TEXT"));
        columnList.addColumn(new DBXColumn("text", "TEXT"));
        columnList.addColumn(new DBXColumn("URL", "TEXT"));
        columnList.addColumn(new DBXColumn("bitrate", "TEXT"));
        columnList.addColumn(new DBXColumn("reliability", "TEXT"));
        columnList.addColumn(new DBXColumn("guide_id", "TEXT"));
        columnList.addColumn(new DBXColumn("subtext", "TEXT"));
        columnList.addColumn(new DBXColumn("genre_id", "TEXT"));
        columnList.addColumn(new DBXColumn("formats", "TEXT"));
        columnList.addColumn(new DBXColumn("show_id", "TEXT"));
        columnList.addColumn(new DBXColumn("item", "TEXT"));
        columnList.addColumn(new DBXColumn("image", "TEXT"));
        columnList.addColumn(new DBXColumn("current_track", "TEXT"));
        columnList.addColumn(new DBXColumn("now_playing_id", "TEXT"));
        columnList.addColumn(new DBXColumn("preset_id", "TEXT"));
        this.db.addTable(new DBXTable(LOCAL_RADIO, columnList));
    }

    /**
     * Returns this so that construction and opening can be chained, for example new
     * DBAdapterStation2(ctx).open(). The database is created here if it does not exist yet.
     */
    public DBAdapterStation2 open() {
        try {
            this.db.openDatabase();
        } catch (DBXDBNotCreatedException e) {
            createDatabase();
        }
        return this;
    }

    /**
     * Close errors are logged, not thrown.
     */
    public void close() {
    	try{
    		this.db.closeDatabase();
    	}catch(DBXException e){
    		Loj.e(TAG, e.getMessage());
    	}
    }

    /**
     * Upsert keyed by url: if any row has url equal to sta.url, the first such row is rewritten;
     * otherwise a new row is inserted. For example, if row _id 5 holds that url, updateRecord runs
     * with id 5. With no match, insertTable adds a row.
     */
    public void updateOrInsertTable(String tablename, String stid, String site, String nick, Station sta) {
    	boolean update = false;
		try{
			Cursor cursor;
            cursor = getRecordByUrl(tablename, sta.url);
            if(cursor.getCount() > 0){
                // getRecordByUrl has already moved the cursor to its first row, so column 0 is
                // that row's _id.
                long id = cursor.getInt(0);
                update = true;
                updateRecord(tablename, id, stid, site, nick, sta);
            }
            cursor.close();

		}catch (Exception e) {
			Loj.e(TAG, e.getMessage());
		}
		
		// The insert also runs when the lookup threw before a match was found. It does not run
		// when updateRecord itself threw, since update was already true.
		if (!update) {
			this.insertTable(tablename, stid, site, nick, sta);
		}
    }
    
    /**
     * The stid, site and nick values come from the arguments; everything else comes from Station,
     * with sta.id stored under sid. _id is left out so SQLite assigns it. An insert error is
     * logged and no row is added.
     */
    public void insertTable(String tablename, String stid, String site, String nick, Station sta) {
        DBXFieldValuePairList list = new DBXFieldValuePairList();
        list.addFieldValuePair(new DBXFieldValuePair(KEY_STID, stid));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_SITE, site));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_NICK, nick));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_NAME, sta.name));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_MT  , sta.mt));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_SID , sta.id));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_BR  , sta.br));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_GENRE, sta.genre));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_GENRE2, sta.genre2));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_GENRE3, sta.genre3));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_LOGO, sta.logo));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_CT  , sta.ct));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_LC  , sta.lc));
        list.addFieldValuePair(new DBXFieldValuePair(KEY_URL , sta.url));

        try {
            this.db.insertEntry(tablename, list);
        } catch (Exception e) {
            Loj.e(TAG, e.getMessage());
        }
    }

    public boolean deleteTableAll(String tablename) {
        // _id>=0 matches every row with a non-negative id. The result is true only when at least
        // one row was removed, so an empty table gives false.
        return this.db.getDatabase().delete(tablename, "_id>=0", null) > 0;
    }

    public boolean deleteTable(String tablename, long rowId) {
        return this.db.getDatabase().delete(tablename, "_id=" + rowId, null) > 0;
    }

    public boolean deleteTableBySid(String tablename, String sid) {
        // sid is passed as a bound argument. A null sid becomes the literal text "null" through
        // String.valueOf.
        return this.db.getDatabase().delete(tablename, "sid=?", new String[]{String.valueOf(sid)}) > 0;
    }

    public Cursor getAllNoJoin(String tablename) {
    	Cursor cursor = this.db.getDatabase().query(
                tablename,
                new String[]{KEY_ROWID, KEY_STID, KEY_SITE, KEY_NICK, KEY_NAME, KEY_MT, KEY_SID, KEY_BR, KEY_GENRE, KEY_GENRE2, KEY_GENRE3,
                        KEY_LOGO, KEY_CT, KEY_LC, KEY_URL},
                null, null, null, null, null);
        return cursor;
    }

    /**
     * Returns every row of tablename in ascending _id order, plus a sixteenth column holding
     * sta_favorite.sid. That column is null when the station's sid is not in favorites. If
     * favorites holds the same sid twice, the row appears twice.
     */
    public Cursor getAllJoinFavorite(String tablename) {
    	String sql = 
			"SELECT "+tablename+"._id,"+tablename+".stid,"+tablename+".site,"+tablename+".nick,"+tablename+".name," +
			""+tablename+".mt,"+tablename+".sid,"+tablename+".br,"+tablename+".genre,"+tablename+".genre2," +
			""+tablename+".genre3,"+tablename+".logo,"+tablename+".ct,"+tablename+".lc,"+tablename+".url," +
			"sta_favorite.sid FROM "+tablename+" LEFT JOIN sta_favorite ON "+tablename+".sid=sta_favorite.sid " +
			"ORDER BY "+tablename+"._id ASC "
		;
		
		return this.db.getDatabase().rawQuery(sql, new String[0]);
    }

    public Cursor getAll(String tablename) {
    	// The favorites table is not joined with itself, so its cursor has 15 columns while the
    	// others have 16. Callers reading index 15 must know which table they asked for.
    	if (tablename.equals(STATION_FAVORITE)) {
    		return this.getAllNoJoin(tablename);
    	} else {
	    	return this.getAllJoinFavorite(tablename);
    	}
    }

    public Cursor getAllLocalStations() {
        Cursor cursor = this.db.getDatabase().query(
                LOCAL_RADIO,
                new String[]{KEY_ROWID, "type", "text", "URL", "bitrate", "reliability", "guide_id", "subtext", "genre_id",
                        "formats", "show_id", "item", "image", "current_track", "now_playing_id", "preset_id"},
                null, null, null, null, null);
        return cursor;
    }

    /**
     * A DISTINCT query on _id. The cursor comes back already on its first row. With no match the
     * cursor is empty, so callers should check getCount first, as updateOrInsertTable does.
     */
    public Cursor getRecord(String tablename, long rowId) {
        Cursor cursor = this.db.getDatabase().query(
                true,
                tablename,
                new String[]{KEY_ROWID, KEY_STID, KEY_SITE, KEY_NICK, KEY_NAME, KEY_MT, KEY_SID, KEY_BR, KEY_GENRE, KEY_GENRE2, KEY_GENRE3,
                        KEY_LOGO, KEY_CT, KEY_LC, KEY_URL},
                "_id=" + rowId, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getRecordByName(String tablename, String name) {
        Cursor cursor = this.db.getDatabase().query(
                true,
                tablename,
                new String[]{KEY_ROWID, KEY_STID, KEY_SITE, KEY_NICK, KEY_NAME, KEY_MT, KEY_SID, KEY_BR, KEY_GENRE, KEY_GENRE2, KEY_GENRE3,
                        KEY_LOGO, KEY_CT, KEY_LC, KEY_URL},
                "name=?", new String[]{String.valueOf(name)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Same lookup as getRecordByName but on url; updateOrInsertTable uses it to detect an existing
     * station.
     */
    public Cursor getRecordByUrl(String tablename, String url) {
        Cursor cursor = this.db.getDatabase().query(
                true,
                tablename,
                new String[]{KEY_ROWID, KEY_STID, KEY_SITE, KEY_NICK, KEY_NAME, KEY_MT, KEY_SID, KEY_BR, KEY_GENRE, KEY_GENRE2, KEY_GENRE3,
                        KEY_LOGO, KEY_CT, KEY_LC, KEY_URL},
                "url=?", new String[]{String.valueOf(url)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Writes the same columns as insertTable to the row with the given _id, and returns true when
     * at least one row changed.
     */
    public boolean updateRecord(String tablename, long rowId, String stid, String site, String nick, Station sta) {
        ContentValues args = new ContentValues();
        args.put(KEY_STID, stid);
        args.put(KEY_SITE, site);
        args.put(KEY_NICK, nick);
        args.put(KEY_NAME, sta.name);
        args.put(KEY_MT  , sta.mt);
        args.put(KEY_SID , sta.id);
        args.put(KEY_BR  , sta.br);
        args.put(KEY_GENRE, sta.genre);
        args.put(KEY_GENRE2, sta.genre2);
        args.put(KEY_GENRE3, sta.genre3);
        args.put(KEY_LOGO, sta.logo);
        args.put(KEY_CT  , sta.ct);
        args.put(KEY_LC  , sta.lc);
        args.put(KEY_URL , sta.url);

        return this.db.getDatabase().update(tablename, args, "_id=" + rowId, null) > 0;
    }
    
    public long count(String table_name) {
		String sql = makeTableSql(SQL_COUNT, table_name);
		// The result comes from DatabaseUtils.queryNumEntries, which counts all rows of the named
		// table.
		long size = DatabaseUtils.queryNumEntries(this.db.getDatabase(), table_name);
		return size;
	}
    
	private static String makeTableSql(String sql, String table_name) {
		// replaceFirst treats the pattern as a regex, and $ or backslash in the replacement are
		// special. For example, sta_history gives "COUNT (*) FROM sta_history".
		return sql.replaceFirst("__table_name__", table_name);
	}
}
