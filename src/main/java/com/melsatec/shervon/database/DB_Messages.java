/*
 * Owns a local SQLite database with one table of messages and offers insert, update, delete and
 * query helpers over it. Every row gets an autoincrement _id and a unique message id, and all
 * other columns are text. Write methods open the writable database and run a single statement.
 * Methods that return a Cursor leave the database open and hand the cursor to the caller, who must
 * close it. The column-name constants are used both to build the table and to read or filter rows,
 * including by MessagesParcelable.
 */
package com.melsatec.shervon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Messages extends SQLiteOpenHelper {
    /**
     * Column names shared with callers. A rename changes the schema that onCreate builds, and
     * existing databases only pick it up after a version bump runs onUpgrade.
     */
    public static final String FIELD_id = "_id";
    public static final String FIELD_USER_PHONE = "Messages_USER_PHONE";
    public static final String FIELD_MESSAGES_CLIENT_ID = "Messages_MESSAGES_CLIENT_ID";
    public static final String FIELD_MESSAGES_MESSAGE_ID = "Messages_MESSAGES_MESSAGE_ID";
    public static final String FIELD_MESSAGES_CLIENT_NAME = "Messages_MESSAGES_CLIENT_NAME";
    public static final String FIELD_MESSAGES_CLIENT_IMG = "Messages_MESSAGES_CLIENT_IMG";
    public static final String FIELD_MESSAGES_CLIENT_TAGLINE = "Messages_MESSAGES_CLIENT_TAGLINE";
    public static final String FIELD_MESSAGES_PUSH_MESSAGE = "Messages_MESSAGES_PUSH_MESSAGE";
    public static final String FIELD_MESSAGES_PUSH_CDATE = "Messages_MESSAGES_PUSH_CDATE";
    public static final String FIELD_MESSAGES_PUSH_TIMESTAMP = "Messages_MESSAGES_PUSH_TIMESTAMP";
    public static final String FIELD_MESSAGES_FULL_MESSAGE = "Messages_MESSAGES_FULL_MESSAGE";
    public static final String FIELD_MESSAGES_UNREAD = "Messages_MESSAGES_UNREAD";
    private static final String DATABASE_TITLE = "Messages_";
    private static final String DATABASE_NAME = DATABASE_TITLE +"DataBase";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "MessagesType_Table";

    public DB_Messages(Context context) {
        super(context, DATABASE_NAME, null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id and message id columns are added by CreateSQLiteTable itself, so they are not in
        // this list. The list order fixes the column positions that selectByIDN and selectByWhere
        // index into: 0 is _id, 1 is message id, 2 is user phone, and so on up to 11 for unread.
        db.execSQL(CreateSQLiteTable(new String[] { FIELD_USER_PHONE, FIELD_MESSAGES_CLIENT_ID, FIELD_MESSAGES_CLIENT_NAME,
                FIELD_MESSAGES_CLIENT_IMG, FIELD_MESSAGES_CLIENT_TAGLINE, FIELD_MESSAGES_PUSH_CDATE, FIELD_MESSAGES_PUSH_TIMESTAMP,
                FIELD_MESSAGES_PUSH_MESSAGE, FIELD_MESSAGES_FULL_MESSAGE, FIELD_MESSAGES_UNREAD }));
    }

    /**
     * Builds the statement by string concatenation. For fields {A, B} the text grows to "CREATE
     * TABLE MessagesType_Table (_id INTEGER primary key autoincrement,Messages_MESSAGES_MESSAGE_ID
     * text UNIQUE,  A text, B text," before the trailing character is cut and ")" is appended.
     */
    private String CreateSQLiteTable(String[] tfields){
        String myquery = "CREATE TABLE "
                + TABLE_NAME
                + " ("
                + FIELD_id
                + " INTEGER primary key"
                + " autoincrement,"

                + FIELD_MESSAGES_MESSAGE_ID + " text UNIQUE,"+" ";

        for(int i = 0; i<tfields.length; i++) {
            myquery += " " + tfields[i] + " text,";
        }
        // Removes the comma left after the last field. onCreate always passes ten names, so the
        // removed character is that comma.
        myquery = myquery.substring(0, myquery.length()-1);
        myquery += ")";

        return myquery;
    }

    /**
     * Drops the table with all stored messages, then rebuilds it empty with the current schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        // drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);

        // create tables again
        onCreate(db);
    }

    /**
     * Each argument goes to the column of the same name, and a null argument is stored as NULL. A
     * message id already in the table breaks the UNIQUE constraint.
     */
    public long insertData(String Messages_USER_PHONE,
                           String Messages_MESSAGES_CLIENT_ID,
                           String Messages_MESSAGES_MESSAGE_ID,
                           String Messages_MESSAGES_CLIENT_NAME,
                           String Messages_MESSAGES_CLIENT_IMG,
                           String Messages_MESSAGES_CLIENT_TAGLINE,
                           String Messages_MESSAGES_PUSH_CDATE,
                           String Messages_MESSAGES_PUSH_TIMESTAMP,
                           String Messages_MESSAGES_PUSH_MESSAGE,
                           String Messages_MESSAGES_FULL_MESSAGE,
                           String Messages_MESSAGES_UNREAD) {
        SQLiteDatabase DB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FIELD_USER_PHONE, Messages_USER_PHONE);
        values.put(FIELD_MESSAGES_CLIENT_ID, Messages_MESSAGES_CLIENT_ID);
        values.put(FIELD_MESSAGES_MESSAGE_ID, Messages_MESSAGES_MESSAGE_ID);
        values.put(FIELD_MESSAGES_CLIENT_NAME, Messages_MESSAGES_CLIENT_NAME);
        values.put(FIELD_MESSAGES_CLIENT_IMG, Messages_MESSAGES_CLIENT_IMG);
        values.put(FIELD_MESSAGES_CLIENT_TAGLINE, Messages_MESSAGES_CLIENT_TAGLINE);
        values.put(FIELD_MESSAGES_PUSH_CDATE, Messages_MESSAGES_PUSH_CDATE);
        values.put(FIELD_MESSAGES_PUSH_TIMESTAMP, Messages_MESSAGES_PUSH_TIMESTAMP);
        values.put(FIELD_MESSAGES_PUSH_MESSAGE, Messages_MESSAGES_PUSH_MESSAGE);
        values.put(FIELD_MESSAGES_FULL_MESSAGE, Messages_MESSAGES_FULL_MESSAGE);
        values.put(FIELD_MESSAGES_UNREAD, Messages_MESSAGES_UNREAD);
        // Returns the new row id, or -1 on failure such as a duplicate message id.
        long rowId = DB.insert(TABLE_NAME, null, values);
        // Closing after each write means the helper reopens the database on the next call.
        DB.close();
        return rowId;
    }

    /**
     * The id is bound as a parameter, so only the row with that _id is removed, and none if it
     * does not exist.
     */
    public void deleteData(String _idn) {
        SQLiteDatabase DB = this.getWritableDatabase();
        DB.delete(TABLE_NAME, FIELD_id + " = ?", new String[]{_idn});
        DB.close();
    }

    /**
     * Field is spliced into the SQL text, so it must be a column name such as a FIELD_ constant;
     * only Value is bound.
     */
    public void deleteData(String Field, String Value) {
        SQLiteDatabase DB = this.getWritableDatabase();
        DB.delete(TABLE_NAME, Field + " = ?", new String[] { Value });
        DB.close();
    }

    public void deleteData(String Field1, String Value1, String Field2, String Value2) {
        SQLiteDatabase DB = this.getWritableDatabase();
        // Both fields are spliced in as column names, and a row is deleted only if it matches both
        // values.
        DB.delete(TABLE_NAME, Field1 + " = ? AND "+ Field2 + " = ?", new String[] { Value1, Value2 });
        DB.close();
    }

    public void deleteDataMultiple(String strIDN) {
        SQLiteDatabase DB = this.getWritableDatabase();
        // strIDN is inserted verbatim inside the parentheses, so it must be a comma-separated
        // list. For example, "3,7,9" gives DELETE FROM MessagesType_Table WHERE _id IN (3,7,9);
        String StatementExcute = String.format("DELETE FROM " + TABLE_NAME + " WHERE " + FIELD_id + " IN " + "(%s);", strIDN);
        DB.execSQL(StatementExcute);
        DB.close();
    }

    public void deleteDataMultiple(String Field, String strIDN) {
        SQLiteDatabase DB = this.getWritableDatabase();
        // Same as above, but Field picks the column that the IN list is matched against.
        String StatementExcute = String.format("DELETE FROM " + TABLE_NAME + " WHERE " + Field + " IN " + "(%s);", strIDN);
        DB.execSQL(StatementExcute);
        DB.close();
    }

    public void deleteAll() {
        SQLiteDatabase DB = this.getWritableDatabase();
        // A null where clause deletes every row; the table itself remains.
        DB.delete(TABLE_NAME, null, null);
        DB.close();
    }

    /**
     * Overwrites every column of the row whose _id matches, and changes nothing if no row matches.
     * The new message id must not collide with another row's, because that column is UNIQUE.
     */
    public void updateData(int _idn,
                           String Messages_USER_PHONE,
                           String Messages_MESSAGES_CLIENT_ID,
                           String Message_MESSAGES_MESSAGE_ID,
                           String Messages_MESSAGES_CLIENT_NAME,
                           String Messages_MESSAGES_CLIENT_IMG,
                           String Messages_MESSAGES_CLIENT_TAGLINE,
                           String Messages_MESSAGES_PUSH_CDATE,
                           String Messages_MESSAGES_PUSH_TIMESTAMP,
                           String Messages_MESSAGES_PUSH_MESSAGE,
                           String Messages_MESSAGES_FULL_MESSAGE,
                           String Messages_MESSAGES_UNREAD) {
        SQLiteDatabase DB = this.getWritableDatabase();
        String[] arg = { Integer.toString(_idn) };
        ContentValues values = new ContentValues();
        values.put(FIELD_USER_PHONE, Messages_USER_PHONE);
        values.put(FIELD_MESSAGES_CLIENT_ID, Messages_MESSAGES_CLIENT_ID);
        values.put(FIELD_MESSAGES_MESSAGE_ID, Message_MESSAGES_MESSAGE_ID);
        values.put(FIELD_MESSAGES_CLIENT_NAME, Messages_MESSAGES_CLIENT_NAME);
        values.put(FIELD_MESSAGES_CLIENT_IMG, Messages_MESSAGES_CLIENT_IMG);
        values.put(FIELD_MESSAGES_CLIENT_TAGLINE, Messages_MESSAGES_CLIENT_TAGLINE);
        values.put(FIELD_MESSAGES_PUSH_CDATE, Messages_MESSAGES_PUSH_CDATE);
        values.put(FIELD_MESSAGES_PUSH_TIMESTAMP, Messages_MESSAGES_PUSH_TIMESTAMP);
        values.put(FIELD_MESSAGES_PUSH_MESSAGE, Messages_MESSAGES_PUSH_MESSAGE);
        values.put(FIELD_MESSAGES_FULL_MESSAGE, Messages_MESSAGES_FULL_MESSAGE);
        values.put(FIELD_MESSAGES_UNREAD, Messages_MESSAGES_UNREAD);
        DB.update(TABLE_NAME, values, FIELD_id + " = ?", arg);
        DB.close();
    }

    /**
     * Ascending _id, which with autoincrement is insertion order, so the oldest rows come first.
     */
    public Cursor selectAllData() {
        return this.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
                FIELD_id);
    }

    /**
     * Descending _id, so the newest rows come first.
     */
    public Cursor selectAllDataFromLast() {
        return this.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
                FIELD_id+" DESC");
    }

    /**
     * POS is a column index into SELECT *, in table creation order: _id, message id, then the
     * onCreate list. The loop walks backwards, so it returns the first row's value, or null when
     * none match. The cursor is closed before returning.
     */
    public String selectByIDN(int POS, int idn) {
        String result = null;
        // idn is an int, so only digits enter the SQL text. _id is the primary key, so at most one
        // row matches.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_id
                + "=" + idn;

        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToLast()) {
            do {
                result = cursor.getString(POS);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return result;
    }

    /**
     * Same backward walk as selectByIDN, but on any column with a bound value. With a column that
     * is not unique, such as client id, several rows can match, and the value kept comes from the
     * first row the cursor returned.
     */
    public String selectByWhere(int POS, String Field1, String Value1) {
        String result = null;
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + Field1
                + "= ?";

        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[] { String.valueOf(Value1) });
        if (cursor.moveToLast()) {
            do {
                result = cursor.getString(POS);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return result;
    }

    public Cursor selectAllMessagesByUserPhone(String Messages_USER_PHONE) {
        // Grouping by client id yields one row per client for this phone, ordered by each group
        // row's _id descending. Which row of a group supplies the other columns is left to SQLite.
        return this.getReadableDatabase().query(true,TABLE_NAME, null,
                FIELD_USER_PHONE+"= ?",
                new String[] { String.valueOf(Messages_USER_PHONE) },FIELD_MESSAGES_CLIENT_ID, null,FIELD_id+" DESC", null);
    }

    /**
     * pageNum is appended to the ORDER BY text as a LIMIT, so it acts as a row count: 20 returns
     * at most 20 client rows, not page 20.
     */
    public Cursor selectAllMessagesByUserPhone(String Messages_USER_PHONE, int pageNum) {
        return this.getReadableDatabase().query(true, TABLE_NAME, null,
                FIELD_USER_PHONE + "= ?",
                new String[] { String.valueOf(Messages_USER_PHONE) }, FIELD_MESSAGES_CLIENT_ID, null,
                FIELD_id + " DESC" + " LIMIT " + pageNum,
                null);
    }

    /**
     * All messages between this phone and this client, newest first.
     */
    public Cursor selectMessagesByUserPhoneClientId(String Messages_USER_PHONE, String Messages_MESSAGES_CLIENT_ID) {
        return this.getReadableDatabase().query(TABLE_NAME, null,
                FIELD_USER_PHONE +"= ?"+" AND "+
                        FIELD_MESSAGES_CLIENT_ID +"= ?"
                , new String[] { String.valueOf(Messages_USER_PHONE), String.valueOf(Messages_MESSAGES_CLIENT_ID) },
                null, null, FIELD_id+" DESC", null);
    }

    /**
     * The same query capped by pageNum rows through the LIMIT appended to the ORDER BY text.
     */
    public Cursor selectMessagesByUserPhoneClientId(String Messages_USER_PHONE, String Messages_MESSAGES_CLIENT_ID, int pageNum) {
        return this.getReadableDatabase().query(TABLE_NAME, null,
                FIELD_USER_PHONE + "= ?" + " AND " +
                        FIELD_MESSAGES_CLIENT_ID + "= ?"
                , new String[] { String.valueOf(Messages_USER_PHONE), String.valueOf(Messages_MESSAGES_CLIENT_ID) },
                null, null, FIELD_id + " DESC" + " LIMIT " + pageNum,null);
    }

    /**
     * The column has text affinity, so SQLite compares the literal 0 as the text "0". Rows storing
     * "0" are excluded, and so are rows whose unread value is NULL, because NULL != 0 is not true.
     */
    public Cursor selectUnreadMessagesByUserPhoneClientId(String Messages_USER_PHONE, String Messages_MESSAGES_CLIENT_ID) {
        return this.getReadableDatabase().query(TABLE_NAME, null,
                FIELD_USER_PHONE+"= ?"+
                        " AND "+ FIELD_MESSAGES_CLIENT_ID+" = ?"+
                        " AND "+FIELD_MESSAGES_UNREAD+" != 0"
                , new String[] { String.valueOf(Messages_USER_PHONE), String.valueOf(Messages_MESSAGES_CLIENT_ID) },
                null, null, FIELD_id+" DESC", null);
    }


    /**
     * Sets the unread value on every row for this phone and client pair. Passing "0" makes those
     * rows drop out of selectUnreadMessagesByUserPhoneClientId.
     */
    public void updateUnreadMessage(String Messages_USER_PHONE, String Messages_MESSAGES_CLIENT_ID, String Messages_MESSAGES_UNREAD) {
        SQLiteDatabase DB = this.getWritableDatabase();
        String[] arg = { Messages_USER_PHONE,Messages_MESSAGES_CLIENT_ID };
        ContentValues values = new ContentValues();
        values.put(FIELD_MESSAGES_UNREAD, Messages_MESSAGES_UNREAD);
        DB.update(TABLE_NAME, values, FIELD_USER_PHONE+"= ? AND "+FIELD_MESSAGES_CLIENT_ID+"= ?", arg);
    }

    /**
     * Narrows the update to one message id as well. Because message ids are unique, at most one
     * row changes.
     */
    public void updateUnreadMessage(String Messages_USER_PHONE, String Messages_MESSAGES_CLIENT_ID, String Messages_MESSAGES_ID, String Messages_MESSAGES_UNREAD) {
        SQLiteDatabase DB = this.getWritableDatabase();
        String[] arg = { Messages_USER_PHONE,Messages_MESSAGES_CLIENT_ID,Messages_MESSAGES_ID };
        ContentValues values = new ContentValues();
        values.put(FIELD_MESSAGES_UNREAD, Messages_MESSAGES_UNREAD);
        DB.update(TABLE_NAME, values, FIELD_USER_PHONE+"= ? AND "+FIELD_MESSAGES_CLIENT_ID+"= ? AND "+FIELD_MESSAGES_MESSAGE_ID+"= ?", arg);
    }
}
