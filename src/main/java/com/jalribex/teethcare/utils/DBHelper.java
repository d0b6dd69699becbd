/*
 * Stores toothbrushing sessions in one SQLite table and reads them back as BrushingRecord lists
 * for day, week, month and year views. One shared instance from getDbHelper opens a writable
 * database in its constructor and keeps it in the db field, which every query and write then uses.
 * insertBrushRecord writes _startTime as Util.FormDateTimeString text, reads turn it back into a
 * time with Util.analyzeDateString, and the filters take it apart with SQLite strftime. Queries
 * return either full rows or per-day or per-month aggregates, where count is the number of
 * sessions and total time and percent are averages. In methods taking nType, 1 includes every type
 * and any other value keeps only rows whose _type is 0.
 */
package com.jalribex.teethcare.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalribex.teethcare.javabeans.BrushingRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper{

    //正式创建数据库的工具
       private static final String DB_NAME="TeethCare";
       /**
        * Version handed to SQLiteOpenHelper; onCreate runs only when no database file exists yet,
        * and onUpgrade only when this number is higher than the one stored in the file.
        */
       private static final int DB_VERSION=1;
       /**
        * Shared instance, created on the first getDbHelper call and reused by every later call.
        */
       private  static DBHelper dbHelper = null;
       private Context mContext = null;


       /**
        * The db field initializer has already run by the time this body executes, so the
        * assignment below is the one that holds.
        */
       public DBHelper(Context context)
       {
           super(context, DB_NAME, null, DB_VERSION);
           mContext = context;
           // Opening the database here means db is ready before any query; on first run this call
           // is what triggers onCreate to build the table.
           db = super.getWritableDatabase();
       }

       /**
        * Returns the single instance, building it on the first call; once it exists, the context
        * passed in later calls is ignored.
        */
       public static DBHelper getDbHelper(Context context)
       {
           if(dbHelper == null) {
               dbHelper = new DBHelper(context);
           }

           return dbHelper;
       }

    //创建一个表
    private static final String ID="_id";
    private static final String UID="_uid";
    private static final String START_TIME="_startTime";
    private static final String TOTAL_TIME="_totalTime";

    private static final String AREA1="_area1";
    private static final String AREA2="_area2";
    private static final String AREA3="_area3";
    private static final String AREA4="_area4";
    private static final String AREA5="_area5";
    private static final String AREA6="_area6";
    private static final String PERCENT="_percent";
    private static final String TYPE="_type";
    private static final String SURFACE_COUNT="_surfaceCount";



    /**
     * Connection opened in the constructor and used by every query and write; onCreate's parameter
     * of the same name shadows it inside that method.
     */
    SQLiteDatabase db = null;


    /**
     * Runs once, when the database file is first created, and builds 13 columns in the order
     * insertBrushRecord relies on: _id, _uid, _startTime, _totalTime, _area1 to _area6, _percent,
     * _type, _surfaceCount.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //数据库一旦被创建就不会调用了
        String sql = "create table BrushingRecord(" +
                ID+" integer primary key autoincrement,"+
                UID+" varchar,"+
                START_TIME+" datetime,"+
                TOTAL_TIME+" INTEGER,"+
                AREA1+" INTEGER,"+
                AREA2+" INTEGER,"+
                AREA3+" INTEGER,"+
                AREA4+" INTEGER,"+
                AREA5+" INTEGER,"+
                AREA6+" INTEGER,"+
                PERCENT+" INTEGER,"+
                TYPE+" INTEGER,"+
                SURFACE_COUNT+" INTEGER"+
                         ")";
        db.execSQL(sql);
    }

    /**
     * Empty, so raising DB_VERSION leaves the existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns every session on the Calendar's day, newest first. strftime pulls year, month and
     * day out of _startTime, and the casts turn text such as '03' into 3 so it matches the bound
     * numbers; strftime gives NULL for text SQLite cannot read as a date, so such rows never
     * match.
     */
    public List<BrushingRecord> queryBrushRecordByDay(Calendar calendar){
        String sql = "select * from BrushingRecord where  cast(strftime('%Y',"+START_TIME+") as Integer) = ?" +
                " and cast(strftime('%m',"+START_TIME+") as Integer) = ? " +
                " and cast(strftime('%d',"+START_TIME+" )as INTEGER) = ?" +
                " order by "+START_TIME+" desc";
        List<BrushingRecord> recordList = new ArrayList<BrushingRecord>();
        Cursor c = null;
        try {

            // Calendar.MONTH counts from 0, so it is raised by 1: MONTH 2 binds as '3', equal to
            // the cast of a '03' month. Arguments bind in placeholder order: year, month, day.
            c = db.rawQuery(sql, new String[]{""+calendar.get(Calendar.YEAR),""+(calendar.get(Calendar.MONTH)+1),""+calendar.get(Calendar.DAY_OF_MONTH)});
            // Columns are looked up by name, so this mapping does not depend on the column order
            // of select *.
            while (c.moveToNext()){
                BrushingRecord record = new BrushingRecord();
                record.setId(c.getInt(c.getColumnIndex(ID)));
                record.setUid(c.getString(c.getColumnIndex(UID)));
                record.setStartTime(Util.analyzeDateString(c.getString(c.getColumnIndex(START_TIME))));
                record.setTotalTime(c.getInt(c.getColumnIndex(TOTAL_TIME)));
                record.setArea1(c.getInt(c.getColumnIndex(AREA1)));
                record.setArea2(c.getInt(c.getColumnIndex(AREA2)));
                record.setArea3(c.getInt(c.getColumnIndex(AREA3)));
                record.setArea4(c.getInt(c.getColumnIndex(AREA4)));
                record.setArea5(c.getInt(c.getColumnIndex(AREA5)));
                record.setArea6(c.getInt(c.getColumnIndex(AREA6)));
                record.setPercent(c.getInt(c.getColumnIndex(PERCENT)));
                record.setType(c.getInt(c.getColumnIndex(TYPE)));
                record.setSurfaceCount(c.getInt(c.getColumnIndex(SURFACE_COUNT)));
                recordList.add(record);
            }
        }catch (Exception exp){
            // Any failure is printed and swallowed; the caller gets the rows read so far, possibly
            // an empty list.
            exp.printStackTrace();
        }finally {
            // c is still null when rawQuery itself threw, hence the check before closing.
            if(c!=null) {
                c.close();
            }
        }

        return recordList;
    }

    //查找记录就先通过condition是按天、周、月、年来查，然后再group by找记录、平均分数,然后作为record传回
    public List<BrushingRecord> queryBrushRecordByWeek(int nYear,int nWeek,int nType){
        // The week must use strftime %W numbering: weeks start on Monday and days before the
        // year's first Monday fall in week 0, so values run from 0 to 53.
        String sql = "";
        // nType 1 keeps every type; any other value adds the _type = 0 condition.
        if(nType == 1)
            sql = "select * from BrushingRecord where " +
                    " cast(strftime('%W',"+START_TIME+") as INTEGER) = ?" +
                    " and cast(strftime('%Y',"+START_TIME+") as INTEGER) = ?" +
                    " order by "+START_TIME+" desc";
        else
            sql = "select * from BrushingRecord where " +
                    " cast(strftime('%W',"+START_TIME+") as INTEGER) = ?" +
                    " and cast(strftime('%Y',"+START_TIME+") as INTEGER) = ? and " + TYPE  +" = 0"  +
                    " order by "+START_TIME+" desc";
        Cursor c = null;

        List<BrushingRecord> recordList = new ArrayList<BrushingRecord>();
        try {

            // Binds week first, then year, matching the placeholder order in both SQL variants.
            c = db.rawQuery(sql, new String[]{""+nWeek,""+nYear});
            while (c.moveToNext()){
                BrushingRecord record = new BrushingRecord();
                record.setId(c.getInt(c.getColumnIndex(ID)));
                record.setUid(c.getString(c.getColumnIndex(UID)));
                record.setStartTime(Util.analyzeDateString(c.getString(c.getColumnIndex(START_TIME))));
                record.setTotalTime(c.getInt(c.getColumnIndex(TOTAL_TIME)));
                record.setArea1(c.getInt(c.getColumnIndex(AREA1)));
                record.setArea2(c.getInt(c.getColumnIndex(AREA2)));
                record.setArea3(c.getInt(c.getColumnIndex(AREA3)));
                record.setArea4(c.getInt(c.getColumnIndex(AREA4)));
                record.setArea5(c.getInt(c.getColumnIndex(AREA5)));
                record.setArea6(c.getInt(c.getColumnIndex(AREA6)));
                record.setPercent(c.getInt(c.getColumnIndex(PERCENT)));
                record.setType(c.getInt(c.getColumnIndex(TYPE)));
                record.setSurfaceCount(c.getInt(c.getColumnIndex(SURFACE_COUNT)));
                recordList.add(record);
            }
        }catch (Exception exp){
            // Unlike the day query, the error is not printed; the partial list is returned and the
            // finally block still closes the cursor.
            return recordList;
        }finally {
            if(c!=null)
                c.close();
        }

        return recordList;
    }


    /**
     * Groups one month's sessions by calendar day, giving one record per day that has sessions and
     * none for empty days. Each record's start time is that day's latest session, total time and
     * percent are the day's averages, and count is its number of sessions. monthOfYear is 0-based
     * like Calendar.MONTH.
     */
    public List<BrushingRecord> queryBrushRecordGroupByMonth(int monthOfYear,int year,int nType){
        String sql = "";
        if(nType == 1) {
            sql = "select MAX(" + START_TIME + ")," +
                    "AVG(" + TOTAL_TIME + ")," +
                    "COUNT(" + TOTAL_TIME + ")," +
                    "AVG(" + PERCENT + ") from BrushingRecord " +
                    "where cast(strftime('%m'," + START_TIME + ") as INTEGER) = ?" +
                    " and cast(strftime('%Y'," + START_TIME + ") as INTEGER) = ? " +
                    " group by strftime('%Y-%m-%d'," + START_TIME + ")";
        }else{
            sql = "select MAX(" + START_TIME + ")," +
                    "AVG(" + TOTAL_TIME + ")," +
                    "COUNT(" + TOTAL_TIME + ")," +
                    "AVG(" + PERCENT + ") from BrushingRecord " +
                    "where cast(strftime('%m'," + START_TIME + ") as INTEGER) = ?" +
                    " and cast(strftime('%Y'," + START_TIME + ") as INTEGER) = ? and " + TYPE  +" = 0"  +
                    " group by strftime('%Y-%m-%d'," + START_TIME + ")";
        }
        List<BrushingRecord> recordList = new ArrayList<BrushingRecord>();
        // Exceptions propagate, unlike the day and week queries.
        Cursor c = db.rawQuery(sql,new String[]{""+(monthOfYear+1),""+year});
        while (c.moveToNext()){
            BrushingRecord record = new BrushingRecord();
            // The aggregate columns have no names, so they are read by position: 0 latest start, 1
            // average time, 2 count, 3 average percent. getInt drops an average's fraction: totals
            // of 100 and 121 average 110.5 and read as 110.
            record.setStartTime(Util.analyzeDateString(c.getString(0)));
            record.setTotalTime(c.getInt(1));
            record.setCount(c.getInt(2));
            record.setPercent(c.getInt(3));
            recordList.add(record);
        }
        c.close();

        return recordList;
    }

    /**
     * Same aggregates as the monthly grouping but bucketed by '%Y-%m', so at most twelve records
     * come back, one per month with sessions, each count being that month's session total.
     */
    public List<BrushingRecord> queryBrushRecordGroupByYear(int year,int nType){
        String sql = "";
        List<BrushingRecord> recordList = new ArrayList<BrushingRecord>();
        if(nType == 1) {
            sql = "select MAX(" + START_TIME + ")," +
                    "AVG(" + TOTAL_TIME + ")," +
                    "COUNT(" + TOTAL_TIME + ")," +
                    "AVG(" + PERCENT + ") from BrushingRecord " +
                    "where cast(strftime('%Y'," + START_TIME + ") as INTEGER) = ? " +
                    " group by strftime('%Y-%m',"+START_TIME+")";

        }else{
            sql = "select MAX(" + START_TIME + ")," +
                    "AVG(" + TOTAL_TIME + ")," +
                    "COUNT(" + TOTAL_TIME + ")," +
                    "AVG(" + PERCENT + ") from BrushingRecord " +
                    "where  cast(strftime('%Y',"+START_TIME+") as INTEGER) = ? and "+TYPE+" = 0 " +
                    "group by strftime('%Y-%m',"+START_TIME+")";

        }

            // Only the year is bound; the month split comes from the group by rather than a
            // filter.
            Cursor c = db.rawQuery(sql, new String[]{""+year});
            while (c.moveToNext()) {
                BrushingRecord record = new BrushingRecord();
                record.setStartTime(Util.analyzeDateString(c.getString(0)));
                record.setTotalTime(c.getInt(1));
                record.setCount(c.getInt(2));
                record.setPercent(c.getInt(3));
                recordList.add(record);
            }
            c.close();

        return recordList;
    }

    /**
     * Day-by-day aggregates across a whole year: one record per date with sessions, up to 366,
     * read by column position as in the monthly grouping.
     */
    public List<BrushingRecord> queryBrushRecordGroupByYearDay(int year,int nType){
        String sql = "";
        List<BrushingRecord> recordList = new ArrayList<BrushingRecord>();
        if(nType == 1) {
            sql = "select MAX(" + START_TIME + ")," +
                    "AVG(" + TOTAL_TIME + ")," +
                    "COUNT(" + TOTAL_TIME + ")," +
                    "AVG(" + PERCENT + ") from BrushingRecord " +
                    "where cast(strftime('%Y'," + START_TIME + ") as INTEGER) = ?" +
                    " group by strftime('%Y-%m-%d',"+START_TIME+")";
        }else{
            sql = "select MAX(" + START_TIME + ")," +
                    "AVG(" + TOTAL_TIME + ")," +
                    "COUNT(" + TOTAL_TIME + ")," +
                    "AVG(" + PERCENT + ") from BrushingRecord " +
                    "where cast(strftime('%Y'," + START_TIME + ") as INTEGER) = ? and "+TYPE+" = 0" +
                    " group by strftime('%Y-%m-%d',"+START_TIME+")";
        }
        Cursor c = db.rawQuery(sql, new String[]{"" + year});
        while (c.moveToNext()) {

            BrushingRecord record = new BrushingRecord();
            record.setStartTime(Util.analyzeDateString(c.getString(0)));
            record.setTotalTime(c.getInt(1));
            record.setCount(c.getInt(2));
            record.setPercent(c.getInt(3));
            recordList.add(record);
        }
        c.close();

        // Writes each day's latest start time to the log at error level under the tag "abc"; the
        // list itself is not changed.
        for (BrushingRecord record : recordList){
            Log.e("abc", "DateTime:"+Util.FormDateTimeString2(record.getStartTime()));
        }


        return recordList;
    }

    /**
     * Every session whose _startTime is at or after the given moment, newest first. The test
     * compares text, not dates: the bound value comes from the same Util.FormDateTimeString that
     * insertBrushRecord stores, so the comparison follows time order only as far as that text
     * format sorts in time order.
     */
    public List<BrushingRecord> queryBrushRecordAfterTime(Calendar c){
        String strTime = Util.FormDateTimeString(c);
        String sql = "select * from BrushingRecord  where "+START_TIME+" >= ? order by "+START_TIME+" desc";
        List<BrushingRecord> recordList = new ArrayList<BrushingRecord>();
        Cursor cursor = null;
        try {

            cursor = db.rawQuery(sql, new String[]{strTime});
            while (cursor.moveToNext()){
                BrushingRecord record = new BrushingRecord();
                record.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                record.setUid(cursor.getString(cursor.getColumnIndex(UID)));
                record.setStartTime(Util.analyzeDateString(cursor.getString(cursor.getColumnIndex(START_TIME))));
                record.setTotalTime(cursor.getInt(cursor.getColumnIndex(TOTAL_TIME)));
                record.setArea1(cursor.getInt(cursor.getColumnIndex(AREA1)));
                record.setArea2(cursor.getInt(cursor.getColumnIndex(AREA2)));
                record.setArea3(cursor.getInt(cursor.getColumnIndex(AREA3)));
                record.setArea4(cursor.getInt(cursor.getColumnIndex(AREA4)));
                record.setArea5(cursor.getInt(cursor.getColumnIndex(AREA5)));
                record.setArea6(cursor.getInt(cursor.getColumnIndex(AREA6)));
                record.setPercent(cursor.getInt(cursor.getColumnIndex(PERCENT)));
                record.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
                record.setSurfaceCount(cursor.getInt(cursor.getColumnIndex(SURFACE_COUNT)));
                recordList.add(record);
            }
        }catch (Exception exp){
            // Errors are printed and the rows read so far are returned.
            exp.printStackTrace();
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }

        return recordList;
    }

    /**
     * Full rows for one month with no ordering; monthOfYear is raised by 1 before binding, so 0
     * selects rows whose '%m' is '01'. Exceptions reach the caller.
     */
    public List<BrushingRecord> queryBrushRecordByMonth(int monthOfYear,int year,int nType){
        String sql = "";
        if(nType == 1) {
            sql = "select * from BrushingRecord where " +
                    "cast(strftime('%m',"+START_TIME+") as INTEGER) = ? " +
                    "and cast(strftime('%Y',"+START_TIME+") as INTEGER) = ? ";
        }else{
            sql = "select * from BrushingRecord where " +
                    "cast(strftime('%m',"+START_TIME+") as INTEGER) = ? " +
                    "and cast(strftime('%Y',"+START_TIME+") as INTEGER) = ? and "+TYPE+" = 0 ";
        }
        List<BrushingRecord> recordList = new ArrayList<BrushingRecord>();
        Cursor c = db.rawQuery(sql,new String[]{""+(monthOfYear+1), ""+year});
        while (c.moveToNext()){
            BrushingRecord record = new BrushingRecord();
            record.setId(c.getInt(c.getColumnIndex(ID)));
            record.setUid(c.getString(c.getColumnIndex(UID)));
            record.setStartTime(Util.analyzeDateString(c.getString(c.getColumnIndex(START_TIME))));
            record.setTotalTime(c.getInt(c.getColumnIndex(TOTAL_TIME)));
            // Each full row is one session. Column 3 of select * is _totalTime, not an aggregate;
            // the percent set from it is overwritten below by the real _percent value.
            record.setCount(1);
            record.setPercent(c.getInt(3));
            record.setArea1(c.getInt(c.getColumnIndex(AREA1)));
            record.setArea2(c.getInt(c.getColumnIndex(AREA2)));
            record.setArea3(c.getInt(c.getColumnIndex(AREA3)));
            record.setArea4(c.getInt(c.getColumnIndex(AREA4)));
            record.setArea5(c.getInt(c.getColumnIndex(AREA5)));
            record.setArea6(c.getInt(c.getColumnIndex(AREA6)));
            record.setPercent(c.getInt(c.getColumnIndex(PERCENT)));
            record.setType(c.getInt(c.getColumnIndex(TYPE)));
            record.setSurfaceCount(c.getInt(c.getColumnIndex(SURFACE_COUNT)));
            recordList.add(record);
        }
        c.close();

        return recordList;
    }

    /**
     * Full rows for one year, unordered, with the same nType filter as the monthly version;
     * exceptions reach the caller.
     */
    public List<BrushingRecord> queryBrushRecordByYear(int year,int nType){
        String sql = "";
        if(nType == 1) {
            sql = "select * from BrushingRecord where " +
                    "cast(strftime('%Y'," + START_TIME + ") as INTEGER) = ?  ";
        }else{
            sql = "select * from BrushingRecord where " +
                    " cast(strftime('%Y',"+START_TIME+") as INTEGER) = ? and "+TYPE+" = 0 ";
        }
        List<BrushingRecord> recordList = new ArrayList<BrushingRecord>();
        Cursor c = db.rawQuery(sql,new String[]{""+year});
        while (c.moveToNext()){
            BrushingRecord record = new BrushingRecord();
            record.setId(c.getInt(c.getColumnIndex(ID)));
            record.setUid(c.getString(c.getColumnIndex(UID)));
            record.setStartTime(Util.analyzeDateString(c.getString(c.getColumnIndex(START_TIME))));
            record.setTotalTime(c.getInt(c.getColumnIndex(TOTAL_TIME)));
            // As in the monthly query: one session per row, and the percent is overwritten a few
            // lines later.
            record.setCount(1);
            record.setPercent(c.getInt(3));
            record.setArea1(c.getInt(c.getColumnIndex(AREA1)));
            record.setArea2(c.getInt(c.getColumnIndex(AREA2)));
            record.setArea3(c.getInt(c.getColumnIndex(AREA3)));
            record.setArea4(c.getInt(c.getColumnIndex(AREA4)));
            record.setArea5(c.getInt(c.getColumnIndex(AREA5)));
            record.setArea6(c.getInt(c.getColumnIndex(AREA6)));
            record.setPercent(c.getInt(c.getColumnIndex(PERCENT)));
            record.setType(c.getInt(c.getColumnIndex(TYPE)));
            record.setSurfaceCount(c.getInt(c.getColumnIndex(SURFACE_COUNT)));
            recordList.add(record);
        }
        c.close();

        return recordList;
    }

    /**
     * Adds one session. The first value is null so SQLite assigns _id, and the twelve placeholders
     * follow the onCreate column order. Any failure is only printed, so the caller cannot tell
     * whether the row was written.
     */
    public void insertBrushRecord(BrushingRecord record){


        String sql = "insert into BrushingRecord values(null,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            db.execSQL(sql, new Object[]{record.getUid(), //uid
                    Util.FormDateTimeString(record.getStartTime()), //startTime
                    record.getTotalTime(),
                    record.getArea1(),
                    record.getArea2(),
                    record.getArea3(),
                    record.getArea4(),
                    record.getArea5(),
                    record.getArea6(),
                    record.getPercent(),
                    record.getType(),
                    record.getSurfaceCount()});
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Every row in table order with no filter or sort; exceptions reach the caller.
     */
    public List<BrushingRecord> queryBrushReocords(){
        String sql = "select * from BrushingRecord";
        List<BrushingRecord> recordList = new ArrayList<BrushingRecord>();
        Cursor c = db.rawQuery(sql,new String[]{});
        while (c.moveToNext()){
            BrushingRecord record = new BrushingRecord();
            record.setId(c.getInt(c.getColumnIndex(ID)));
            record.setUid(c.getString(c.getColumnIndex(UID)));
            record.setStartTime(Util.analyzeDateString(c.getString(c.getColumnIndex(START_TIME))));
            record.setTotalTime(c.getInt(c.getColumnIndex(TOTAL_TIME)));

            record.setArea1(c.getInt(c.getColumnIndex(AREA1)));
            record.setArea2(c.getInt(c.getColumnIndex(AREA2)));
            record.setArea3(c.getInt(c.getColumnIndex(AREA3)));
            record.setArea4(c.getInt(c.getColumnIndex(AREA4)));
            record.setArea5(c.getInt(c.getColumnIndex(AREA5)));
            record.setArea6(c.getInt(c.getColumnIndex(AREA6)));
            record.setPercent(c.getInt(c.getColumnIndex(PERCENT)));
            record.setType(c.getInt(c.getColumnIndex(TYPE)));
            recordList.add(record);
        }
        c.close();

        return recordList;
    }

    /**
     * Empties the table. Because _id is AUTOINCREMENT, SQLite keeps the highest id already used,
     * so later inserts continue that numbering rather than starting again at 1.
     */
    public void deleteBrushRecords(){


        String sql = "Delete from BrushingRecord";
        try {
            db.execSQL(sql,new Object[]{});
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }


}
