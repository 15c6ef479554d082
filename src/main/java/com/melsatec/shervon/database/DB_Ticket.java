/*
 * Keeps support tickets in one SQLite table through an SQLiteOpenHelper subclass. onCreate builds
 * the table from a list of columns, and onUpgrade drops the table and builds it again. Each
 * insert, update and delete method opens a writable database, runs one statement and closes it.
 * The select methods either return an open Cursor, which the caller reads and closes, or read one
 * column value and close their own cursor. Every column except the autoincrement key holds text,
 * and the ticket id column is UNIQUE, so storing a ticket id twice makes the insert fail.
 */
package com.melsatec.shervon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Ticket extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run, and onUpgrade drops every stored ticket.
     */
    private static final int DATABASE_VERSION = 1;

// 數據庫名
    private static final String DATABASE_TITLE = "Ticket_";
    private static final String DATABASE_NAME = "Ticket_DataBase";
    private static final String TABLE_NAME = "TicketType_Table";

// 欄位名
    public static final String FIELD_id = "_id";

    /**
     * Each column name is the prefix plus a suffix, for example "Ticket_TICKETS_TICKET_ID".
     */
    public static final String FIELD_TICKETS_TICKET_ID = DATABASE_TITLE  + "TICKETS_TICKET_ID";
    public static final String FIELD_TICKETS_MESSAGES_UNREAD = DATABASE_TITLE  + "TICKETS_MESSAGES_UNREAD";
    public static final String FIELD_TICKETS_ICON_URL = DATABASE_TITLE  + "TICKETS_ICON_URL";
    public static final String FIELD_TICKETS_CLIENT_NAME = DATABASE_TITLE  + "TICKETS_CLIENT_NAME";
    public static final String FIELD_TICKETS_CS_AGENT_NAME = DATABASE_TITLE  + "TICKETS_CS_AGENT_NAME";
    public static final String FIELD_TICKETS_USER_NAME = DATABASE_TITLE  + "TICKETS_USER_NAME";
    public static final String FIELD_TICKETS_TITLE = DATABASE_TITLE  + "TICKETS_TITLE";
    public static final String FIELD_TICKETS_CATEGORY = DATABASE_TITLE  + "TICKETS_CATEGORY";
    public static final String FIELD_TICKETS_STATUS = DATABASE_TITLE  + "TICKETS_STATUS";
    public static final String FIELD_TICKETS_ENQUIRY = DATABASE_TITLE  + "TICKETS_ENQUIRY";
    public static final String FIELD_TICKETS_DATE_FROM = DATABASE_TITLE  + "TICKETS_DATE_FROM";
    public static final String FIELD_TICKETS_DATE_TO = DATABASE_TITLE  + "TICKETS_DATE_TO";
    public static final String FIELD_TICKETS_SOLVED_TIME = DATABASE_TITLE  + "TICKETS_SOLVED_TIME";
    /**
     * The suffix here lacks "TICKETS_", so the column is named "Ticket_LAST_MESSAGE_TIME".
     */
    public static final String FIELD_TICKETS_LAST_MESSAGE_TIME = DATABASE_TITLE  + "LAST_MESSAGE_TIME";









// 建構子
    public DB_Ticket(Context context) {
        // Opens or creates the database file named by DATABASE_NAME with the default cursor
        // factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

// 創建表格
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 創建表格
        db.execSQL(CreateSQLiteTable(new String[]{
                FIELD_TICKETS_MESSAGES_UNREAD,
                FIELD_TICKETS_ICON_URL,
                FIELD_TICKETS_CLIENT_NAME,
                FIELD_TICKETS_CS_AGENT_NAME,
                FIELD_TICKETS_USER_NAME,
                FIELD_TICKETS_TITLE,
                FIELD_TICKETS_CATEGORY,
                FIELD_TICKETS_STATUS,
                FIELD_TICKETS_ENQUIRY,
                FIELD_TICKETS_DATE_FROM,
                FIELD_TICKETS_DATE_TO,
                FIELD_TICKETS_SOLVED_TIME,
                FIELD_TICKETS_LAST_MESSAGE_TIME
        }));
    }

    /**
     * Builds the CREATE TABLE statement. It always adds _id as the autoincrement key and the
     * ticket id as a UNIQUE text column, then adds each given name as a text column. For {"A","B"}
     * the loop builds " A text, B text," and substring drops the last comma. An empty array gives
     * a substring end of -1, which throws.
     */
    private String CreateSQLiteTable(String[] ColumnArray) {
        String array = "";
        for (int i = 0; i < ColumnArray.length; i++) {
            array = array + " " + ColumnArray[i] + " text,";
        }
        return "CREATE TABLE " + TABLE_NAME + " (" + FIELD_id + " INTEGER primary key autoincrement," + FIELD_TICKETS_TICKET_ID + " text UNIQUE, " +
                array.substring(0, array.length() - 1) + ")";
    }

