/*
 * Keeps an SQLite cache of the programme guide and of movie and series titles. Fresh data goes
 * first into staging tables: guide entries into tbl_epg_data and logos into tbl_epg_logo, which
 * are then joined into tbl_epg, while media titles go into tbl_movies_series_update and are copied
 * into tbl_movies_series. Readers query only tbl_epg and tbl_movies_series, and each first checks
 * that its table exists, returning an empty result otherwise. Guide lookups compare the stored
 * start and end text with the current time through SQLite's datetime function.
 */
package weiv.player.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import weiv.player.com.enums.DBKey;
import weiv.player.com.model.ChannelModel;
import weiv.player.com.model.EPGModel;
import weiv.player.com.model.MediaModel;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.model.ProgramModel;
import weiv.player.com.model.PrologoModel;

public class DatabaseHelper extends SQLiteOpenHelper {

    //tbl_epg
    private static final String TABLE_EPG = "tbl_epg";
    /**
     * Column names shared across tables; Tvg_ID ties each guide row to a channel, and ProTitle
     * doubles as the key that matches a programme to its logo.
     */
    private static final String ID = "ID";
    private static final String Tvg_ID = "Tvg_ID";
    private static final String ProTitle = "ProTitle";
    private static final String ProDesc = "ProDesc";
    private static final String ProStart = "ProStart";
    private static final String ProEnd = "ProEnd";
    private static final String ProLogoUrl = "ProLogoUrl";

    //tbl_epg_data
    private static final String TABLE_EPG_DATA = "tbl_epg_data";

    //tbl_epg_logo
    private static final String TABLE_EPG_LOGO = "tbl_epg_logo";

    //tbl_movies_series
    private static final String TABLE_MOVIES_SERIES = "tbl_movies_series";
    /**
     * Media columns, the same in both media tables; Media_Type holds the DBKey name of Movies or
     * Series.
     */
    private static final String Media_ID = "Media_ID";
    private static final String Media_Title = "Media_Title";
    private static final String Media_Type = "Media_Type";

    //tbl_movies_series_update
    private static final String TABLE_MOVIES_SERIES_UPDATE = "tbl_movies_series_update";

    /**
     * Schema version given to SQLiteOpenHelper; raising it runs onUpgrade, which drops and
     * recreates every table.
     */
    private static final int DB_version = 1;

    //create query
    private static final String CREATE_TABLE_EPG = "CREATE TABLE " + TABLE_EPG + "("
            + ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Tvg_ID + " TEXT, " + ProTitle +" TEXT, "
            + ProDesc + " TEXT, " + ProStart +" TEXT, "
            + ProEnd + " TEXT, " + ProLogoUrl +" TEXT)";

    /**
     * Staging copy of tbl_epg with the same columns; insertEPG_update_Data fills it without a logo
     * URL, and the join in updateEPGData supplies one.
     */
    private static final String CREATE_TABLE_EPG_DATA = "CREATE TABLE " + TABLE_EPG_DATA + "("
            + ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Tvg_ID + " TEXT, " + ProTitle +" TEXT, "
            + ProDesc +" TEXT, " + ProStart +" TEXT, "
            + ProEnd +" TEXT, " + ProLogoUrl +" TEXT)";

    private static final String CREATE_TABLE_EPG_LOGO = "CREATE TABLE " + TABLE_EPG_LOGO + "("
            + ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ProTitle + " TEXT, " + ProLogoUrl + " TEXT)";

    private static final String CREATE_TABLE_MOVIES_SERIES = "CREATE TABLE " + TABLE_MOVIES_SERIES + "("
            + ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Media_ID + " TEXT, " + Media_Title +" TEXT, "
            + Media_Type + " TEXT)";

    /**
     * Same columns in the same order as tbl_movies_series; updateTableWith copies with SELECT *,
     * so the two definitions must stay aligned.
     */
    private static final String CREATE_TABLE_MOVIES_SERIES_UPDATE = "CREATE TABLE " + TABLE_MOVIES_SERIES_UPDATE + "("
            + ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Media_ID + " TEXT, " + Media_Title +" TEXT, "
            + Media_Type + " TEXT)";


    public DatabaseHelper(Context mContext){
        // The file is opened or created on the first getReadableDatabase or getWritableDatabase
        // call, and onCreate runs only when the file is new.
        super(mContext, "WeivPlayer.db", null,DB_version);
    }

