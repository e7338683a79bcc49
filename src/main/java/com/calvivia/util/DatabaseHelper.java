/*
 * Keeps the app's offline data in one SQLite database: reports, photos, coach areas, pages with
 * their content and rating options, and survey answers. SQLiteOpenHelper calls onCreate on the
 * first open and onUpgrade when DB_VERSION differs from the stored version; onUpgrade drops every
 * table and rebuilds it, so any version change erases all local rows. The add methods build
 * ContentValues, insert one row, close the database and report success. The get methods return
 * open Cursors that the caller owns and must close. Report and survey rows carry a status; rows
 * with status 0 are returned by getUnsyncedReport and getUnsyncedSurvey, and the update*Status
 * methods change it.
 */
package com.calvivia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "beatle_obhs";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which wipes and
     * recreates every table.
     */
    private static final int DB_VERSION = 11;

    private static final String TABLE_PAGE = "beatle_page";
    private static final String TABLE_PAGE_CONTENT = "beatle_page_content";
    private static final String TABLE_PAGE_CONTENT_RATE = "beatle_page_content_rate";
    private static final String TABLE_PHOTO = "beatle_photo";
    private static final String TABLE_REPORT = "beatle_report";
    private static final String TABLE_COACH_AREA = "beatle_coach_area";
    private static final String TABLE_SURVEY = "beatle_survey";

    private static final String COLUMN_REPORT_RID = "rid";
    private static final String COLUMN_REPORT_SUP_ID = "sup_id";
    private static final String COLUMN_REPORT_EMP_ID = "emp_id";
    private static final String COLUMN_REPORT_NAME = "name";
    private static final String COLUMN_REPORT_BRANCHID = "db_reportBranchid";
    private static final String COLUMN_REPORT_ORGID = "db_reportOrgid";
    public static final String COLUMN_REPORT_PAGEID = "db_reportPageid";
    private static final String COLUMN_REPORT_PHOTOTOKEN = "db_photoToken";
    private static final String COLUMN_REPORT_CREATED_DATE = "created_date";
    private static final String COLUMN_REPORT_DATE = "date";
    private static final String COLUMN_REPORT_TOKENID = "tokenid";
    private static final String COLUMN_REPORT_TRAINNO = "trainno";
    private static final String COLUMN_REPORT_COACHNO = "coachno";
    private static final String COLUMN_REPORT_LATITUDE = "latitude";
    private static final String COLUMN_REPORT_LONGITUDE = "longitude";
    private static final String COLUMN_REPORT_ADDRESS = "address";
    private static final String COLUMN_REPORT_STATUS = "status";

    /**
     * The same column name is the link column in the page content table, so content rows point at
     * pages through a column of the same name.
     */
    private static final String COLUMN_PAGE_ID = "pageId";
    private static final String COLUMN_PAGE_NAME = "db_pagename";
    private static final String COLUMN_PAGE_TYPE = "db_pagetype";

    /**
     * Also used as the link column in the rate table, tying each rate row to a page content row.
     */
    private static final String COLUMN_PAGE_CONTENT_ID = "pageConId";
    private static final String COLUMN_PAGE_CONTENT_TITLE = "pageConTitle";
    private static final String COLUMN_PAGE_CONTENT_SELECTION = "pageselection";

    private static final String COLUMN_PAGE_CONTENT_RATE_ID = "rateid";
    private static final String COLUMN_PAGE_CONTENT_RATE = "rate";
    private static final String COLUMN_PAGE_CONTENT_RATE_PARAM = "param";

    private static final String COLUMN_PHOTO_PID = "pid";
    private static final String COLUMN_PHOTO_NAME = "photoname";
    /**
     * Uses the same column name as the coach area table's id, so a photo row names its coach area
     * by that id.
     */
    private static final String COLUMN_PHOTO_COACHAREAID = "coachAreaId";
    private static final String COLUMN_PHOTO_TOKENID = "tokenId";
    private static final String COLUMN_PHOTO_CREATED_DATE = "created_date";

    private static final String COLUMN_COACH_AREA_ID = "coachAreaId";
    private static final String COLUMN_COACH_AREA_NAME = "coachAreaName";

    private static final String COLUMN_SURVEY_ID = "surveyid";
    private static final String COLUMN_SURVEY_FULLNAME = "fullname";
    private static final String COLUMN_SURVEY_PHONENO = "phoneno";
    private static final String COLUMN_SURVEY_EMAIL = "email";
    private static final String COLUMN_SURVEY_BRANCHID = "branchId";
    private static final String COLUMN_SURVEY_INDID = "indId";
    private static final String COLUMN_SURVEY_PAGEID = "db_surveyPageid";
    private static final String COLUMN_SURVEY_PAGECONID = "db_surveyContentId";
    private static final String COLUMN_SURVEY_VALUE = "db_surveyValue";
    private static final String COLUMN_SURVEY_ORGID = "orgID";
    /**
     * A survey's own token; report_tokenid ties a survey to the tokenid of the report it belongs
     * to.
     */
    private static final String COLUMN_SURVEY_TOKEN = "tokenid";
    private static final String COLUMN_SURVEY_REPORTTOKEN = "report_tokenid";
    private static final String COLUMN_SURVEY_CREATED_DATE = "created_date";
    private static final String COLUMN_SURVEY_TRAINNO = "trainno";
    private static final String COLUMN_SURVEY_COACHNO = "coachno";
    private static final String COLUMN_SURVEY_STATUS = "status";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Report rows get an autoincrement rid, but several rows may share one tokenid; the GROUP
        // BY queries below depend on that. TINYINT gives status integer affinity.
        String crateReportSql = "CREATE TABLE " + TABLE_REPORT
                + "(" + COLUMN_REPORT_RID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_REPORT_SUP_ID + " INTEGER, "
                + COLUMN_REPORT_EMP_ID + " INTEGER, "
                + COLUMN_REPORT_NAME + " VARCHAR, "
                + COLUMN_REPORT_BRANCHID + " INTEGER, "
                + COLUMN_REPORT_ORGID + " INTEGER, "
                + COLUMN_REPORT_PAGEID + " INTEGER, "
                + COLUMN_REPORT_PHOTOTOKEN + " VARCHAR, "
                + COLUMN_REPORT_CREATED_DATE + " DATETIME, "
                + COLUMN_REPORT_DATE + " DATE, "
                + COLUMN_REPORT_TOKENID + " VARCHAR, "
                + COLUMN_REPORT_TRAINNO + " VARCHAR, "
                + COLUMN_REPORT_COACHNO + " VARCHAR, "
                + COLUMN_REPORT_LATITUDE + " VARCHAR, "
                + COLUMN_REPORT_LONGITUDE + " VARCHAR, "
                + COLUMN_REPORT_ADDRESS + " VARCHAR, "
                + COLUMN_REPORT_STATUS + " TINYINT);";

        String createPhotoSql = "CREATE TABLE " + TABLE_PHOTO
                + "(" + COLUMN_PHOTO_PID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PHOTO_NAME + " VARCHAR, "
                + COLUMN_PHOTO_COACHAREAID + " INTEGER, "
                + COLUMN_PHOTO_TOKENID + " VARCHAR, "
                + COLUMN_PHOTO_CREATED_DATE + " DATETIME); ";

        // No primary key or unique constraint, so inserting the same id twice stores two rows;
        // deleteCoachAreaData empties the whole table.
        String createCoachAreaSql = "CREATE TABLE " + TABLE_COACH_AREA
                + "(" + COLUMN_COACH_AREA_ID + " INTEGER, "
                + COLUMN_COACH_AREA_NAME + " VARCHAR) ; ";

        String createPageSql = "CREATE TABLE " + TABLE_PAGE
                + "(" + COLUMN_PAGE_ID + " INTEGER, "
                + COLUMN_PAGE_NAME + " VARCHAR, "
                + COLUMN_PAGE_TYPE + " VARCHAR);";

        // Page content rows reference pages only by the pageId value; no foreign key enforces that
        // the page exists.
        String createPageConSql = "CREATE TABLE " + TABLE_PAGE_CONTENT
                + "(" + COLUMN_PAGE_CONTENT_ID + " INTEGER, "
                + COLUMN_PAGE_CONTENT_TITLE + " VARCHAR, "
                + COLUMN_PAGE_CONTENT_SELECTION + " VARCHAR, "
                + COLUMN_PAGE_ID + " INTEGER);";

        // Rate rows reference page content by pageConId, again without a foreign key.
        String createPageConRateSql = "CREATE TABLE " + TABLE_PAGE_CONTENT_RATE
                + "(" + COLUMN_PAGE_CONTENT_RATE_ID + " INTEGER, "
                + COLUMN_PAGE_CONTENT_ID + " INTEGER, "
                + COLUMN_PAGE_CONTENT_RATE + " VARCHAR, "
                + COLUMN_PAGE_CONTENT_RATE_PARAM + " VARCHAR);";

        // Every column except surveyid is VARCHAR, so the int status is stored as text; a
        // comparison such as status = 0 still matches because SQLite applies the column's text
        // affinity to the literal.
        String createSurveySql = "CREATE TABLE " + TABLE_SURVEY
                + "(" + COLUMN_SURVEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SURVEY_FULLNAME + " VARCHAR, "
                + COLUMN_SURVEY_PHONENO + " VARCHAR, "
                + COLUMN_SURVEY_EMAIL + " VARCHAR, "
                + COLUMN_SURVEY_BRANCHID + " VARCHAR, "
                + COLUMN_SURVEY_INDID + " VARCHAR, "
                + COLUMN_SURVEY_PAGEID + " VARCHAR, "
                + COLUMN_SURVEY_PAGECONID + " VARCHAR, "
                + COLUMN_SURVEY_VALUE + " VARCHAR, "
                + COLUMN_SURVEY_ORGID + " VARCHAR, "
                + COLUMN_SURVEY_TOKEN + " VARCHAR, "
                + COLUMN_SURVEY_REPORTTOKEN + " VARCHAR, "
                + COLUMN_SURVEY_CREATED_DATE + " VARCHAR, "
                + COLUMN_SURVEY_TRAINNO + " VARCHAR, "
                + COLUMN_SURVEY_COACHNO + " VARCHAR, "
                + COLUMN_SURVEY_STATUS + " VARCHAR );";

        // No table references another through a constraint, so the creation order has no effect.
        db.execSQL(crateReportSql);
        db.execSQL(createPhotoSql);
        db.execSQL(createCoachAreaSql);
        db.execSQL(createPageSql);
        db.execSQL(createPageConSql);
        db.execSQL(createPageConRateSql);
        db.execSQL(createSurveySql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The drop list also names beatle_userlogin, which onCreate never creates; IF EXISTS makes
        // each drop succeed whether or not the table is present.
        String dropReportSql = "DROP TABLE IF EXISTS " + TABLE_REPORT;
        String dropPhotoSql = "DROP TABLE IF EXISTS " + TABLE_PHOTO;
        String dropCoachAreaSql = "DROP TABLE IF EXISTS " + TABLE_COACH_AREA;
        String dropUserLoginSql = "DROP TABLE IF EXISTS beatle_userlogin";
        String dropPageSql = "DROP TABLE IF EXISTS " + TABLE_PAGE;
        String dropPageConSql = "DROP TABLE IF EXISTS " + TABLE_PAGE_CONTENT;
        String dropPageConRateSql = "DROP TABLE IF EXISTS " + TABLE_PAGE_CONTENT_RATE;
        String dropfeedbackSql = "DROP TABLE IF EXISTS " + TABLE_SURVEY;
        db.execSQL(dropReportSql);
        db.execSQL(dropPhotoSql);
        db.execSQL(dropCoachAreaSql);
        db.execSQL(dropUserLoginSql);
        db.execSQL(dropPageSql);
        db.execSQL(dropPageConSql);
        db.execSQL(dropPageConRateSql);
        db.execSQL(dropfeedbackSql);
        // Rebuilds the current schema from scratch, so rows of every table are lost on each
        // upgrade.
        onCreate(db);
    }

    /* Adding Data's */
    public boolean addReport(String sup_id, String emp_id, String name, String branchid, String orgid,
                             String pageid, String phototoken, String created_date, String date,
                             String tokenid, String trainno, String coachno, String latitude, String longitude,
                             String address, int status) {
        // The database is closed after each write. Callers must not keep a SQLiteDatabase obtained
        // from this helper across calls. The return value says whether the row was stored.
        SQLiteDatabase db = this.getWritableDatabase();
        // Ids arrive as strings; columns declared INTEGER convert numeric-looking text on storage,
        // for example "7" is stored as 7, while non-numeric text stays text.
        ContentValues values = new ContentValues();
        values.put(COLUMN_REPORT_SUP_ID, sup_id);
        values.put(COLUMN_REPORT_EMP_ID, emp_id);
        values.put(COLUMN_REPORT_NAME, name);
        values.put(COLUMN_REPORT_BRANCHID, branchid);
        values.put(COLUMN_REPORT_ORGID, orgid);
        values.put(COLUMN_REPORT_PAGEID, pageid);
        values.put(COLUMN_REPORT_PHOTOTOKEN, phototoken);
        values.put(COLUMN_REPORT_CREATED_DATE, created_date);
        values.put(COLUMN_REPORT_DATE, date);
        values.put(COLUMN_REPORT_TOKENID, tokenid);
        values.put(COLUMN_REPORT_TRAINNO, trainno);
        values.put(COLUMN_REPORT_COACHNO, coachno);
        values.put(COLUMN_REPORT_LATITUDE, latitude);
        values.put(COLUMN_REPORT_LONGITUDE, longitude);
        values.put(COLUMN_REPORT_ADDRESS, address);
        values.put(COLUMN_REPORT_STATUS, status);
        // insert returns -1 on failure rather than throwing.
        long rowId = db.insert(TABLE_REPORT, null, values);
        db.close();
        return rowId != -1;
    }

    /**
     * The coach area id is stored as given and is not checked against the coach area table.
     */
    public boolean addPhotos(String photoname, int coachAreaid, String tokenid, String created_date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PHOTO_NAME, photoname);
        values.put(COLUMN_PHOTO_COACHAREAID, coachAreaid);
        values.put(COLUMN_PHOTO_TOKENID, tokenid);
        values.put(COLUMN_PHOTO_CREATED_DATE, created_date);
        long rowId = db.insert(TABLE_PHOTO, null, values);
        db.close();
        return rowId != -1;
    }

    /**
     * Does not check for an existing id; calling it twice with 3 leaves two rows with id 3.
     */
    public boolean addCoachArea(int coachareaid, String coachareaname) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_COACH_AREA_ID, coachareaid);
        values.put(COLUMN_COACH_AREA_NAME, coachareaname);
        long rowId = db.insert(TABLE_COACH_AREA, null, values);
        db.close();
        return rowId != -1;
    }

    /**
     * pageid goes into an INTEGER column, so "10" is stored as the number 10 and sorts numerically
     * in getPages.
     */
    public boolean addPages(String pageid, String pagename, String pagetype) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PAGE_ID, pageid);
        values.put(COLUMN_PAGE_NAME, pagename);
        values.put(COLUMN_PAGE_TYPE, pagetype);
        long rowId = db.insert(TABLE_PAGE, null, values);
        db.close();
        return rowId != -1;
    }

    /**
     * pageid links this row to a page and is the value getPageContent filters on.
     */
    public boolean addPageContent(String pageconid, String pageconTitle, String pageconselection,
                                  String pageid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PAGE_CONTENT_ID, pageconid);
        values.put(COLUMN_PAGE_CONTENT_TITLE, pageconTitle);
        values.put(COLUMN_PAGE_CONTENT_SELECTION, pageconselection);
        values.put(COLUMN_PAGE_ID, pageid);
        long rowId = db.insert(TABLE_PAGE_CONTENT, null, values);
        db.close();
        return rowId != -1;
    }

    /**
     * Only the content id, rate and param are set; the rateid column is not filled here.
     */
    public boolean addPageContentRate(String pageconid, String rate, String param) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PAGE_CONTENT_ID, pageconid);
        values.put(COLUMN_PAGE_CONTENT_RATE, rate);
        values.put(COLUMN_PAGE_CONTENT_RATE_PARAM, param);
        long rowId = db.insert(TABLE_PAGE_CONTENT_RATE, null, values);
        db.close();
        return rowId != -1;
    }

    /**
     * surveyrate fills the value column; report_tokenid links the answer to its report for
     * getSurveyCount.
     */
    public boolean addSurvey(String fullname, String phoneno, String email, String branchid, String industryid,
                             String pageid, String pageconid, String surveyrate, String orgid,
                             String tokenid, String report_tokenid, String created_date, String trainno,
                             String coachno, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SURVEY_FULLNAME, fullname);
        values.put(COLUMN_SURVEY_PHONENO, phoneno);
        values.put(COLUMN_SURVEY_EMAIL, email);
        values.put(COLUMN_SURVEY_BRANCHID, branchid);
        values.put(COLUMN_SURVEY_INDID, industryid);
        values.put(COLUMN_SURVEY_PAGEID, pageid);
        values.put(COLUMN_SURVEY_PAGECONID, pageconid);
        values.put(COLUMN_SURVEY_VALUE, surveyrate);
        values.put(COLUMN_SURVEY_ORGID, orgid);
        values.put(COLUMN_SURVEY_TOKEN, tokenid);
        values.put(COLUMN_SURVEY_REPORTTOKEN, report_tokenid);
        values.put(COLUMN_SURVEY_CREATED_DATE, created_date);
        values.put(COLUMN_SURVEY_TRAINNO, trainno);
        values.put(COLUMN_SURVEY_COACHNO, coachno);
        values.put(COLUMN_SURVEY_STATUS, status);
        long rowId = db.insert(TABLE_SURVEY, null, values);
        db.close();
        return rowId != -1;
    }

    /* Updating Databases */
    public void updateReportStatus(String tokenid, int status) {
        // Updates every report row carrying this tokenid, since several rows can share one token;
        // the count of changed rows is discarded, so an unknown token changes nothing and reports
        // nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_REPORT_STATUS, status);
        db.update(TABLE_REPORT, values, COLUMN_REPORT_TOKENID + "=?", new String[]{String.valueOf(tokenid)});
        db.close();
    }

    /**
     * Targets exactly one row through the autoincrement surveyid; the int is joined into the WHERE
     * text directly.
     */
    public void updateSurveyStatus(int surveyid, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SURVEY_STATUS, status);
        db.update(TABLE_SURVEY, values, COLUMN_SURVEY_ID + "=" + surveyid, null);
        db.close();
    }

    /* Fetching Data's */
    public Cursor getReports() {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        // created_date values are compared as stored, so rows sort in time order only if every
        // date string uses the same year-first, fixed-width format.
        cursor = db.rawQuery("SELECT * FROM " + TABLE_REPORT + " ORDER BY " +
                COLUMN_REPORT_CREATED_DATE + " ASC;", null);

        return cursor;
    }
    /**
     * SELECT * with GROUP BY tokenid yields one row per distinct token on that date, so getCount
     * gives the number of reports. Example: rows with tokens A, A and B on the date return 2 rows,
     * the other columns coming from one row of each group.
     */
    public Cursor getReportsCount(String date) {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.rawQuery("SELECT * FROM " + TABLE_REPORT + " WHERE " +
                COLUMN_REPORT_DATE + " = ? GROUP BY " + COLUMN_REPORT_TOKENID + ";",
                new String[]{String.valueOf(date)});

        return cursor;
    }

    /**
     * Returns every row for the employee, including several rows of the same token, oldest first.
     */
    public Cursor getReportsByEMPID(String empid) {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.rawQuery("SELECT * FROM " + TABLE_REPORT + " WHERE " +
                COLUMN_REPORT_EMP_ID + " = ? ORDER BY " +
                COLUMN_REPORT_CREATED_DATE + " ASC;", new String[]{String.valueOf(empid)});

        return cursor;
    }

    /**
     * Same per-token grouping as getReportsCount, narrowed to one employee; the literal tokenid is
     * the same column as COLUMN_REPORT_TOKENID.
     */
    public Cursor getReportsByEMPID_ByCurrentDate(String empid, String date) {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.rawQuery("SELECT * FROM " + TABLE_REPORT + " WHERE " +
                COLUMN_REPORT_EMP_ID + " = ? and " + COLUMN_REPORT_DATE + " = ?" +
                        " GROUP BY tokenid;",
                new String[]{String.valueOf(empid), String.valueOf(date)});

        return cursor;
    }

    /**
     * Returns all rows of one report token, so callers see each stored row of that report in
     * creation order.
     */
    public Cursor getReportsByTokenId(String tokenId) {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.rawQuery("SELECT * FROM " + TABLE_REPORT + " WHERE " +
                COLUMN_REPORT_TOKENID + " = ? ORDER BY " +
                COLUMN_REPORT_CREATED_DATE + " ASC;", new String[]{String.valueOf(tokenId)});

        return cursor;
    }

    /**
     * No ORDER BY, so the order of photos for a token is whatever SQLite returns.
     */
    public Cursor getPhotoByTokenid(String tokenid) {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.rawQuery("SELECT * FROM " + TABLE_PHOTO + " WHERE " +
                COLUMN_PHOTO_TOKENID + " = ? ; ", new String[]{String.valueOf(tokenid)});

        return cursor;
    }

    public Cursor getCoachArea() {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        // Duplicate ids, which the table allows, appear as separate rows next to each other.
        cursor = db.rawQuery("SELECT * FROM " + TABLE_COACH_AREA + " ORDER BY " +
                COLUMN_COACH_AREA_ID + " ASC;", null);

        return cursor;
    }

    public Cursor getPages() {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        // Because pageId has integer affinity, ids stored from "9" and "10" sort as 9 then 10, not
        // as text.
        cursor = db.rawQuery("SELECT * FROM " + TABLE_PAGE + " ORDER BY " +
                COLUMN_PAGE_ID + " ASC;", null);

        return cursor;
    }

    public Cursor getPageContent(String pageid) {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        // The pageid string matches stored integer ids because the column's integer affinity
        // converts numeric text in the comparison.
        cursor = db.rawQuery("SELECT * FROM " + TABLE_PAGE_CONTENT + " WHERE " +
                COLUMN_PAGE_ID + " = ? ORDER BY " +
                COLUMN_PAGE_CONTENT_ID + " ASC;", new String[]{String.valueOf(pageid)});

        return cursor;
    }

    public Cursor getPageContentRate(String pageconid) {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        // Returns the rating options of one page content row.
        cursor = db.rawQuery("SELECT * FROM " + TABLE_PAGE_CONTENT_RATE + " WHERE " +
                COLUMN_PAGE_CONTENT_ID + " = ? ORDER BY " +
                COLUMN_PAGE_CONTENT_RATE_ID + " ASC;", new String[]{String.valueOf(pageconid)});

        return cursor;
    }

    public Cursor getSurveyCount(String reportTokenId) {

        Cursor cursor;

        SQLiteDatabase db = this.getReadableDatabase();

        // One row per distinct survey token under the report; for example answers with tokens S1,
        // S1, S2 under report R give 2 rows. The literal report_tokenid is the same column as
        // COLUMN_SURVEY_REPORTTOKEN.
        cursor = db.rawQuery("SELECT * FROM " + TABLE_SURVEY +
                " WHERE report_tokenid = ? GROUP BY " + COLUMN_SURVEY_TOKEN + ";",
                new String[]{String.valueOf(reportTokenId)});
        return cursor;
    }

    /* Deleting data */
    public void deletePage() {
        // Empties the page table without touching content or rates; clearing those takes the two
        // methods below. Unlike the add methods, the database is left open.
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("delete from " + TABLE_PAGE);
    }

    public void deletePageContent() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("delete from " + TABLE_PAGE_CONTENT);
    }

    public void deletePageContentRate() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("delete from " + TABLE_PAGE_CONTENT_RATE);
    }

    public void deleteCoachAreaData() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("delete from " + TABLE_COACH_AREA);
    }

    /**
     * Removes every row sharing this token, so all rows of one report go together.
     */
    public void deleteReportByTokenid(String tokenid) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("delete from " + TABLE_REPORT + " WHERE tokenid = ? ", new Object[]{String.valueOf(tokenid)});
    }

    /* Fetching Cursor for Local sync */
    public Cursor getUnsyncedReport() {
        // Rows inserted with status 0 stay here until updateReportStatus sets a different status
        // for their token.
        Cursor uncursor;
        SQLiteDatabase db = this.getReadableDatabase();
        uncursor = db.rawQuery("SELECT * FROM " + TABLE_REPORT + " WHERE " + COLUMN_REPORT_STATUS + " = 0;", null);
        return uncursor;
    }

    public Cursor getUnsyncedSurvey() {
        Cursor cursor;
        SQLiteDatabase db = this.getReadableDatabase();
        // The int status was stored as text, yet = 0 matches because of the column's text
        // affinity.
        cursor = db.rawQuery("SELECT * FROM " + TABLE_SURVEY + " WHERE " + COLUMN_SURVEY_STATUS + " = 0;", null);
        return cursor;
    }
}
