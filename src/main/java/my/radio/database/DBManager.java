/*
 * Moves radio station lists between in-memory models and the local SQLite tables behind
 * DBAdapterStation2, most methods opening an adapter, doing one job and closing it. Writers decide
 * per table whether old rows go, using a stored ranking timestamp or a stored genre or keyword
 * name, then write each station; readers walk a cursor and map columns onto Station or
 * LocalStation by fixed position. On a Japan default locale, initialize reads a bundled JSON asset
 * through the stream helpers at the end and hands the resulting stations to the same writer for
 * the local table.
 */
package my.radio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import common.dbgutil.Loj;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import my.radio.shoutcast.Station;
import my.radio.shoutcast.Stations;
import my.tin.model.LocalStation;
import my.tin.model.LocalStations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppResources;

/**
 * database manager class
 */
public class DBManager {
    static final String TAG = DBManager.class.getSimpleName();
    // ranking station timeout 1 hour
    static final long RANKING_STA_TIMEOUT_MILLIS = 60 * 60 * 1000;
    
    /**
     * Charset name that loadTextLocal and loadTextAsset pass on to the String constructor in
     * loadText, which throws UnsupportedEncodingException for a name the platform does not know.
     */
    private static final String DEFAULT_ENCORDING = "UTF-8";
    /**
     * 8192 bytes, used by readStream both as the BufferedInputStream buffer and as the most bytes
     * taken per read.
     */
    private static final int DEFAULT_READ_LENGTH = 1024 * 8;
    
    /**
     * @param context {@link Context}
     * @param init unused
     */
    public static void initialize(Context context, boolean init) {
        // add fixed data of japan radio stations into local station table
        insertJapanFixedStations(context, "sta_local");
    }

    /**
     * A null or empty list returns before the database is opened, so existing rows stay; otherwise
     * the named table is cleared and every station is inserted into radio_local in a single
     * transaction.
     */
    public static void writeLocalStations(Context context, String tablename, LocalStations stations) {
        if (stations == null) {
            Loj.d(TAG, "null stations");
            return;
        }

        int count = stations.station_ar.size();
        if (count == 0) {
            Loj.d(TAG, "empty station_ar");
            return;
        }

        DBAdapterStation2 db = new DBAdapterStation2(context);
        db.open();

        // delete all data of this table
        db.deleteTableAll(tablename);

        // in order to improve speed
        final String sql = "insert into radio_local" +
                "(type,text,URL,bitrate,reliability,guide_id,subtext,genre_id,formats,show_id,item,image,current_track,now_playing_id,preset_id)" +
                " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Compiled once and reused for every row; each pass binds all fifteen parameters, so no
        // value from the previous station carries over.
        SQLiteStatement statment = db.getDB().compileStatement(sql);

        // One transaction turns the loop into a single commit; setTransactionSuccessful must run
        // before endTransaction, or endTransaction rolls all the inserts back.
        db.getDB().beginTransaction();
        for (LocalStation station : stations.station_ar) {
            // SQLiteStatement.bindString rejects null with an IllegalArgumentException, so each
            // missing field is stored as an empty string.
            statment.bindString(1, station.type == null ? "" : station.type); // type
            statment.bindString(2, station.text == null ? "" : station.text); // text
            statment.bindString(3, station.URL == null ? "" : station.URL); // URL
            statment.bindString(4, station.bitrate == null ? "" : station.bitrate); // bitrate
            statment.bindString(5, station.reliability == null ? "" : station.reliability); // reliability
            statment.bindString(6, station.guide_id == null ? "" : station.guide_id); // guide_id
            statment.bindString(7, station.subtext == null ? "" : station.subtext); // subtext
            statment.bindString(8, station.genre_id == null ? "" : station.genre_id); // genre_id
            statment.bindString(9, station.formats == null ? "" : station.formats); // formats
            statment.bindString(10, station.show_id == null ? "" : station.show_id); // show_id
            statment.bindString(11, station.item == null ? "" : station.item); // item
            statment.bindString(12, station.image == null ? "" : station.image); // image
            statment.bindString(13, station.current_track == null ? "" : station.current_track); // current_track
            statment.bindString(14, station.now_playing_id == null ? "" : station.now_playing_id); // now_playing_id
            statment.bindString(15, station.preset_id == null ? "" : station.preset_id); // preset_id
            statment.executeInsert();
        }
        db.getDB().setTransactionSuccessful();
        db.getDB().endTransaction();
        db.close();

        db.close();
    }
    