// 升級表格
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table, so an upgrade discards all rows instead of migrating
        // them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

//    新增
    public long insertData(String FIELD_TICKETS_MESSAGES_UNREAD, String FIELD_TICKETS_TICKET_ID, String FIELD_TICKETS_ICON_URL, String FIELD_TICKETS_CLIENT_NAME,
                           String FIELD_TICKETS_CS_AGENT_NAME, String FIELD_TICKETS_USER_NAME, String FIELD_TICKETS_TITLE, String FIELD_TICKETS_CATEGORY, String FIELD_TICKETS_STATUS,
                           String FIELD_TICKETS_ENQUIRY, String FIELD_TICKETS_DATE_FROM, String FIELD_TICKETS_DATE_TO, String FIELD_TICKETS_SOLVED_TIME, String FIELD_TICKETS_LAST_MESSAGE_TIME) {
        // The parameters shadow the static fields. In this method the DB_Ticket-qualified names
        // are column keys and the bare names are the values. It returns the new row id, or -1 if
        // the insert fails, for example on a duplicate ticket id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DB_Ticket.FIELD_TICKETS_MESSAGES_UNREAD, FIELD_TICKETS_MESSAGES_UNREAD);
        cv.put(DB_Ticket.FIELD_TICKETS_TICKET_ID, FIELD_TICKETS_TICKET_ID);
        cv.put(DB_Ticket.FIELD_TICKETS_ICON_URL, FIELD_TICKETS_ICON_URL);
        cv.put(DB_Ticket.FIELD_TICKETS_CLIENT_NAME, FIELD_TICKETS_CLIENT_NAME);
        cv.put(DB_Ticket.FIELD_TICKETS_CS_AGENT_NAME, FIELD_TICKETS_CS_AGENT_NAME);
        cv.put(DB_Ticket.FIELD_TICKETS_USER_NAME, FIELD_TICKETS_USER_NAME);
        cv.put(DB_Ticket.FIELD_TICKETS_TITLE, FIELD_TICKETS_TITLE);
        cv.put(DB_Ticket.FIELD_TICKETS_CATEGORY, FIELD_TICKETS_CATEGORY);
        cv.put(DB_Ticket.FIELD_TICKETS_STATUS, FIELD_TICKETS_STATUS);
        cv.put(DB_Ticket.FIELD_TICKETS_ENQUIRY, FIELD_TICKETS_ENQUIRY);
        cv.put(DB_Ticket.FIELD_TICKETS_DATE_FROM, FIELD_TICKETS_DATE_FROM);
        cv.put(DB_Ticket.FIELD_TICKETS_DATE_TO, FIELD_TICKETS_DATE_TO);
        cv.put(DB_Ticket.FIELD_TICKETS_SOLVED_TIME, FIELD_TICKETS_SOLVED_TIME);
        cv.put(DB_Ticket.FIELD_TICKETS_LAST_MESSAGE_TIME, FIELD_TICKETS_LAST_MESSAGE_TIME);
        long rowID = db.insert(TABLE_NAME, null, cv);
        db.close();
        return rowID;
    }

    /**
     * Updates only the row whose _id and ticket id both match, and writes neither the unread count
     * nor the ticket id. If no row matches, nothing changes and no error is given.
     */
    public void updateData(String _ID, String ticket_id, String FIELD_TICKETS_ICON_URL, String FIELD_TICKETS_CLIENT_NAME,
                           String FIELD_TICKETS_CS_AGENT_NAME, String FIELD_TICKETS_USER_NAME, String FIELD_TICKETS_TITLE, String FIELD_TICKETS_CATEGORY, String FIELD_TICKETS_STATUS,
                           String FIELD_TICKETS_ENQUIRY, String FIELD_TICKETS_DATE_FROM, String FIELD_TICKETS_DATE_TO, String FIELD_TICKETS_SOLVED_TIME, String FIELD_TICKETS_LAST_MESSAGE_TIME) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = DB_Ticket.FIELD_id + " = ? AND " + DB_Ticket.FIELD_TICKETS_TICKET_ID + "= ?" ;
        String[] where_Value_ID = {_ID,ticket_id};

        ContentValues cv = new ContentValues();
        cv.put(DB_Ticket.FIELD_TICKETS_ICON_URL, FIELD_TICKETS_ICON_URL);
        cv.put(DB_Ticket.FIELD_TICKETS_CLIENT_NAME, FIELD_TICKETS_CLIENT_NAME);
        cv.put(DB_Ticket.FIELD_TICKETS_CS_AGENT_NAME, FIELD_TICKETS_CS_AGENT_NAME);
        cv.put(DB_Ticket.FIELD_TICKETS_USER_NAME, FIELD_TICKETS_USER_NAME);
        cv.put(DB_Ticket.FIELD_TICKETS_TITLE, FIELD_TICKETS_TITLE);
        cv.put(DB_Ticket.FIELD_TICKETS_CATEGORY, FIELD_TICKETS_CATEGORY);
        cv.put(DB_Ticket.FIELD_TICKETS_STATUS, FIELD_TICKETS_STATUS);
        cv.put(DB_Ticket.FIELD_TICKETS_ENQUIRY, FIELD_TICKETS_ENQUIRY);
        cv.put(DB_Ticket.FIELD_TICKETS_DATE_FROM, FIELD_TICKETS_DATE_FROM);
        cv.put(DB_Ticket.FIELD_TICKETS_DATE_TO, FIELD_TICKETS_DATE_TO);
        cv.put(DB_Ticket.FIELD_TICKETS_SOLVED_TIME, FIELD_TICKETS_SOLVED_TIME);
        cv.put(DB_Ticket.FIELD_TICKETS_LAST_MESSAGE_TIME, FIELD_TICKETS_LAST_MESSAGE_TIME);

        db.update(TABLE_NAME, cv, where, where_Value_ID);
        db.close();
    }

    /**
     * Same as the String overload, except that it also writes the unread count.
     */
    public void updateData(int _ID, String ticket_id, String FIELD_TICKETS_MESSAGES_UNREAD, String FIELD_TICKETS_ICON_URL, String FIELD_TICKETS_CLIENT_NAME,
                           String FIELD_TICKETS_CS_AGENT_NAME, String FIELD_TICKETS_USER_NAME, String FIELD_TICKETS_TITLE, String FIELD_TICKETS_CATEGORY, String FIELD_TICKETS_STATUS,
                           String FIELD_TICKETS_ENQUIRY, String FIELD_TICKETS_DATE_FROM, String FIELD_TICKETS_DATE_TO, String FIELD_TICKETS_SOLVED_TIME, String FIELD_TICKETS_LAST_MESSAGE_TIME) {
        SQLiteDatabase db = this.getWritableDatabase();
        // No parameter here is named FIELD_TICKETS_TICKET_ID, so the bare name refers to the class
        // constant, and this clause matches the one in the other overload.
        String where = DB_Ticket.FIELD_id + " = ? AND " + FIELD_TICKETS_TICKET_ID + " = ?" ;
        // The int key is turned into a string, because selection arguments are bound as strings.
        String[] where_Value_ID = {Integer.toString(_ID),ticket_id};

        ContentValues cv = new ContentValues();
        cv.put(DB_Ticket.FIELD_TICKETS_MESSAGES_UNREAD, FIELD_TICKETS_MESSAGES_UNREAD);
        cv.put(DB_Ticket.FIELD_TICKETS_ICON_URL, FIELD_TICKETS_ICON_URL);
        cv.put(DB_Ticket.FIELD_TICKETS_CLIENT_NAME, FIELD_TICKETS_CLIENT_NAME);
        cv.put(DB_Ticket.FIELD_TICKETS_CS_AGENT_NAME, FIELD_TICKETS_CS_AGENT_NAME);
        cv.put(DB_Ticket.FIELD_TICKETS_USER_NAME, FIELD_TICKETS_USER_NAME);
        cv.put(DB_Ticket.FIELD_TICKETS_TITLE, FIELD_TICKETS_TITLE);
        cv.put(DB_Ticket.FIELD_TICKETS_CATEGORY, FIELD_TICKETS_CATEGORY);
        cv.put(DB_Ticket.FIELD_TICKETS_STATUS, FIELD_TICKETS_STATUS);
        cv.put(DB_Ticket.FIELD_TICKETS_ENQUIRY, FIELD_TICKETS_ENQUIRY);
        cv.put(DB_Ticket.FIELD_TICKETS_DATE_FROM, FIELD_TICKETS_DATE_FROM);
        cv.put(DB_Ticket.FIELD_TICKETS_DATE_TO, FIELD_TICKETS_DATE_TO);
        cv.put(DB_Ticket.FIELD_TICKETS_SOLVED_TIME, FIELD_TICKETS_SOLVED_TIME);
        cv.put(DB_Ticket.FIELD_TICKETS_LAST_MESSAGE_TIME, FIELD_TICKETS_LAST_MESSAGE_TIME);

        db.update(TABLE_NAME, cv, where, where_Value_ID);
        db.close();
    }