    /**
     * Runs once, when the database file is first created, building all five tables empty.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_EPG);
        db.execSQL(CREATE_TABLE_EPG_DATA);
        db.execSQL(CREATE_TABLE_EPG_LOGO);
        db.execSQL(CREATE_TABLE_MOVIES_SERIES);
        db.execSQL(CREATE_TABLE_MOVIES_SERIES_UPDATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVesion) {
        // Every table is dropped before onCreate, so an upgrade discards all cached guide and
        // media rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EPG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EPG_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EPG_LOGO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOVIES_SERIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOVIES_SERIES_UPDATE);
        onCreate(db);
    }

    public boolean isTableExists(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();

        // sqlite_master lists every table in the file; the name is bound as a parameter, so the
        // count is 1 when the table exists and 0 otherwise.
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        Cursor cursor = db.rawQuery(query, new String[]{tableName});

        boolean exists = cursor.getCount() > 0;

        cursor.close();
        return exists;
    }


    public ArrayList<ProgramModel> getEPGDataWith(String tvg_id){

        ArrayList<ProgramModel> data_list = new ArrayList<>();

        // Returns an empty list when tbl_epg has never been built.
        if(!isTableExists(TABLE_EPG)) return data_list;

        SQLiteDatabase db = this.getReadableDatabase();

        // Keeps the channel's rows whose end is still ahead of now, sorted by start, so finished
        // programmes drop out and the one on air comes first. For example, at 20:30 a 20:00–21:00
        // programme is kept and one ending at 20:00 is not. datetime('now') is in UTC, and an end
        // text datetime cannot parse gives NULL, so that row never matches.
        Cursor cursor = db.query(TABLE_EPG, null, Tvg_ID+ " =? AND datetime("+ ProEnd+ ")" +" > datetime('now')", new String[]{tvg_id}, null, null, "datetime("+ ProStart+ ")");

        if(cursor.moveToFirst()){
            do{
                ProgramModel program_details = new ProgramModel();
                // Columns are looked up by name, so the query's column order does not matter here.
                String pro_title = cursor.getString(cursor.getColumnIndex(ProTitle));
                String pro_desc = cursor.getString(cursor.getColumnIndex(ProDesc));
                String pro_logourl = cursor.getString(cursor.getColumnIndex(ProLogoUrl));
                String pro_startTime = cursor.getString(cursor.getColumnIndex(ProStart));
                String pro_endTime = cursor.getString(cursor.getColumnIndex(ProEnd));

                program_details.setTitle(pro_title);
                program_details.setDescription(pro_desc);
                program_details.setImageurl(pro_logourl);
                program_details.setStart_time(pro_startTime);
                program_details.setEnd_time(pro_endTime);

                data_list.add(program_details);
            }while(cursor.moveToNext());

        }
        cursor.close();

        return data_list;
    }


    //get Current program for each channel
    public ArrayList<ProgramModel> getCurrentProgramsWith(ArrayList<ChannelModel> channelModels){

        // One entry per channel, in the order of channelModels; a channel with nothing on air gets
        // a ProgramModel with no fields set, so index i always matches channel i.
        ArrayList<ProgramModel> current_pro_list = new ArrayList<>();

        if(!isTableExists(TABLE_EPG)) return current_pro_list;

        SQLiteDatabase db = getWritableDatabase();

        // All per-channel queries run inside one transaction on the writable database; nothing is
        // written, and endTransaction in finally ends it even if a query throws.
        db.beginTransaction();

        try{
            for(int i=0;i<channelModels.size();i++){

                ProgramModel program_details = new ProgramModel();
                // Selects the programme that started at or before now and ends after now; if rows
                // overlap, only the first one returned is used.
                Cursor cursor = db.query(TABLE_EPG,null, Tvg_ID+"=? AND datetime("+ProStart+ ") <= datetime('now') AND datetime("+ProEnd+ ") > datetime('now')",new String[]{channelModels.get(i).getTvgid()},null,null,null);
                if(cursor.moveToFirst()){
                    String pro_title = cursor.getString(cursor.getColumnIndex(ProTitle));
                    String pro_desc = cursor.getString(cursor.getColumnIndex(ProDesc));
                    String pro_logourl = cursor.getString(cursor.getColumnIndex(ProLogoUrl));
                    String pro_startTime = cursor.getString(cursor.getColumnIndex(ProStart));
                    String pro_endTime = cursor.getString(cursor.getColumnIndex(ProEnd));

                    program_details.setTitle(pro_title);
                    program_details.setDescription(pro_desc);
                    program_details.setImageurl(pro_logourl);
                    program_details.setStart_time(pro_startTime);
                    program_details.setEnd_time(pro_endTime);

                }
                cursor.close();
                current_pro_list.add(program_details);

            }

            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return current_pro_list;
    }


    //get Current program for one channel
    public ProgramModel getCurrentProgramWith(String tvgId){

        // The model is returned even when no programme is on air or tbl_epg is missing, so callers
        // get empty fields rather than null.
        ProgramModel program_details = new ProgramModel();
        if(!isTableExists(TABLE_EPG)) return program_details;
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(TABLE_EPG,null, Tvg_ID+"=? AND datetime("+ProStart+ ") <= datetime('now') AND datetime("+ProEnd+ ") > datetime('now')",new String[]{tvgId},null,null,null);
        // Only title, description and logo URL are copied; start and end times stay unset here,
        // unlike in getCurrentProgramsWith.
        if(cursor.moveToFirst()){

            String pro_title = cursor.getString(cursor.getColumnIndex(ProTitle));
            String pro_desc = cursor.getString(cursor.getColumnIndex(ProDesc));
            String pro_logourl = cursor.getString(cursor.getColumnIndex(ProLogoUrl));

            program_details.setTitle(pro_title);
            program_details.setDescription(pro_desc);
            program_details.setImageurl(pro_logourl);

        }
        cursor.close();
        return program_details;
    }

    public String getCurrentProTitle(String tvgId){

        // Returned as is when the table is missing or no programme covers the current time.
        String currnetProTitle = "";

        if(isTableExists(TABLE_EPG)) {

            SQLiteDatabase db = getReadableDatabase();

            // Fetches just the title column, with the same on-air condition as the other
            // current-programme queries.
            Cursor cursor = db.query(TABLE_EPG, new String[]{(ProTitle)}, Tvg_ID + "=? AND datetime(" + ProStart + ") <= datetime('now') AND datetime(" + ProEnd + ") > datetime('now')", new String[]{tvgId}, null, null, null);
            if (cursor.moveToFirst()) {
                currnetProTitle = cursor.getString(cursor.getColumnIndex(ProTitle));
            }
            cursor.close();
        }
        return currnetProTitle;
    }


    //replace the contents of toTable with fromTable, then empty fromTable
    private void updateTableWith(SQLiteDatabase db, String toTable, String fromTable){

        // The target is cleared first, because SELECT * also copies the ID primary keys, and old
        // rows would collide with them. The source is emptied last, so it holds data only during
        // the copy. One transaction: readers never see the target empty, and an interruption
        // keeps the old rows.
        String deleteData = "DELETE FROM " + toTable +";";
        // Copies every column by position, so toTable and fromTable need the same column order.
        String insertData = "INSERT INTO " + toTable
                +" SELECT * FROM " +fromTable+";";
        String updateForEmpty = "DELETE FROM " + fromTable +";";

        db.beginTransaction();
        try {
            db.execSQL(deleteData);
            db.execSQL(insertData);
            db.execSQL(updateForEmpty);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertEPG_update_Data(ArrayList<EPGModel> epg_data) {
        Log.e("EPG DATA--->", "Insert Start");
        // The clear-or-create step runs outside the insert transaction, so tbl_epg_data is already
        // empty while the rows are inserted.
        SQLiteDatabase db = this.getWritableDatabase();

        if(isTableExists(TABLE_EPG_DATA)){
            db.execSQL("DELETE FROM " + TABLE_EPG_DATA+";");
        }else{
            db.execSQL(CREATE_TABLE_EPG_DATA);
        }

        db.beginTransaction();
        try {
            // All rows go in one transaction, so a failure partway leaves none of this batch in
            // tbl_epg_data.
            for (int i = 0; i < epg_data.size(); i++) {

                EPGModel epg_details = epg_data.get(i);
                String tvg_id = epg_details.getTvg_id();
                // The programme list is copied into a new ArrayList before iterating.
                ArrayList<ProgramModel> pro_data = new ArrayList<ProgramModel>(epg_details.getPrograms());
                for (int j = 0; j < pro_data.size(); j++) {
                    ProgramModel pro_details = pro_data.get(j);
                    ContentValues epg_row_data = new ContentValues();

                    // Each programme becomes one row tagged with its channel's tvg id; ProLogoUrl
                    // is left NULL for the join in updateEPGData to fill.
                    epg_row_data.put(Tvg_ID, tvg_id);
                    epg_row_data.put(ProTitle, pro_details.getTitle());
                    epg_row_data.put(ProDesc, pro_details.getDescription());
                    epg_row_data.put(ProStart, pro_details.getStart_time());
                    epg_row_data.put(ProEnd, pro_details.getEnd_time());

                    db.insert(TABLE_EPG_DATA, null, epg_row_data);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.e("EPG DATA--->", "Insert END");
    }

    /**
     * Replaces tbl_epg_logo with the given show names and image URLs, then rebuilds tbl_epg from
     * tbl_epg_data joined with the new logos. insertEPG_update_Data must therefore run first, or
     * tbl_epg is rebuilt from stale or empty guide rows.
     */
    public void insertEPG_update_ProLogoURL(ArrayList<PrologoModel> logoModels) {
        Log.e("LOGO DATA--->", "Insert Start");
        SQLiteDatabase db = this.getWritableDatabase();

        if(isTableExists(TABLE_EPG_LOGO)){
            db.execSQL("DELETE FROM " + TABLE_EPG_LOGO+";");
        }else{
            db.execSQL(CREATE_TABLE_EPG_LOGO);
        }

        db.beginTransaction();

        try {
            for(int i = 0 ; i < logoModels.size(); i++){

                PrologoModel prologo = logoModels.get(i);

                ContentValues logo_row_data = new ContentValues();

                // The show name is stored under ProTitle so that it pairs with programme titles in
                // the join.
                logo_row_data.put(ProTitle, prologo.getShowname());
                logo_row_data.put(ProLogoUrl, prologo.getImageurl());

                db.insert(TABLE_EPG_LOGO, null, logo_row_data);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.e("LOGO DATA--->", "Insert END");

        // One transaction, as in updateTableWith: tbl_epg is never seen empty, and an
        // interruption keeps the old guide.
        db.beginTransaction();
        try {
            // updateEPGData gets the same cached database object from getWritableDatabase, so its
            // delete and insert run inside this transaction.
            updateEPGData();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds tbl_epg from scratch: it clears or creates the table, then inserts one row for each
     * tbl_epg_data row and each logo matching its title.
     */
    private void updateEPGData() {
        SQLiteDatabase db = this.getWritableDatabase();
        if(isTableExists(TABLE_EPG)){
            db.execSQL("DELETE FROM "+TABLE_EPG+";");
        }else{
            db.execSQL(CREATE_TABLE_EPG);
        }

        // The LEFT JOIN keeps programmes with no logo and gives them a NULL ProLogoUrl, while a
        // title listed twice in tbl_epg_logo yields two rows. Titles must match exactly, so 'News'
        // and 'news' do not pair under SQLite's default comparison.
        String epg_update = "INSERT INTO "+TABLE_EPG+" ("+Tvg_ID+", "+ProTitle+", "+ProDesc+", "+ProStart+", "+ProEnd+", "+ProLogoUrl+") "
                +"SELECT "+TABLE_EPG_DATA+"."+Tvg_ID+", "+TABLE_EPG_DATA+"."+ProTitle+", "+TABLE_EPG_DATA+"."+ProDesc+", "+TABLE_EPG_DATA+"."+ProStart+", "+TABLE_EPG_DATA+"."+ProEnd+", "+TABLE_EPG_LOGO+"."+ProLogoUrl+" "
                +"FROM "+TABLE_EPG_DATA+" LEFT JOIN "+TABLE_EPG_LOGO+" ON "+TABLE_EPG_DATA+"."+ProTitle+" = "+TABLE_EPG_LOGO+"."+ProTitle+";";

        db.execSQL(epg_update);

    }

    //insert movies, series data
    public void insert_Movies_Series_Data(ArrayList<MovieItemModel> movies, ArrayList<MovieItemModel> series){

        Log.e("MOVIE&SERIE--->", "Insert Start");

        SQLiteDatabase db = this.getWritableDatabase();

        // tbl_movies_series is only created here and not cleared, because updateTableWith replaces
        // its contents afterward.
        if(!isTableExists(TABLE_MOVIES_SERIES)){
            db.execSQL(CREATE_TABLE_MOVIES_SERIES);
        }

        if(isTableExists(TABLE_MOVIES_SERIES_UPDATE)){
            db.execSQL("DELETE FROM "+TABLE_MOVIES_SERIES_UPDATE+";");
        }else{
            db.execSQL(CREATE_TABLE_MOVIES_SERIES_UPDATE);
        }

        db.beginTransaction();

        try {
            // Movies go in before series; every row carries the item's id as text and a DBKey name
            // as its type.
            for(int i = 0;i<movies.size();i++){
                ContentValues movie_data = new ContentValues();

                MovieItemModel movie_or_serie_model = movies.get(i);
                String media_id = String.valueOf(movie_or_serie_model.getId());
                String media_title = movie_or_serie_model.getTitle();
                String media_type = DBKey.Movies.toString();

                movie_data.put(Media_ID, media_id);
                movie_data.put(Media_Title, media_title);
                movie_data.put(Media_Type, media_type);

                db.insert(TABLE_MOVIES_SERIES_UPDATE, null, movie_data);

            }
            for(int i = 0;i<series.size();i++){
                ContentValues serie_data = new ContentValues();

                MovieItemModel movie_or_serie_model = series.get(i);
                String media_id = String.valueOf(movie_or_serie_model.getId());
                String media_title = movie_or_serie_model.getTitle();
                String media_type = DBKey.Series.toString();

                serie_data.put(Media_ID, media_id);
                serie_data.put(Media_Title, media_title);
                serie_data.put(Media_Type, media_type);

                db.insert(TABLE_MOVIES_SERIES_UPDATE, null, serie_data);

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        Log.e("MOVIE&SERIE--->", "Insert END");


        // The live table is replaced only after the staging inserts have committed, in a separate
        // transaction.
        updateTableWith(db, TABLE_MOVIES_SERIES, TABLE_MOVIES_SERIES_UPDATE);

        Log.e("MOVIE&SERIE--->", "UPDATED");
    }

    public ArrayList<MediaModel> getMovieSerieData(){

        ArrayList<MediaModel> mediaModels = new ArrayList<>();

        if(!isTableExists(TABLE_MOVIES_SERIES)) return mediaModels;

        SQLiteDatabase db = this.getReadableDatabase();

        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_MOVIES_SERIES, null);

        if(cursor != null){
            if(cursor.moveToFirst()){
                do{
                    MediaModel mediaModel = new MediaModel();

                    String media_id = cursor.getString(cursor.getColumnIndex(Media_ID));
                    String media_title = cursor.getString(cursor.getColumnIndex(Media_Title));
                    String media_type = cursor.getString(cursor.getColumnIndex(Media_Type));

                    mediaModel.setMedia_ID(media_id);
                    mediaModel.setMedia_Title(media_title);
                    mediaModel.setMedia_Type(media_type);

                    mediaModels.add(mediaModel);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return mediaModels;
    }

    public ArrayList<MediaModel> getMovieData(String name){

        ArrayList<MediaModel> mediaModels = new ArrayList<>();

        if(!isTableExists(TABLE_MOVIES_SERIES)) return mediaModels;

        SQLiteDatabase db = this.getReadableDatabase();

        // Substring match on the title: the name is wrapped in % and bound, so any % or _ inside
        // it also acts as a wildcard, and SQLite's LIKE ignores ASCII case. The type is compared
        // with the literal 'movies', and LIMIT 20 in the selection caps the result.
        Cursor cursor = db.query(TABLE_MOVIES_SERIES,null, Media_Type + " = 'movies' AND " + Media_Title + " like ? LIMIT 20", new String[]{"%" + name +"%"},null,null,null);

        if(cursor.moveToFirst()){
            do{
                MediaModel mediaModel = new MediaModel();

                String media_id = cursor.getString(cursor.getColumnIndex(Media_ID));
                String media_title = cursor.getString(cursor.getColumnIndex(Media_Title));
                String media_type = cursor.getString(cursor.getColumnIndex(Media_Type));

                mediaModel.setMedia_ID(media_id);
                mediaModel.setMedia_Title(media_title);
                mediaModel.setMedia_Type(media_type);

                mediaModels.add(mediaModel);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return mediaModels;
    }

    public ArrayList<MediaModel> getSerieData(String name){

        ArrayList<MediaModel> mediaModels = new ArrayList<>();

        if(!isTableExists(TABLE_MOVIES_SERIES)) return mediaModels;

        SQLiteDatabase db = this.getReadableDatabase();

        // Same search as getMovieData, against the literal type 'series'.
        Cursor cursor = db.query(TABLE_MOVIES_SERIES,null, Media_Type + " = 'series' AND " + Media_Title + " like ? LIMIT 20", new String[]{"%" + name +"%"},null,null,null);

        if(cursor != null){
            if(cursor.moveToFirst()){
                do{
                    MediaModel mediaModel = new MediaModel();

                    String media_id = cursor.getString(cursor.getColumnIndex(Media_ID));
                    String media_title = cursor.getString(cursor.getColumnIndex(Media_Title));
                    String media_type = cursor.getString(cursor.getColumnIndex(Media_Type));

                    mediaModel.setMedia_ID(media_id);
                    mediaModel.setMedia_Title(media_title);
                    mediaModel.setMedia_Type(media_type);

                    mediaModels.add(mediaModel);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return mediaModels;
    }


    /**
     * Closes the shared database object; a later getReadableDatabase or getWritableDatabase call
     * opens it again.
     */
    public void closeDatabase(){
        SQLiteDatabase db = getWritableDatabase();
        db.close();
    }
}