    /**
     * Stores a fetched list into one table after deciding whether old rows go: the ranking table
     * is cleared only when its stored timestamp is over an hour old, the local, category, times
     * and keyword tables only when category_name differs from the name saved for that table, and
     * any other table on every call. The timestamp or name is then saved for the next call to
     * compare against.
     */
    public static void writeStations(Context context, String tablename, Stations stations, String cc, String category_name, String category_id) {
        if (stations == null) {
            Loj.d(TAG, "null stations");
            return;
        }

        // An answer with no stations still clears the table below (a keyword or genre with no
        // hits must not list the stations of the one before).
        int count = stations.station_ar.size();

        DBAdapterStation2 db = new DBAdapterStation2(context);
        db.open();

        // Example: two calls for sta_category with the name "Jazz" clear nothing on the second
        // call, so the first call's rows stay and the second list is written on top of them; a
        // call with "Rock" empties the table first.
        if (tablename.equals("sta_ranking")) {
            if (isRankingRecordsTimeout(context)) {
                Loj.d(TAG, "old ranking radio stations removed");
                db.deleteTableAll(tablename); // delete old data
            }

            // Rewritten on every ranking write, so the hour counts from the last write, not the
            // last clear: writes every thirty minutes never clear the table.
            db.write_rank_timestamp(); // update timestamp
        } else if (tablename.equals("sta_local")) {
            if (!db.read_local_genre_2nd().equals(category_name)) {
                db.deleteTableAll(tablename); // delete old data
            }

            db.write_local_genre_2nd(category_name); // update category
        } else if (tablename.equals("sta_category")) {
            if (!db.read_cate_genre().equals(category_name)) {
                db.deleteTableAll(tablename); // delete old data
            }

            db.write_cate_genre(category_name); // update category
        } else if (tablename.equals("sta_times")) {
            if (!db.read_times_genre_2nd().equals(category_name)) {
                db.deleteTableAll(tablename); // delete old data
            }

            db.write_times_genre_2nd(category_name); // update category
        } else if (tablename.equals("sta_keyword")) {
            if (!db.read_keyword().equals(category_name)) {
                db.deleteTableAll(tablename); // delete old data
            }

            db.write_keyword(category_name); // update category
        } else {
            db.deleteTableAll(tablename); // delete old data
        }

        // base comes from the tunein part of the answer; without it each station keeps the url it
        // arrived with.
        String base = null;
        if(stations.tunein != null){
            base = stations.tunein.base;
        }
        
        for(int i = 0; i < count; i ++){
            Station station = stations.station_ar.get(i);
            
            // reset station url
            String uid = station.id;
            if(base != null){
                // Built from a fixed host, then base, then ?id= and the station id, and stored in
                // the caller's Station object, so the list passed in changes too.
                String url = "http://yp.shoutcast.com/"+base+"?id="+uid;
                station.url = url;
            }
            db.updateOrInsertTable(tablename, "", "shoutcast", "", station);
        }

        db.close();
    }

    /**
     * Copies text, image, URL, guide_id and subtext into a Station, adds the local-radio genre
     * label and fav "0", and stores it through writeStation.
     */
    public static void writeLocalStation(Context context, String tablename, String country, String code, LocalStation station) {
        if (station == null) {
            Loj.d(TAG, "null LocalStation");
            return;
        }

        Station newStation = new Station();
        newStation.name = station.getValue("text");
        newStation.logo = station.getValue("image");
        newStation.url = station.getValue("URL");
        newStation.id = station.getValue("guide_id");
        newStation.ct = station.getValue("subtext");
        newStation.genre3 = context.getString(AppResources.StringIds.parameter_local_radio); // fixed
        newStation.fav = "0"; // default false

        writeStation(context, tablename, country, code, newStation);
    }

    /**
     * Opens and closes the database on every call, so writing a list this way costs one open per
     * station.
     */
    public static void writeStation(Context context, String tablename, String country, String code, Station station) {
        if (station == null) {
            Loj.d(TAG, "null station");
            return;
        }
        DBAdapterStation2 db = new DBAdapterStation2(context);
        db.open();

        db.updateOrInsertTable(tablename, "", country, code, station);

        db.close();
    }

