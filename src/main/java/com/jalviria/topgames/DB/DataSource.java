/*
 * Keeps the app's local SQLite copy of server data (top lists, comments, promos, companies,
 * friends and the signed-in user) behind static methods on a single shared database handle. open
 * must run before any other call, since every method reads the static mDB, and the date-based
 * methods also need mDateFormat. Lists follow one pattern: delete the rows for a concept, insert
 * the fresh batch, then read them back through each descriptor's parseCursor. Paging progress
 * lives in two tables: cache holds a page number and a next-page flag per list, and cache2 holds a
 * parent/id cursor keyed by c_concept. User and sync state sit in one system row with s_id=0,
 * which the status, update and login methods read and write.
 */
package com.jalviria.topgames.DB;

import static com.jalviria.topgames.TGService.TGConstant.GAME_COMMENT_MAX;
import static com.jalviria.topgames.TGService.TGConstant.STAT_TYPE_VIEW;
import static com.jalviria.topgames.TGService.TGConstant.STAT_TYPE_VIEW_UNIQ;
import static com.jalviria.topgames.TGService.TGConstant.TAB_GAME_COMMENTS;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalviria.topgames.Descr.Cache2Descr;
import com.jalviria.topgames.Descr.CacheDescr;
import com.jalviria.topgames.Descr.CommentDescr;
import com.jalviria.topgames.Descr.CompanyDescr;
import com.jalviria.topgames.Descr.FriendDescr;
import com.jalviria.topgames.Descr.GameCommentDescr;
import com.jalviria.topgames.Descr.PromoDescr;
import com.jalviria.topgames.Descr.StatusDescr;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.Descr.UserDescr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no instance state; the static fields below are shared by every caller and replaced only by
 * open.
 */
public abstract class DataSource {

    /**
     * Writable database from DBHelper, set by open; each query and update below runs on it.
     */
    private static SQLiteDatabase mDB;
    /**
     * Kept so close can release the database that open obtained.
     */
    private static DBHelper mDBHelper;
    /**
     * Day-month-year formatter; today's string from it marks game sync dates and the system sync
     * date, and those are later compared as plain strings.
     */
    private static SimpleDateFormat mDateFormat;

    /**
     * Gets the DBHelper singleton, opens the writable database and builds the date formatter.
     * Calling it again replaces all three static fields.
     */
    public static void open(Context pContext) throws SQLException {
        mDBHelper = DBHelper.getInstance(pContext);
        mDB = mDBHelper.getWritableDatabase();
        mDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    }

    /**
     * Formats the current time, so two calls on the same calendar day give equal strings; that
     * equality is what isSystemSyncToday and getLocalGamesDelete rely on.
     */
    private static String getDateCur() {
        return mDateFormat.format(new Date());
    }

    /**
     * Closes through the helper; mDB still points at the handle afterwards, so a later call needs
     * open first.
     */
    public static void close() {
        mDBHelper.close();
    }

    //-----------------------------------------------------------------------------
    public static void delTop(int pConcept) {
        // Removes every top-list row for one concept, usually before addGames stores a fresh list
        // for it.
        mDB.execSQL("DELETE from top WHERE t_concept=?", new String[]{String.valueOf(pConcept)});
    }

    /**
     * Returns the stored top list for one concept in table order, or an empty list if there are no
     * rows. The SELECT column list is the cursor layout TopGamesDescr.parseCursor receives, so the
     * two must change together.
     */
    public static ArrayList<TopGamesDescr> getTop(int pConcept) {
        ArrayList<TopGamesDescr> val = new ArrayList<>();
        Cursor cursor = mDB.rawQuery("SELECT t_code, t_name_1, t_name_2, t_rating, t_group, t_review, t_free, t_top_pos, t_change, t_new, t_image, t_id, t_play, t_comment FROM top WHERE t_concept=?",
                new String[]{String.valueOf(pConcept)});
        // moveToFirst on an empty result leaves the cursor after the last row, so the loop body
        // never runs and the list stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            val.add(TopGamesDescr.parseCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return val;
    }

    /**
     * Maps one TopGamesDescr onto a top row tagged with pConcept; mName goes to t_name_1 and
     * mCompany to t_name_2, and mGooglePlay to t_play.
     */
    public static void addGame(TopGamesDescr pRec, int pConcept) {
        ContentValues lCV = new ContentValues();
        lCV.put("t_code", pRec.mCode);
        lCV.put("t_name_1", pRec.mName);
        lCV.put("t_name_2", pRec.mCompany);
        lCV.put("t_group", pRec.mGroup);
        lCV.put("t_concept", pConcept);
        lCV.put("t_image", pRec.mImage);
        lCV.put("t_review", pRec.mReview);
        lCV.put("t_free", pRec.mFree);
        lCV.put("t_rating", pRec.mRating);
        lCV.put("t_top_pos", pRec.mTopPos);
        lCV.put("t_change", pRec.mChange);
        lCV.put("t_new", pRec.mNew);
        lCV.put("t_id", pRec.mId);
        lCV.put("t_play", pRec.mGooglePlay);
        lCV.put("t_comment", pRec.mComment);
        // SQLiteDatabase.insert reports a failed insert by returning -1 instead of throwing, and
        // that result is not checked here.
        mDB.insert("top", "t_code", lCV);
    }