//    刪除
    public void deleteData(String where_Value) {
        // Deletes the row or rows whose _id equals the given value.
        SQLiteDatabase db = this.getWritableDatabase();
        String where = DB_Ticket.FIELD_id + " = ?";
        db.delete(TABLE_NAME, where, new String[]{where_Value});
        db.close();
    }

    /**
     * The column name is joined into the SQL text unbound, so it must be a real column name. Only
     * the value is bound.
     */
    public void deleteData(String where_Column, String where_Value) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = where_Column + " = ?";
        db.delete(TABLE_NAME, where, new String[]{where_Value});
        db.close();
    }

    public void deleteData(String where_Column, String where_Value, String where_Column2, String where_Value2) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A row is deleted only when both column conditions hold.
        String where = where_Column + " = ? AND " + where_Column2 + " = ?";
        db.delete(TABLE_NAME, where, new String[]{where_Value, where_Value2});
        db.close();
    }

    /**
     * Takes a comma-separated list of _id values. For example, "3, 7,9" splits into {"3","7","9"},
     * which gives "_id IN (?,?,?)" with the three values bound.
     */
    public void deleteDataMultiple(String where_Value) {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] values = splitValues(where_Value);
        String where = DB_Ticket.FIELD_id + " IN (" + placeholders(values.length) + ")";
        db.delete(TABLE_NAME, where, values);
        db.close();
    }

    /**
     * Works like the _id variant, but matches the given column.
     */
    public void deleteDataMultiple(String where_Column,String where_Value) {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] values = splitValues(where_Value);
        String where = where_Column + " IN (" + placeholders(values.length) + ")";
        db.delete(TABLE_NAME, where, values);
        db.close();
    }

    /**
     * Splits on commas and trims each piece. String.split drops trailing empty pieces, so "3,7,"
     * gives {"3","7"}, while "" gives one empty piece.
     */
    private static String[] splitValues(String values) {
        String[] parts = values.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Returns count question marks joined by commas. A count of 3 gives "?,?,?", and a count of 0
     * gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause makes SQLite delete every row in the table.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

//    查詢
//    取得所有資料
    public Cursor selectAllData() {
        // Returns all rows in ascending _id order. The cursor stays open for the caller to close.
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_NAME, null, null, null, null, null, FIELD_id);
    }

    public Cursor selectAllDataFromLast() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Sorts by descending _id, so the most recently inserted rows come first.
        return db.query(TABLE_NAME, null, null, null, null, null, FIELD_id + " DESC");
    }

    /**
     * Reads the cell at the given column index, using the table order: _id is 0, the ticket id is
     * 1, and the onCreate list follows from 2. The loop walks from the last row back to the first
     * and overwrites result each time, so it returns the first row's value, or null if no row
     * matches.
     */
    public String selectByIDN(int column, int _ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String result = null;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_id + "=" + _ID;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToLast()) {
            do {
                result = cursor.getString(column);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return result;
    }

    public String selectByWhere(int column, String where_Column, String where_String) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The column name is joined into the SQL text, while the compared value is bound as an
        // argument.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + where_Column + "=?";
        Cursor cursor = db.rawQuery(sql, new String[]{where_String});
        String result = null;
        // Like selectByIDN, this walks backward and keeps the value from the first matching row,
        // or returns null when none match.
        if (cursor.moveToLast()) {
            do {
                result = cursor.getString(column);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return result;
    }

    public Cursor selectUnreadMessagesByTicketId(String ticketId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows with a NULL unread value are left out, because in SQL NULL != 0 is not true.
        // Matches are returned newest first.
        String where = FIELD_TICKETS_TICKET_ID + "=? AND " + FIELD_TICKETS_MESSAGES_UNREAD + " != 0";
        return db.query(TABLE_NAME, null, where, new String[]{ticketId}, null, null, FIELD_id + " DESC", null);
    }

    public Cursor selectTicketByStatus(String select) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns the tickets whose status equals the given value, newest _id first.
        String where = DB_Ticket.FIELD_TICKETS_STATUS + "=?";
        return db.query(TABLE_NAME, null, where, new String[]{select}, null, null, FIELD_id + " DESC", null);
    }

    public Cursor selectTicketByStatus(String select, String select2) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns the tickets whose status equals either value, newest _id first.
        String where = DB_Ticket.FIELD_TICKETS_STATUS + "=? OR " + DB_Ticket.FIELD_TICKETS_STATUS + "=?";
        return db.query(TABLE_NAME, null, where, new String[]{select, select2}, null, null, FIELD_id + " DESC", null);
    }
}