    public static void deleteStation(Context context, String tablename, String id) {
        if (id == null) {
            Loj.d(TAG, "null id");
            return;
        }

        DBAdapterStation2 db = new DBAdapterStation2(context);
        db.open();

        db.deleteTableBySid(tablename, id);

        db.close();
    }
    
    /**
     * Returns every row of the table as Stations, or null when there is no context.
     */
    static public Stations readStations(Context context, String table) {
        if (context == null) {
            return null;
        }
        
        Stations stations = new Stations();
        List<Station> sta = new ArrayList<Station>();
        DBAdapterStation2 db = new DBAdapterStation2(context);
        db.open();
        
        // Columns are read by position, 4 through 14 into name through url, so this depends on the
        // table's column order; columns 0 to 3 are not read.
        Cursor c = db.getAll(table);
        if (c.moveToFirst()) {
            do {
                Station station_spec = new Station();
                station_spec.name = c.getString(4);
                station_spec.mt   = c.getString(5);
                station_spec.id   = c.getString(6);
                station_spec.br   = c.getString(7);
                
                station_spec.genre  = c.getString(8);
                station_spec.genre2 = c.getString(9);
                station_spec.genre3 = c.getString(10);
                
                station_spec.logo = c.getString(11);
                station_spec.ct   = c.getString(12);
                station_spec.lc   = c.getString(13);
                station_spec.url  = c.getString(14);
                // Tables with 15 or fewer columns have no favorite column; their rows get an empty
                // fav instead of a cursor index error.
                if(c.getColumnCount() > 15){
                    station_spec.fav  = c.getString(15);
                } else {
                    station_spec.fav = "";
                }
                sta.add(station_spec);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        
        stations.station_ar = sta;
        
        return stations;
    }

    /**
     * Copies cursor column i into LocalStation field i for every index of its fields array, so the
     * query must return at least that many columns in that order; returns null only for a null
     * context.
     */
    static public List<LocalStation> readLocalStations(Context context) {
        Loj.d(TAG, "readLocalStations table=radio_local");
        if (context == null) {
            return null;
        }

        List<LocalStation> sta = new ArrayList<LocalStation>();
        DBAdapterStation2 db = new DBAdapterStation2(context);
        db.open();

        Cursor c = db.getAllLocalStations();
        if (c.moveToFirst()) {
            do {
                LocalStation station_spec = new LocalStation();
                for (int i = 0; i < station_spec.fields.length; ++i) {
                    station_spec.setValue(i, c.getString(i));
                }
                sta.add(station_spec);
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return sta;
    }

    /**
     * True when more than an hour has passed since the stored ranking timestamp; r is always
     * false, so the result is just that test. A timestamp 3,600,000 ms old gives false and
     * 3,600,001 ms gives true, since the test is strictly greater.
     */
    static public boolean isRankingRecordsTimeout(Context context) {
        final boolean r = false;
        long timestamp;
        DBAdapterStation2 db = new DBAdapterStation2(context);
        timestamp = db.read_rank_timestamp();

        long now = System.currentTimeMillis();
        return (now - timestamp > RANKING_STA_TIMEOUT_MILLIS ? true : r);
    }

    /**
     * Case-sensitive String.equals, the same test writeStations uses to decide whether sta_local
     * is cleared.
     */
    static public boolean isLocalRadioRecordsSameGenre(Context context, String genre) {
        DBAdapterStation2 db = new DBAdapterStation2(context);
        String localGenre = db.read_local_genre_2nd();
        return localGenre.equals(genre);
    }

    /**
     * query the database
     * 
     * @param context
     * @param tablename - which table
     * @return total number of stations
     */
    static public long count(Context context, String tablename){
        long count = 0;
        DBAdapterStation2 db = new DBAdapterStation2(context);
        db.open();
        count = db.count(tablename);
        db.close();
        
        return count;
    }
    
    // get populer stations from local json data file into database
    public static void insertJapanFixedStations(Context context, String tablename) {
        // Only a default locale equal to Locale.JAPAN, language ja with country JP, continues;
        // plain ja or any other locale returns without touching the database.
        Locale currentLocale = Locale.getDefault();
        if (!Locale.JAPAN.equals(currentLocale)) {
            return;
        }

        // An unreadable or malformed asset gives an empty array, so an empty list is written
        // below.
        JSONArray jsonShoutcastStations = parseJapanRadioStations(context, "json/japan_radio_stations.json");
        Stations shoutcastStations = new Stations();
        shoutcastStations = mergeFixedLocalStations(shoutcastStations, jsonShoutcastStations);

        // cc is ja_JP and category_name the Japanese genre label; as sta_local is cleared only
        // when that label differs from the stored one, a repeat run with the same label keeps the
        // rows already there.
        writeStations(context, tablename, shoutcastStations,
                currentLocale.toString(), context.getString(AppResources.StringIds.japan_genre), "");
    }

    /**
     * Reads to the end in chunks of bufferSize and returns all bytes; an empty stream gives an
     * empty array. The input is closed in finally whether or not reading fails, and a close error
     * is only logged, so just read errors reach the caller.
     */
    public static final byte[] readStream(InputStream input, int bufferSize) throws IOException{
        ByteArrayOutputStream output = new ByteArrayOutputStream(bufferSize);
        int len = 0;
        byte[] data = new byte[bufferSize];
        input = new BufferedInputStream(input, bufferSize);
        try {
            while((len  = input.read(data, 0, bufferSize)) > 0){
                output.write(data, 0, len);
            }
            return output.toByteArray();
        } finally{
            try {
                output.reset();
                input.close();
            } catch (Exception e) {
                Loj.e(TAG, e.getMessage());
            }
        }
    }

    public static final String loadText(InputStream input, String encording) throws IOException{
        byte[] data = readStream(input, DEFAULT_READ_LENGTH);
        return new String(data, encording);
    }

    /**
     * A missing file fails here with FileNotFoundException, an IOException, before loadText runs.
     */
    public static final String loadTextLocal(String fileFullPath) throws IOException{
        InputStream input = new FileInputStream(fileFullPath);
        return loadText(input, DEFAULT_ENCORDING);
    }

    public static final String loadTextAsset(Context context, String filename) throws IOException{
        InputStream input = context.getAssets().open(filename);
        return loadText(input, DEFAULT_ENCORDING);
    }

    /**
     * Returns the array under the key Radio_App of the asset's top-level JSON object; any read or
     * parse failure is logged and gives an empty JSONArray, never null.
     */
    public static final JSONArray parseJapanRadioStations(Context context, String stations_file) {
        String stations_json_string = "";
        try {
            stations_json_string = loadTextAsset(context, stations_file);
        } catch (IOException e) {
            Loj.e(TAG, e.getMessage());
        }

        JSONObject jsonObj;
        JSONArray jsonRadiostations = new JSONArray();
        // An empty string means the asset could not be read, so parsing is skipped.
        if (!stations_json_string.equals("")) {
            try {
                jsonObj = new JSONObject(stations_json_string);
                jsonRadiostations = jsonObj.getJSONArray("Radio_App");
            } catch (JSONException e) {
                Loj.e(TAG, e.getMessage());
            }
        }
        return jsonRadiostations;
    }

    /**
     * Fills name, id, logo and url of a new Station per entry and leaves the rest empty. Walking
     * from the last entry and inserting each at index 0 keeps file order ahead of existing
     * stations: A, B, C are added as C, then B, then A, giving A, B, C. A missing key throws and
     * stops the loop, keeping only entries after the bad one.
     */
    private static Stations mergeFixedLocalStations(Stations shoutcastStations, JSONArray jsonRadioStations) {
        List<Station> stations = shoutcastStations.station_ar;
        try {
            for (int i = jsonRadioStations.length() - 1; i >= 0; i--) {
                Station aStationFromRadio = new Station(); // new memory each time
                JSONObject oneObject = jsonRadioStations.getJSONObject(i);
                aStationFromRadio.name = oneObject.getString("radio_name");
                aStationFromRadio.mt   = "";
                aStationFromRadio.id   = oneObject.getString("id");
                aStationFromRadio.br   = "";
                aStationFromRadio.genre  = "";
                aStationFromRadio.genre2 = "";
                aStationFromRadio.genre3 = "";
                aStationFromRadio.logo = oneObject.getString("radio_image");
                aStationFromRadio.ct   = "";
                aStationFromRadio.lc   = "";
                aStationFromRadio.url  = oneObject.getString("radio_url");
                stations.add(0, aStationFromRadio); // insert to the head
            }
            shoutcastStations.station_ar = stations;
        } catch (JSONException e) {
            Loj.e(TAG, e.getMessage());
        }
        return shoutcastStations;
    }
}