    /**
     * Inserts each element in order with the same concept; an empty list inserts nothing.
     */
    public static void addGames(ArrayList<TopGamesDescr> pArr, int pConcept) {
        int lLen = pArr.size();
        for (int lIdx = 0; lIdx < lLen; lIdx++) {
            addGame(pArr.get(lIdx), pConcept);
        }
    }

    //-----------------------------------------------------------------------------
    public static void delCommentsByGame(int pGameId) {
        // Clears the cached comments of one game by q_game_id.
        mDB.execSQL("DELETE from comments WHERE q_game_id=?", new String[]{String.valueOf(pGameId)});
    }

    /**
     * Sets q_flag_edit to 1 on the comment with id pId; addComment always stores 0 there.
     */
    public static void setCommentEdit(int pId) {
        ContentValues lCV = new ContentValues();
        lCV.put("q_flag_edit", 1);
        mDB.update("comments", lCV, "q_id=?", new String[]{String.valueOf(pId)});
    }

    /**
     * Reads one game's comments sorted by q_parent descending, then by q_id ascending inside each
     * parent, so rows that share a parent come out together.
     */
    public static ArrayList<GameCommentDescr> getComments(int pGameId) {
        ArrayList<GameCommentDescr> val = new ArrayList<>();
        Cursor cursor = mDB.rawQuery("SELECT q_id, q_parent, q_login, q_image, q_date, q_msg, q_flag_edit FROM comments WHERE q_game_id=? ORDER BY q_parent DESC, q_id",
                new String[]{String.valueOf(pGameId)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            val.add(GameCommentDescr.parseCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return val;
    }

    /**
     * Stores one comment under pGameId with the edit flag cleared to 0.
     */
    public static void addComment(GameCommentDescr pRec, int pGameId) {
        ContentValues lCV = new ContentValues();
        lCV.put("q_id", pRec.mId);
        lCV.put("q_parent", pRec.mParentId);
        lCV.put("q_login", pRec.mLogin);
        lCV.put("q_image", pRec.mImage);
        lCV.put("q_game_id", pGameId);
        lCV.put("q_date", pRec.mDate);
        lCV.put("q_msg", pRec.mMsg);
        lCV.put("q_flag_edit", 0);
        mDB.insert("comments", "q_id", lCV);
    }

    /**
     * Inserts a page of comments and records in cache2, under TAB_GAME_COMMENTS, the smallest
     * parent id seen and the smallest comment id within that parent. Example: (parent, id) pairs
     * (7,30), (5,12), (5,9) give parent 5 and id 9.
     */
    public static void addComments(ArrayList<GameCommentDescr> pArr, int pGameId, int pFlagNextPage) {
        int lLen = pArr.size();
        int lMinId, lMinParent;
        lMinId = 0;
        // Starting at GAME_COMMENT_MAX means the first element with a smaller parent replaces both
        // values; with an empty list the cache gets GAME_COMMENT_MAX and id 0.
        lMinParent = GAME_COMMENT_MAX;

        for (int lIdx = 0; lIdx < lLen; lIdx++) {
            addComment(pArr.get(lIdx), pGameId);
            // A strictly smaller parent starts a new minimum, so the id is reset to that element's
            // id and not compared with the old one.
            if (pArr.get(lIdx).mParentId < lMinParent) {
                lMinParent = pArr.get(lIdx).mParentId;
                lMinId = pArr.get(lIdx).mId;
            } else {
                // Same parent as the current minimum: keep whichever id is smaller. In the
                // example, (5,9) replaces id 12.
                if (pArr.get(lIdx).mParentId == lMinParent && pArr.get(lIdx).mId < lMinId)
                    lMinId = pArr.get(lIdx).mId;
            }
        }

        // Written after all inserts, and only once per page, via setCache2's insert-or-update.
        setCache2(TAB_GAME_COMMENTS, lMinParent, lMinId, pFlagNextPage);
    }

    public static void delCommentsByConcept(int pConcept) {
        // Clears the cross-game comment list for one concept in comments2, separate from the
        // per-game comments table.
        mDB.execSQL("DELETE from comments2 WHERE q_concept=?", new String[]{String.valueOf(pConcept)});
    }

    /**
     * Returns concept comments newest first by q_id; each row carries game id, code, name and
     * image with the comment fields.
     */
    public static ArrayList<CommentDescr> getCommentsByConcept(int pConcept) {
        ArrayList<CommentDescr> val = new ArrayList<>();
        Cursor cursor = mDB.rawQuery("SELECT g_id, g_code, g_name, g_image, q_id, q_login, q_date, q_msg FROM comments2 WHERE q_concept=? ORDER BY q_id DESC",
                new String[]{String.valueOf(pConcept)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            val.add(CommentDescr.parseCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return val;
    }

    /**
     * Flattens one CommentDescr, game fields plus comment fields, into a comments2 row tagged with
     * pConcept.
     */
    public static void addCommentByConcept(CommentDescr pRec, int pConcept) {
        ContentValues lCV = new ContentValues();
        lCV.put("g_id", pRec.mGameId);
        lCV.put("g_code", pRec.mCode);
        lCV.put("g_name", pRec.mName);
        lCV.put("g_image", pRec.mImage);
        lCV.put("q_concept", pConcept);
        lCV.put("q_id", pRec.mId);
        lCV.put("q_login", pRec.mLogin);
        lCV.put("q_date", pRec.mDate);
        lCV.put("q_msg", pRec.mMsg);
        mDB.insert("comments2", "q_id", lCV);
    }

    /**
     * Inserts a page of concept comments and stores the last element's id as both parent and id in
     * cache2 under the concept number. It reads element lLen-1, so the list must have at least one
     * element.
     */
    public static void addCommentsByConcept(ArrayList<CommentDescr> pArr, int pConcept, int pFlagNextPage) {
        int lLen = pArr.size();

        for (int lIdx = 0; lIdx < lLen; lIdx++) {
            addCommentByConcept(pArr.get(lIdx), pConcept);
        }
        // pConcept is used directly as the cache2 key, the same c_concept column that addComments
        // fills with TAB_GAME_COMMENTS.
        setCache2(pConcept, pArr.get(lLen - 1).mId, pArr.get(lLen - 1).mId, pFlagNextPage);
    }

    //-----------------------------------------------------------------------------
    public static void resetCache2() {
        // Drops every cache2 row, so getCache2 returns null for every key until setCache2 runs
        // again.
        mDB.execSQL("DELETE from cache2", null);
    }

    /**
     * Drops the cache2 row for one key only.
     */
    public static void resetCache2(int pCacheTable) {
        mDB.execSQL("DELETE from cache2 WHERE c_concept=?", new String[]{String.valueOf(pCacheTable)});
    }

    /**
     * Returns the saved parent/id/flag for a key, or null when no row exists yet.
     */
    public static Cache2Descr getCache2(int pCacheTable) {
        Cache2Descr val;
        Cursor cursor = mDB.rawQuery("SELECT c_parent, c_id, c_flag_next FROM cache2 WHERE c_concept=?",
                new String[]{String.valueOf(pCacheTable)});
        cursor.moveToFirst();

        // A missing row leaves the cursor after the last row right after moveToFirst.
        if (!cursor.isAfterLast()) {
            val = Cache2Descr.parseCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
            val = null;
        }

        return val;
    }

    /**
     * Insert-or-update of the cache2 row for pCacheTable: it first checks whether a row exists,
     * then updates it or inserts a new one. At most one row per key is created this way.
     */
    public static void setCache2(int pCacheTable, int pParent, int pId, int pFlagNextPage) {
        ContentValues lCV = new ContentValues();
        lCV.put("c_id", pId);
        lCV.put("c_parent", pParent);
        lCV.put("c_flag_next", pFlagNextPage);

        // This query only tests for a row; its columns are not read.
        Cursor cursor = mDB.rawQuery("SELECT c_parent, c_id, c_flag_next FROM cache2 WHERE c_concept=?",
                new String[]{String.valueOf(pCacheTable)});
        cursor.moveToFirst();

        // Existing row: only c_id, c_parent and c_flag_next change, and the key stays as it is.
        if (!cursor.isAfterLast()) {
            cursor.close();
            mDB.update("cache2", lCV, "c_concept=?", new String[]{String.valueOf(pCacheTable)});
        } else {
            cursor.close();
            lCV.put("c_concept", pCacheTable);
            // c_concept is added to the values only on insert, because the update path selects the
            // row by it instead.
            mDB.insert("cache2", "c_concept", lCV);
        }
    }

    //-----------------------------------------------------------------------------
    public static void resetCache() {
        // Rewinds every cache entry to page 0 with no next page; the rows are kept, unlike
        // resetCache2 which deletes.
        ContentValues lCV = new ContentValues();
        lCV.put("c_page", 0);
        lCV.put("c_flag_next", 0);
        mDB.update("cache", lCV, null, null);
    }

    /**
     * Rewinds only the cache row whose c_id is pCacheTable.
     */
    public static void resetCache(int pCacheTable) {
        ContentValues lCV = new ContentValues();
        lCV.put("c_page", 0);
        lCV.put("c_flag_next", 0);
        mDB.update("cache", lCV, "c_id=?", new String[]{String.valueOf(pCacheTable)});
    }

    /**
     * Reads page and next-page flag for one list. It expects a row with that c_id to exist, as
     * nothing checks the cursor before CacheDescr.parseCursor reads it.
     */
    public static CacheDescr getCache(int pCacheTable) {
        CacheDescr val;

        Log.d("test6", "table " + String.valueOf(pCacheTable));

        Cursor cursor = mDB.rawQuery("SELECT c_page, c_flag_next FROM cache WHERE c_id=?",
                new String[]{String.valueOf(pCacheTable)});
        cursor.moveToFirst();

        // Parsed straight after moveToFirst; there is no check for an empty result here.
        val = CacheDescr.parseCursor(cursor);
        cursor.close();
        return val;
    }

    /**
     * Writes whatever columns pCache.toCV produces onto the existing row; there is no insert, so a
     * missing c_id row is not created.
     */
    public static void setCache(int pCacheTable, CacheDescr pCache) {
        mDB.update("cache", pCache.toCV(), "c_id=?", new String[]{String.valueOf(pCacheTable)});
    }

    //-----------------------------------------------------------------------------
    private static void delPromo() {
        // Empties promo; used only by refreshPromo before the new set is inserted.
        mDB.execSQL("DELETE from promo");
    }

    /**
     * pPosition counts in ascending p_code order, not a p_code value. Example: with codes 4, 9,
     * 15, position 1 returns the promo with code 9. A position at or past the row count returns
     * null.
     */
    public static PromoDescr getPromo(int pPosition) {
        PromoDescr val = null;
        Cursor cursor = mDB.rawQuery("SELECT p_code, p_type, p_label, p_head, p_text, p_image, p_name FROM promo ORDER BY p_code ASC",
                null);
        // moveToPosition fails past the end and leaves the cursor after the last row, which the
        // next check turns into a null result.
        cursor.moveToPosition(pPosition);
        if (!cursor.isAfterLast()) {
            val = PromoDescr.parseCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
        }

        return val;
    }

    /**
     * Returns all promo codes in the same ascending order getPromo uses for positions, so index i
     * of this list matches getPromo(i).
     */
    public static ArrayList<Integer> getPromoId() {
        ArrayList<Integer> arr_code = new ArrayList<>();
        Cursor cursor = mDB.rawQuery("SELECT p_code FROM promo ORDER BY p_code ASC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            arr_code.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return arr_code;
    }

    /**
     * COUNT(*) always yields one row, so reading column 0 after moveToFirst is safe even for an
     * empty table.
     */
    public static int getPromoCount() {
        int val;
        Cursor cursor = mDB.rawQuery("SELECT COUNT(*) FROM promo", null);

        cursor.moveToFirst();
        val = cursor.getInt(0);
        cursor.close();
        return val;
    }

    /**
     * Inserts the values produced by pPromo.toCV as one new row.
     */
    public static void addPromo(PromoDescr pPromo) {
        mDB.insert("promo", "p_code", pPromo.toCV());
    }

    /**
     * Replaces the whole promo table with pArr. Each insert only gets the columns toCV supplies,
     * so any view counters of the old rows are gone after the refresh.
     */
    public static void refreshPromo(ArrayList<PromoDescr> pArr) {
        delPromo();
        int lLen = pArr.size();

        for (int lIdx = 0; lIdx < lLen; lIdx++) {
            addPromo(pArr.get(lIdx));
        }
    }

    /**
     * Records a view: the total counter goes up by one every call, while the unique counter goes
     * from 0 to 1 at most once.
     */
    public static void viewPromo(int pCode) {
        mDB.execSQL("UPDATE promo SET p_cnt_view=p_cnt_view+1 WHERE p_code=?", new String[]{String.valueOf(pCode)});

        Log.d("test6", "view: " + String.valueOf(pCode));

        // Expects a promo row with this code; its unique counter is read right after the total is
        // raised.
        Cursor cursor = mDB.rawQuery("SELECT p_cnt_view_uniq FROM promo WHERE p_code=?",
                new String[]{String.valueOf(pCode)});
        cursor.moveToFirst();
        int val = cursor.getInt(0);
        cursor.close();
        // Only a value of exactly 0 is raised to 1; a value of -1, set by confirmPromoViewCount,
        // stays -1 until resetPromoViewCount.
        if (val == 0) {
            Log.d("test6", "view_uniq: " + String.valueOf(pCode));
            mDB.execSQL("UPDATE promo SET p_cnt_view_uniq=1 WHERE p_code=?", new String[]{String.valueOf(pCode)});
        }
    }

    /**
     * Marks counts as reported. For STAT_TYPE_VIEW the totals go back to 0; for
     * STAT_TYPE_VIEW_UNIQ the rows counted as 1 become -1, so they drop out of getPromoViewCount
     * and viewPromo cannot count them again. Other values change nothing.
     */
    public static void confirmPromoViewCount(int pStatType) {
        ContentValues lCV = new ContentValues();

        if (pStatType == STAT_TYPE_VIEW) {
            lCV.put("p_cnt_view", 0);
            mDB.update("promo", lCV, null, null);
        } else if (pStatType == STAT_TYPE_VIEW_UNIQ) {
            // Only rows above 0 are marked, so rows still at 0 stay open for a first view.
            lCV.put("p_cnt_view_uniq", -1);
            mDB.update("promo", lCV, "p_cnt_view_uniq>0", null);
        }
    }

    /**
     * Sets every unique counter, including -1 markers, back to 0, so each promo can be counted as
     * a unique view once more.
     */
    public static void resetPromoViewCount() {
        ContentValues lCV = new ContentValues();
        lCV.put("p_cnt_view_uniq", 0);
        mDB.update("promo", lCV, null, null);
    }

    /**
     * Builds a report of promos with a positive counter of the chosen type as code-count pairs.
     * Example: code 4 with 3 views and code 9 with 1 gives "4-3;9-1;". Returns null when no row
     * qualifies.
     */
    public static String getPromoViewCount(int pStatType) {
        String val = null;
        StringBuffer lStr;
        Cursor cursor;
        lStr = new StringBuffer();
        String lSQL = "";

        // The WHERE clause leaves out 0 and the -1 reported marker, so only counts not yet
        // confirmed appear.
        if (pStatType == STAT_TYPE_VIEW_UNIQ) {
            lSQL = "SELECT p_code, p_cnt_view_uniq FROM promo WHERE p_cnt_view_uniq > 0";
        } else if (pStatType == STAT_TYPE_VIEW) {
            lSQL = "SELECT p_code, p_cnt_view FROM promo WHERE p_cnt_view > 0";
        }
        cursor = mDB.rawQuery(lSQL, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each pair ends with a semicolon, so the string also ends with one.
            lStr
                    .append(String.valueOf(cursor.getInt(0)))
                    .append("-")
                    .append(String.valueOf(cursor.getInt(1)))
                    .append(";");
            cursor.moveToNext();
        }
        cursor.close();
        // An empty buffer means no rows matched, and that is returned as null, not as an empty
        // string.
        if (lStr.length() > 0) val = lStr.toString();

        return val;
    }

    //-----------------------------------------------------------------------------
    public static boolean existLocalGame(String pCode) {
        // True when a games row with this code exists; used to choose between updateLocalGame and
        // addLocalGame.
        boolean val = false;
        Cursor cursor = mDB.rawQuery("SELECT g_code FROM games WHERE g_code=?",
                new String[]{pCode});
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            val = true;
            Log.d("test4", "Exist=true");
            cursor.close();
        } else {
            Log.d("test4", "Exist=false");
            cursor.close();
        }

        return val;
    }

    /**
     * Stamps the game with today's date, which keeps it out of getLocalGamesDelete for the rest of
     * the day.
     */
    public static void updateLocalGame(String pCode) {
        ContentValues lCV = new ContentValues();
        lCV.put("g_date_sync", getDateCur());
        mDB.update("games", lCV, "g_code=?", new String[]{pCode});
    }

    /**
     * Adds the code with today's date as its first sync date.
     */
    public static void addLocalGame(String pCode) {
        ContentValues lCV = new ContentValues();
        lCV.put("g_code", pCode);
        lCV.put("g_date_sync", getDateCur());

        mDB.insert("games", "g_code", lCV);
    }

    /**
     * Returns the codes whose sync date is not today, that is games not marked by addLocalGame or
     * updateLocalGame since the date last changed.
     */
    public static ArrayList<String> getLocalGamesDelete() {
        ArrayList<String> lArr;
        Cursor cursor;

        lArr = new ArrayList<>();
        // The comparison is string inequality against today's formatted date.
        cursor = mDB.rawQuery("SELECT g_code FROM games WHERE g_date_sync<>'" + getDateCur() + "'", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            lArr.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();


        return lArr;
    }

    /**
     * Removes one local game row by code.
     */
    public static void deleteLocalGame(String pCode) {
        mDB.delete("games", "g_code=?", new String[]{pCode});
    }

    //-----------------------------------------------------------------------------
    public static void delCompany() {
        // Empties the company table; refreshCompany calls it before inserting the new list.
        mDB.execSQL("DELETE from company");
    }

    /**
     * Returns every stored company in table order, unfiltered.
     */
    public static ArrayList<CompanyDescr> getCompany() {
        ArrayList<CompanyDescr> val = new ArrayList<>();
        Cursor cursor = mDB.rawQuery("SELECT d_id, d_name, d_cnt_games, d_image, d_rating, d_msg FROM company",
                null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            val.add(CompanyDescr.parseCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return val;
    }

    /**
     * Delete-then-insert replaces the company list with pArr.
     */
    public static void refreshCompany(ArrayList<CompanyDescr> pArr) {
        delCompany();
        addCompany(pArr);
    }

    /**
     * Maps one CompanyDescr onto a company row.
     */
    public static void addCompany(CompanyDescr pRec) {
        ContentValues lCV = new ContentValues();
        lCV.put("d_id", pRec.mId);
        lCV.put("d_name", pRec.mName);
        lCV.put("d_cnt_games", pRec.mCntGames);
        lCV.put("d_image", pRec.mImage);
        lCV.put("d_rating", pRec.mRating);
        lCV.put("d_msg", pRec.mMsg);
        mDB.insert("company", "d_id", lCV);
    }

    /**
     * Inserts each company of pArr in order.
     */
    public static void addCompany(ArrayList<CompanyDescr> pArr) {
        int lLen = pArr.size();
        for (int lIdx = 0; lIdx < lLen; lIdx++) {
            addCompany(pArr.get(lIdx));
        }
    }

    //-----------------------------------------------------------------------------
    public static void delUsers(int pConcept) {
        // Removes the friends rows of one concept only.
        mDB.delete("friends", "f_concept=?", new String[]{String.valueOf(pConcept)});
    }

    /**
     * Removes friends rows of every concept.
     */
    public static void delUsersAll() {
        mDB.execSQL("DELETE from friends");
    }

    /**
     * Returns the users stored for one concept in table order.
     */
    public static ArrayList<FriendDescr> getUsers(int pConcept) {
        ArrayList<FriendDescr> val = new ArrayList<>();
        Cursor cursor = mDB.rawQuery("SELECT f_id, f_login, f_type, f_rating, f_visible, f_cnt_games, f_cnt_users, f_image, f_rating_moderator, f_comment FROM friends WHERE f_concept=?",
                new String[]{String.valueOf(pConcept)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            val.add(FriendDescr.parseCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return val;
    }

    /**
     * Stores one user under pConcept; f_visible holds the boolean as 1 or 0.
     */
    public static void addUser(FriendDescr pRec, int pConcept) {
        ContentValues lCV = new ContentValues();
        lCV.put("f_id", pRec.mId);
        lCV.put("f_concept", pConcept);
        lCV.put("f_login", pRec.mLogin);
        lCV.put("f_type", pRec.mUserType);
        lCV.put("f_rating", pRec.mRating);
        // SQLite has no boolean column type, so the flag is stored as an integer.
        lCV.put("f_visible", pRec.mFlagVisible ? 1 : 0);
        lCV.put("f_cnt_games", pRec.mCntGames);
        lCV.put("f_cnt_users", pRec.mCntUsers);
        lCV.put("f_image", pRec.mImage);
        lCV.put("f_rating_moderator", pRec.mRatingModerator);
        lCV.put("f_comment", pRec.mComment);
        mDB.insert("friends", "f_id", lCV);
    }

    public static void addUsers(ArrayList<FriendDescr> pArr, int pConcept) {
        int lLen = pArr.size();
        for (int lIdx = 0; lIdx < lLen; lIdx++) {
            addUser(pArr.get(lIdx), pConcept);
        }
    }

    /**
     * Counts users of one concept; COUNT(*) always returns one row.
     */
    public static int getUserCount(int pConcept) {
        int val;
        Cursor cursor = mDB.rawQuery("SELECT COUNT(*) FROM friends WHERE f_concept=?",
                new String[]{String.valueOf(pConcept)});
        cursor.moveToFirst();
        val = cursor.getInt(0);
        cursor.close();
        return val;
    }

    //-----------------------------------------------------------------------------
    public static UserDescr isLogin() {
        // Returns the user from the single system row, or null when the row is missing or its
        // s_user_id is -1, which the code treats as nobody signed in.
        Cursor cursor = mDB.rawQuery("SELECT s_user_id, s_user_login, s_user_token, s_user_email, s_user_email_status, s_user_login_new, s_flag_show_games  FROM system WHERE s_id=0",
                null);
        UserDescr val;

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            val = UserDescr.parseCursor(cursor);
            // An id of -1 falls through to the null return below.
            if (val.mId != -1) {
                cursor.close();
                return val;
            }
        }

        cursor.close();
        return null;
    }

    /**
     * Returns the stored token, or null when the system row is missing.
     */
    public static String getToken() {
        String val;

        Cursor cursor = mDB.rawQuery("SELECT s_user_token FROM system WHERE s_id=0",
                null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            val = cursor.getString(0);
            cursor.close();
        } else {
            val = null;
            cursor.close();
        }

        return val;
    }

    /**
     * True only when s_admin is exactly 1; a missing row gives false.
     */
    public static Boolean isAdmin() {
        boolean val;

        Cursor cursor = mDB.rawQuery("SELECT s_admin FROM system WHERE s_id=0",
                null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            val = cursor.getInt(0) == 1;
            cursor.close();
        } else {
            val = false;
            cursor.close();
        }

        return val;
    }

    /**
     * Writes the signed-in user into the system row, marks the avatar confirmed, sets the admin
     * flag, wipes the local games table and returns the user as read back by isLogin.
     */
    public static UserDescr registerUser(UserDescr pUser) {
        ContentValues lCV = new ContentValues();
        lCV.put("s_id", 0);
        lCV.put("s_user_id", pUser.mId);
        lCV.put("s_user_login", pUser.mLogin);
        lCV.put("s_user_token", pUser.mToken);
        lCV.put("s_user_email", pUser.mEmail);
        lCV.put("s_user_email_status", pUser.mEmailStatus);
        lCV.put("s_user_login_new", pUser.mLoginNew);
        lCV.put("s_user_image", pUser.mImage);
        lCV.put("s_user_image_status", 1);
        lCV.put("s_flag_show_games", pUser.mFlagShowGames);

        // these server user ids get admin rights
        if (pUser.mId == 1053 || pUser.mId == 1054 || pUser.mId == 1057) {
            lCV.put("s_admin", 1);
        } else {
            lCV.put("s_admin", 0);
        }

        // Update only: the system row with s_id=0 must already exist, as nothing is inserted here.
        mDB.update("system", lCV, "s_id=0", null);

        // Games from the previous account are removed so the new user's list is rebuilt by the
        // sync code.
        mDB.execSQL("DELETE from games");
        return isLogin();
    }

    /**
     * Replaces the stored login directly.
     */
    public static void renameLogin(String pLogin) {
        ContentValues lCV = new ContentValues();
        lCV.put("s_id", 0);
        lCV.put("s_user_login", pLogin);
        mDB.update("system", lCV, "s_id=0", null);
    }

    /**
     * Saves a new email with status 2; confirmEmail later sets the status to 1.
     */
    public static void setEmail(String pEmail) {
        ContentValues lCV = new ContentValues();
        lCV.put("s_id", 0);
        lCV.put("s_user_email", pEmail);
        // Status 2 stays until confirmEmail runs.
        lCV.put("s_user_email_status", 2);
        mDB.update("system", lCV, "s_id=0", null);
    }

    /**
     * Sets the email status to 1, ending the state set by setEmail.
     */
    public static void confirmEmail() {
        ContentValues lCV = new ContentValues();
        lCV.put("s_id", 0);
        lCV.put("s_user_email_status", 1);
        mDB.update("system", lCV, "s_id=0", null);
    }

    /**
     * Saves a requested login in s_user_login_new while the current s_user_login stays as it is.
     */
    public static void login(String pLogin) {
        ContentValues lCV = new ContentValues();
        lCV.put("s_id", 0);
        lCV.put("s_user_login_new", pLogin);
        mDB.update("system", lCV, "s_id=0", null);
    }

    /**
     * Clears the requested login to an empty string after it has been confirmed.
     */
    public static void confirmLogin() {
        ContentValues lCV = new ContentValues();
        lCV.put("s_id", 0);
        lCV.put("s_user_login_new", "");
        mDB.update("system", lCV, "s_id=0", null);
    }

    /**
     * Stores the avatar number as text with status 0, which is what testAvatar looks for.
     */
    public static void setAvatar(int pNum) {
        ContentValues lCV = new ContentValues();
        lCV.put("s_id", 0);
        lCV.put("s_user_image", String.valueOf(pNum));
        lCV.put("s_user_image_status", 0);
        mDB.update("system", lCV, "s_id=0", null);
    }

    /**
     * Sets the avatar status to 1, so testAvatar returns null again.
     */
    public static void confirmAvatar() {
        ContentValues lCV = new ContentValues();
        lCV.put("s_id", 0);
        lCV.put("s_user_image_status", 1);
        mDB.update("system", lCV, "s_id=0", null);
    }

    /**
     * Returns the avatar while its status is 0, meaning it was set by setAvatar and not yet
     * confirmed; in every other case it returns null.
     */
    public static String testAvatar() {
        int lStatus;
        String lImage = null;
        Cursor cursor = mDB.rawQuery("SELECT s_user_image_status, s_user_image FROM system WHERE s_id=0",
                null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lStatus = cursor.getInt(0);
            if (lStatus == 0) {
                lImage = cursor.getString(1);
                cursor.close();
                return lImage;
            }
        }

        cursor.close();
        return lImage;
    }

    /**
     * Returns the avatar text, never null: a missing row or a NULL column both give "".
     */
    public static String getAvatar() {
        String val = "";
        Cursor cursor = mDB.rawQuery("SELECT s_user_image FROM system WHERE s_id=0",
                null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            val = cursor.getString(0);
            // A NULL column comes back from getString as null, which is mapped to "".
            if (val == null) val = "";
            cursor.close();
        } else {
            cursor.close();
        }

        return val;
    }

    /**
     * Sets the show-my-games flag to 1.
     */
    public static void onShowMyGames() {
        controlFlagShowMyGames(1);
    }

    public static void offShowMyGames() {
        controlFlagShowMyGames(0);
    }

    /**
     * Writes any integer to the flag; the on and off methods above pass 1 and 0.
     */
    public static void controlFlagShowMyGames(int pVal) {
        ContentValues lCV = new ContentValues();
        lCV.put("s_id", 0);
        lCV.put("s_flag_show_games", pVal);
        mDB.update("system", lCV, "s_id=0", null);
    }

    /**
     * Returns the flag, or 0 when the system row is missing.
     */
    public static int getFlagShowMyGames() {
        int val = 0;
        Cursor cursor = mDB.rawQuery("SELECT s_flag_show_games FROM system WHERE s_id=0",
                null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            val = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
        }

        return val;
    }

    /**
     * Reads s_drating, which setSystemUserStatus writes but getSystemUserStatus does not select; 0
     * when the row is missing.
     */
    public static int getDRating() {
        int val = 0;
        Cursor cursor = mDB.rawQuery("SELECT s_drating FROM system WHERE s_id=0",
                null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            val = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
        }

        return val;
    }

    //-----------------------------------------------------------------------------
    public static boolean isSystemSyncToday() {
        // True when s_date_sync equals today's formatted date; a missing row gives false.
        boolean val = false;
        String lDate;
        Cursor cursor = mDB.rawQuery("SELECT s_date_sync FROM system WHERE s_id=0",
                null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lDate = cursor.getString(0);
            // Plain string equality, so it works only because both sides come from the same
            // formatter.
            if (lDate.equals(getDateCur())) {
                cursor.close();
                return true;
            }
        }

        cursor.close();
        return val;
    }

    /**
     * Records today as the last system sync day, which makes isSystemSyncToday true until the date
     * changes.
     */
    public static void setSystemDateSyncCur() {
        ContentValues lCV = new ContentValues();
        lCV.put("s_id", 0);
        lCV.put("s_date_sync", getDateCur());
        mDB.update("system", lCV, "s_id=0", null);
    }

    /**
     * Copies the server status counters into the system row; a null status changes nothing.
     */
    public static void setSystemUserStatus(StatusDescr pStatus) {
        if (pStatus != null) {
            ContentValues lCV = new ContentValues();
            lCV.put("s_id", 0);
            lCV.put("s_friend_count", pStatus.mFriendCount);
            lCV.put("s_friend_new_count", pStatus.mFriendNewCount);
            lCV.put("s_game_new_count", pStatus.mGameNewCount);
            lCV.put("s_promo_cnt", pStatus.mPromoCnt);
            lCV.put("s_rating", pStatus.mRating);
            lCV.put("s_drating", pStatus.mDrating);

            mDB.update("system", lCV, "s_id=0", null);
        }
    }

    /**
     * Reads the status counters back, or returns null when the row is missing; s_drating is left
     * out and has its own getter.
     */
    public static StatusDescr getSystemUserStatus() {
        StatusDescr rec = null;
        Cursor cursor = mDB.rawQuery("SELECT s_friend_count, s_friend_new_count, s_game_new_count, s_promo_cnt, s_rating FROM system WHERE s_id=0",
                null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            rec = StatusDescr.parseCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
        }

        return rec;
    }

    //-----------------------------------------------------------------------------
    public static Boolean testUpdates(int pUpdate) {
        // Compares the stored update number with pUpdate. When they differ it rewinds all cache
        // pages, stores pUpdate and returns true. When they are equal or the row is missing it
        // returns false.
        boolean val;
        int lUpdate;
        Cursor cursor = mDB.rawQuery("SELECT s_update FROM system WHERE s_id=0",
                null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lUpdate = cursor.getInt(0);
            cursor.close();
            Log.d("test5", "Update_cur => " + lUpdate);

            // Any difference counts, not only a larger number, so going back to an older value
            // also resets the caches.
            if (lUpdate != pUpdate) {
                val = true;
                // Cache pages are rewound before the new number is saved.
                resetCache();
                Log.d("test5", "Update2 => " + pUpdate);

                ContentValues lCV = new ContentValues();
                lCV.put("s_id", 0);
                lCV.put("s_update", pUpdate);
                mDB.update("system", lCV, "s_id=0", null);

                return val;
            }
        }

        val = false;
        cursor.close();
        return val;
    }

    /**
     * Same check as testUpdates for the promo update number, but it leaves the caches alone; the
     * caller decides whether to reload promos.
     */
    public static boolean testPromoUpd(int pUpdate) {
        boolean val;
        int lUpdate;
        Cursor cursor = mDB.rawQuery("SELECT s_promo_upd FROM system WHERE s_id=0",
                null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lUpdate = cursor.getInt(0);
            cursor.close();
            Log.d("test5", "Promo Update_cur 3 => " + lUpdate);

            // The new number is stored at once, so a second call with the same value returns
            // false.
            if (lUpdate != pUpdate) {
                val = true;

                Log.d("test5", "Promo Update2 => " + pUpdate);

                ContentValues lCV = new ContentValues();
                lCV.put("s_id", 0);
                lCV.put("s_promo_upd", pUpdate);
                mDB.update("system", lCV, "s_id=0", null);

                return val;
            }
        }

        val = false;
        cursor.close();
        return val;
    }

    //-----------------------------------------------------------------------------
    public static boolean getNews() {
        // Returns true once per raised news flag, clearing it in the same call. It expects the
        // system row to exist, as it reads column 0 without checking the cursor.
        boolean val = false;

        Cursor cursor = mDB.rawQuery("SELECT s_flag_news FROM system WHERE s_id = 0",
                null);

        cursor.moveToFirst();
        // Any value other than 1 counts as no news and is left unchanged.
        if (cursor.getInt(0) == 1) {
            cursor.close();
            // Cleared right after being read, so the next call returns false until the flag is set
            // to 1 again.
            mDB.execSQL("UPDATE system SET s_flag_news = 0 WHERE s_id = 0");
            val = true;
        } else {
            cursor.close();
        }

        return val;
    }

}
