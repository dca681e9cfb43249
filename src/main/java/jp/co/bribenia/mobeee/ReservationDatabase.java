/*
 * Keeps reservations in a local SQLite table, with one row per reservation number holding the stay
 * start date, stay end date and a checked-in flag. Callers open one shared handle with
 * openReadable or openWritable. They then insert rows, mark them checked in, list those checked in
 * and current today, or clear the table, and finally call closeDatabase. Insert, mark and list
 * print exceptions instead of throwing them.
 */
package jp.co.bribenia.mobeee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ReservationDatabase extends SQLiteOpenHelper {
    private Context context;
    /**
     * Shared handle that stays null until openReadable or openWritable runs. Every data method
     * works on it.
     */
    private SQLiteDatabase database;

    public ReservationDatabase(Context context) {
        super(context, "MobileDemo.db", null, 1);
        this.context = context;
    }

    /**
     * Sets the flag to 1 on every row with this reservation number. The updated count is only
     * logged, so zero matches pass silently. Does nothing when no handle is open.
     */
    public void markCheckedIn(String reserveno) {
        if (database != null)
            try {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("reserve_checkin_flg", Integer.valueOf(1));
                int count = database.update("m_reserve", contentvalues, "reserve_no = ?", new String[]{reserveno});
                Log.d("jiro", "count:" + count);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Opens a writable handle only when none is held. If openReadable ran first, that handle is
     * kept and this method only reports whether it is writable.
     */
    public boolean openWritable() {
        if (database == null)
            database = getWritableDatabase();
        return database.isReadOnly() == false;
    }

    /**
     * Returns false when no handle is open or the insert throws. The request status is stored as
     * the checked-in flag.
     */
    public boolean insertReservation(CheckInRequest request) {
        boolean flag = false;
        if (database != null)
            try {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("reserve_no", request.getReserveNo());
                contentvalues.put("reserve_start_date", request.getStayStartDate());
                contentvalues.put("reserve_end_date", request.getStayEndDate());
                contentvalues.put("reserve_checkin_flg", Integer.valueOf(request.getStatus()));
                database.insert("m_reserve", null, contentvalues);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return flag;
    }

    public boolean openReadable() {
        if (database == null)
            database = getReadableDatabase();
        return database != null;
    }

    public void closeDatabase() {
        if (database != null && database.isOpen())
            database.close();
    }

    /**
     * Needs an open handle. All rows are deleted in one transaction, which is ended whether or not
     * the delete succeeded, so a failure rolls the delete back.
     */
    public void clearReservations() {
        try {
            database.beginTransaction();
            database.delete("m_reserve", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.endTransaction();
    }

    /**
     * Returns the reservation numbers of checked-in rows whose stay covers today, in the order
     * SQLite returns them. The list is empty if the query fails.
     */
    public List getCheckedInReservations() {
        List reserveNos = new ArrayList();
        try {
            // Today is taken in Tokyo time as yyyy/MM/dd, as stays are stored. Text comparison of that
            // fixed-width form orders the same as the dates, and both bounds are inclusive.
            TimeZone timezone = TimeZone.getTimeZone("Asia/Tokyo");
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
            simpledateformat.setTimeZone(timezone);
            String today = simpledateformat.format(new Date());
            String query = "SELECT reserve_no FROM m_reserve";
            query += " WHERE reserve_checkin_flg = 1";
            query += " AND reserve_start_date <= \"" + today + "\"";
            query += " AND \"" + today + "\"" + " <= reserve_end_date";
            Cursor cursor = database.rawQuery(query, null);
            // Each step adds the current row's reservation number, until moveToNext runs past the
            // last row.
            for (; cursor.moveToNext(); reserveNos.add(cursor.getString(0))) ;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("taro", "list:" + reserveNos);
        return reserveNos;
    }

    /**
     * Runs when the database file is first created. Both date columns default to empty text.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS m_reserve (";
        sql += "reserve_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "reserve_no TEXT NOT NULL,";
        sql += "reserve_start_date TEXT DEFAULT ''," +"reserve_end_date TEXT DEFAULT '',";
        sql += "reserve_checkin_flg INTEGER DEFAULT 0)";
        db.execSQL(sql);
    }

    /**
     * The constructor passes version 1. Any higher version drops the table and every stored
     * reservation before recreating it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
        sqlitedatabase.execSQL("DROP TABLE m_reserve");
        onCreate(sqlitedatabase);
    }
}
