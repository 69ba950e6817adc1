/*
 * Opens the app's SQLite file "store.db" at schema version 202 through Android's SQLiteOpenHelper,
 * and hands out one shared helper from getInstance. On a first install, onCreate builds ten tables
 * from the column-list constants, inserts the single system row with s_id 0 and seeds the cache
 * table with one row per fixed c_id key. On existing installs, onUpgrade applies cumulative steps,
 * each guarded by oldVersion < N, so a device several versions behind runs every later step in
 * ascending order. Both paths share the column constants and the cache keys, so a schema or key
 * change must be made in both methods.
 */
package com.jalviria.topgames.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by the first getInstance call and returned unchanged by every later call.
     */
    private static DBHelper mInstance = null;

    private static final String DB_NAME = "store.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * it is larger. A new step such as oldVersion<203 only ever runs after this is raised to at
     * least 203.
     */
    private static final int DB_VERSION = 202;

    /**
     * Each constant holds only the parenthesised column list, and the table name is prepended
     * where it is used, e.g. "create table games " + DB_CREATE_GAMES.
     */
    private static final String DB_CREATE_GAMES =
            "( g_code text primary key, g_date_sync text)";
    /**
     * top has no primary key, so several rows may share a t_code.
     */
    private static final String DB_CREATE_TOP =
            "( t_code text not null, t_group int, t_concept int, t_free int, t_new int, " +
            "t_top_pos int, t_change int, t_id int, t_rating int, t_play int, t_review text, t_comment int, " +
            "t_name_1 text not null, t_name_2 text not null, t_image blob)";
    private static final String DB_CREATE_SYSTEM =
            "( s_id integer primary key, s_user_id integer, s_user_login text, " +
            "s_user_token text, s_user_email text, s_user_email_status int, s_user_login_new text, " +
            "s_user_image text, s_user_image_status int, s_friend_count int, s_friend_new_count int, " +
            "s_game_new_count int, s_rating int, s_drating int, s_update int, s_promo_cnt int, " +
            "s_promo_upd int, s_flag_show_games int, s_flag_news int, s_admin int, s_date_sync text)";
    private static final String DB_CREATE_FRIENDS =
            "( f_id integer not null, f_concept integer not null, f_rating integer not null, f_rating_moderator integer, " +
            "f_image text, f_type integer not null, f_login text not null, f_visible integer not null, " +
            "f_cnt_games integer, f_comment integer, f_cnt_users integer)";
    /**
     * c_id is the primary key, so each fixed key can hold only one row. Inserting a key that
     * already exists makes db.insert return -1 instead of throwing.
     */
    private static final String DB_CREATE_CACHE =
            "( c_id integer primary key, c_page integer, c_flag_next integer)";
    /**
     * Keyed by c_concept, and unlike cache it is never seeded with rows here.
     */
    private static final String DB_CREATE_CACHE2 =
            "( c_concept integer primary key, c_id integer, c_parent integer, c_flag_next integer)";

    private static final String DB_CREATE_PROMO =
            "( p_code int not null, p_type int, p_label text, p_head text, p_text text, " +
            "p_name text, p_cnt_view int, p_cnt_view_uniq int, p_image text)";

    private static final String DB_CREATE_COMPANY =
            "( d_id integer not null, d_name text not null, d_image text, d_msg text, " +
            "d_rating int, d_cnt_games integer)";

    private static final String DB_CREATE_COMMENTS =
            "( q_id integer not null, q_parent integer not null, q_game_id integer not null, " +
            "q_flag_edit integer, q_login text, q_image text, " +
            "q_msg text, q_date text)";

    private static final String DB_CREATE_COMMENTS_2 =
            "( g_id integer not null, g_code text, g_name text, g_image text, " +
            "q_concept integer not null, q_id integer not null, q_login text, " +
            "q_msg text, q_date text)";

    /**
     * Stores the application context so that the shared helper does not keep an Activity alive.
     * The ctx passed on later calls is ignored.
     */
    public static DBHelper getInstance(Context ctx) {
        if(mInstance == null) {
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The constructor is public, so callers can also build separate helpers on the same file. No
     * database is opened until a readable or writable database is first requested.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file does not exist, and onUpgrade is not run after it. It
        // must therefore produce the complete version-202 schema by itself, including every column
        // that onUpgrade adds with ALTER TABLE.
        db.execSQL("create table games " + DB_CREATE_GAMES);
        db.execSQL("create table top " + DB_CREATE_TOP);
        db.execSQL("create table system " + DB_CREATE_SYSTEM);
        db.execSQL("create table friends " + DB_CREATE_FRIENDS);
        db.execSQL("create table cache " + DB_CREATE_CACHE);
        db.execSQL("create table promo " + DB_CREATE_PROMO);
        db.execSQL("create table company " + DB_CREATE_COMPANY);
        db.execSQL("create table comments " + DB_CREATE_COMMENTS);
        db.execSQL("create table comments2 " + DB_CREATE_COMMENTS_2);
        db.execSQL("create table cache2 " + DB_CREATE_CACHE2);

        // Only this one system row is ever inserted. The updates in onUpgrade target it with s_id
        // = 0, so its id must stay 0.
        ContentValues cv = new ContentValues();
        cv.put("s_id", 0);
        cv.put("s_user_id", -1);
        cv.put("s_friend_count",0);
        cv.put("s_friend_new_count",0);
        cv.put("s_game_new_count",0);
        cv.put("s_promo_cnt",1);
        cv.put("s_flag_show_games",0);
        cv.put("s_promo_upd",0);
        cv.put("s_update",0);
        cv.put("s_flag_news",1);
        cv.put("s_admin",0);
        cv.put("s_user_login_new","");
        cv.put("s_date_sync", "12-12-2012");
        db.insert("system", "s_id", cv);

        // One ContentValues is reused for every insert: c_page and c_flag_next stay 0 while put
        // replaces c_id each time. The loops add keys 0–5, 2000–2019 and 3000–3019, which is 6 +
        // 20 + 20 = 46 rows.
        ContentValues cvC = new ContentValues();
        cvC.put("c_page", 0);
        cvC.put("c_flag_next", 0);
        for(int i=0;i<6;i++){
            cvC.put("c_id", i);
            db.insert("cache", "c_id", cvC);
        }
        for(int i=2000;i<2020;i++){
            cvC.put("c_id", i);
            db.insert("cache", "c_id", cvC);
        }
        for(int i=3000;i<3020;i++){
            cvC.put("c_id", i);
            db.insert("cache", "c_id", cvC);
        }

        // A key added here reaches only fresh installs. Existing installs get it only from a
        // matching onUpgrade step, as with 1001–1004, 610 and 710.
        cvC.put("c_id", 210);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 215);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 220);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 110);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 120);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 130);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 410);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 411);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 420);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 430);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 1001);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 1002);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 1003);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 1004);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 610);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 710);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 1501);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 830);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 160);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 170);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 910);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 216);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 405);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 351);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 352);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 353);
        db.insert("cache", "c_id", cvC);
        cvC.put("c_id", 354);
        db.insert("cache", "c_id", cvC);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step tests only oldVersion and never newVersion. For example, upgrading from 195
        // runs the unconditional update, then the <196, <197, <198, <200, <201 and <202 blocks, in
        // that order.
        if(oldVersion<3){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            cvC.put("c_id", 1001);
            db.insert("cache", "c_id", cvC);
            cvC.put("c_id", 1002);
            db.insert("cache", "c_id", cvC);
            // Adds the column that the unconditional update just below writes to, so this step
            // must stay ahead of that update.
            db.execSQL("ALTER TABLE system ADD s_flag_news INT");
        }

        // This runs on every upgrade, whatever the old version, and sets s_flag_news back to 1 on
        // the system row.
        db.execSQL("UPDATE "+"system"+" SET s_flag_news = 1 WHERE "+"s_id"+" = 0");

        // Cache inserts here need no guard against duplicates, because an existing c_id makes the
        // insert fail quietly and the step carries on.
        if(oldVersion<130){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            cvC.put("c_id", 1003);
            db.insert("cache", "c_id", cvC);
        }

        if(oldVersion<146){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            cvC.put("c_id", 1004);
            db.insert("cache", "c_id", cvC);
            // ALTER TABLE ADD gives existing rows NULL in the new column.
            db.execSQL("ALTER TABLE promo ADD p_cnt_click INT");
        }
        if(oldVersion<160){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            cvC.put("c_id", 610);
            db.insert("cache", "c_id", cvC);
            cvC.put("c_id", 710);
            db.insert("cache", "c_id", cvC);
            // Guarded so that it runs only on files created before company existed. Creating a
            // table that already exists throws, and the helper runs upgrades in a transaction, so
            // the whole upgrade would roll back and be retried on the next open.
            db.execSQL("create table company "+DB_CREATE_COMPANY);
        }
        if(oldVersion<180){
            // Existing system rows get NULL here, because no default is given.
            db.execSQL("ALTER TABLE system ADD s_drating INT");
        }

        if(oldVersion<181){
            db.execSQL("ALTER TABLE system ADD s_user_image TEXT");
            db.execSQL("ALTER TABLE system ADD s_user_image_status INT");
            db.execSQL("ALTER TABLE friends ADD f_image TEXT");
        }

        if(oldVersion<182){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            cvC.put("c_id", 220);
            db.insert("cache", "c_id", cvC);
        }

        if(oldVersion<183){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            cvC.put("c_id", 1501);
            db.insert("cache", "c_id", cvC);
        }

        if(oldVersion<184){
            db.execSQL("ALTER TABLE top ADD t_id INT");
        }

        if(oldVersion<185){
            db.execSQL("ALTER TABLE top ADD t_play INT");
        }

        if(oldVersion<188){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            cvC.put("c_id", 215);
            db.insert("cache", "c_id", cvC);

            db.execSQL("ALTER TABLE friends ADD f_rating_moderator INT");
        }
        if(oldVersion<189){
            // Each create-table step uses the same constant as onCreate, so the rebuilt table
            // matches a fresh install's layout.
            db.execSQL("create table comments "+DB_CREATE_COMMENTS);
        }
        if(oldVersion<190){
            db.execSQL("create table cache2 "+DB_CREATE_CACHE2);
        }
        if(oldVersion<192){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            cvC.put("c_id", 160);
            db.insert("cache", "c_id", cvC);
            cvC.put("c_id", 170);
            db.insert("cache", "c_id", cvC);
            cvC.put("c_id", 910);
            db.insert("cache", "c_id", cvC);
        }
        if(oldVersion<193){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            cvC.put("c_id", 216);
            db.insert("cache", "c_id", cvC);
            cvC.put("c_id", 405);
            db.insert("cache", "c_id", cvC);
        }

        if(oldVersion<194){
            db.execSQL("ALTER TABLE top ADD t_comment INT");
        }

        if(oldVersion<195){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            cvC.put("c_id", 411);
            db.insert("cache", "c_id", cvC);
        }

        if(oldVersion<196){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            // These are the same 40 keys that the onCreate loops seed, added for installs that
            // predate them.
            for(int i=2000;i<2020;i++){
                cvC.put("c_id", i);
                db.insert("cache", "c_id", cvC);
            }
            for(int i=3000;i<3020;i++){
                cvC.put("c_id", i);
                db.insert("cache", "c_id", cvC);
            }
        }

        if(oldVersion<197){
            db.execSQL("ALTER TABLE friends ADD f_comment INT");
        }
        if(oldVersion<198){
            db.execSQL("create table comments2 "+DB_CREATE_COMMENTS_2);
        }

        if(oldVersion<200){
            // Drops every stored promo row and rebuilds the table from the current DB_CREATE_PROMO
            // columns. Anything added to promo by earlier steps, such as p_cnt_click, does not
            // survive.
            db.execSQL("drop table promo");
            db.execSQL("create table promo "+DB_CREATE_PROMO);
            ContentValues cv = new ContentValues();
            // Resets both promo counters on row 0 to 0 so that they agree with the now empty promo
            // table.
            cv.put("s_promo_upd", 0);
            cv.put("s_promo_cnt", 0);
            db.update("system", cv, "s_id=0", null);
        }

        if(oldVersion<201){
            ContentValues cvC = new ContentValues();
            cvC.put("c_page", 0);
            cvC.put("c_flag_next", 0);
            // The insert order does not matter, because each key is independent and duplicates are
            // rejected.
            cvC.put("c_id", 353);
            db.insert("cache", "c_id", cvC);
            cvC.put("c_id", 351);
            db.insert("cache", "c_id", cvC);
            cvC.put("c_id", 354);
            db.insert("cache", "c_id", cvC);
            cvC.put("c_id", 352);
            db.insert("cache", "c_id", cvC);
        }

        if(oldVersion<202){
            // DEFAULT 0 fills the existing system row with 0. That matches the s_admin value
            // onCreate writes on fresh installs.
            db.execSQL("ALTER TABLE system ADD s_admin INT DEFAULT 0");
        }

        // Logged at warn level once all the steps have run, and only when an upgrade takes place.
        Log.w(DBHelper.class.getName(), "Upgrading database from version "
        + oldVersion + " to " + newVersion + ", which will destroy all old data");
    }
}
