/*
 * Holds one stored message as immutable fields and carries it between a database cursor row and an
 * Android Parcel. An instance is built from the current row of a cursor over the messages table,
 * from a parcel, or directly from values. writeToParcel emits the same fields that the parcel
 * constructor reads back, in the same order, so the object can travel wherever a Parcelable is
 * accepted and arrive unchanged.
 */
package com.melsatec.shervon.adapter;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.melsatec.shervon.database.DB_Messages;

public class MessagesParcelable implements Parcelable {
    public static final String KEY_MESSAGES_PARCELABLE = "MessagesParcelable";
    /**
     * Row _id of the message table, and the only int field, so it is written and read first with
     * writeInt and readInt rather than as a string.
     */
    public final int messages_idn;
    public final String messages_client_id;
    public final String messages_message_id;
    public final String messages_client_name;
    public final String messages_client_img;
    public final String messages_client_tagline;
    public final String messages_push_message;
    public final String messages_push_cdate;
    public final String messages_push_timestamp;
    public final String messages_full_message;
    /**
     * Unread flag kept as text, matching the text column it is read from.
     */
    public final String messages_unread;

    /**
     * Field-by-field constructor with no checks, so null strings stay null.
     */
    public MessagesParcelable(int messages_idn, String messages_client_id, String messages_message_id, String messages_client_name,
                              String messages_client_img, String messages_client_tagline, String messages_push_message,
                              String messages_push_cdate, String messages_push_timestamp, String messages_full_message,
                              String messages_unread) {
        this.messages_idn = messages_idn;
        this.messages_client_id = messages_client_id;
        this.messages_message_id = messages_message_id;
        this.messages_client_name = messages_client_name;
        this.messages_client_img = messages_client_img;
        this.messages_client_tagline = messages_client_tagline;
        this.messages_push_message = messages_push_message;
        this.messages_push_cdate = messages_push_cdate;
        this.messages_push_timestamp = messages_push_timestamp;
        this.messages_full_message = messages_full_message;
        this.messages_unread = messages_unread;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must move it onto a row first.
     * Columns are looked up by name, so the query must select them, as the SELECT * queries in
     * DB_Messages do. The user phone column is never read, so that value is not carried by this
     * object.
     */
    public MessagesParcelable(Cursor cursor) {
        messages_idn = cursor.getInt(cursor.getColumnIndex(DB_Messages.FIELD_id));
        messages_client_id = cursor.getString(cursor.getColumnIndex(DB_Messages.FIELD_MESSAGES_CLIENT_ID));
        messages_message_id = cursor.getString(cursor.getColumnIndex(DB_Messages.FIELD_MESSAGES_MESSAGE_ID));
        messages_client_name = cursor.getString(cursor.getColumnIndex(DB_Messages.FIELD_MESSAGES_CLIENT_NAME));
        messages_client_img = cursor.getString(cursor.getColumnIndex(DB_Messages.FIELD_MESSAGES_CLIENT_IMG));
        messages_client_tagline = cursor.getString(cursor.getColumnIndex(DB_Messages.FIELD_MESSAGES_CLIENT_TAGLINE));
        messages_push_message = cursor.getString(cursor.getColumnIndex(DB_Messages.FIELD_MESSAGES_PUSH_MESSAGE));
        messages_push_cdate = cursor.getString(cursor.getColumnIndex(DB_Messages.FIELD_MESSAGES_PUSH_CDATE));
        messages_push_timestamp = cursor.getString(cursor.getColumnIndex(DB_Messages.FIELD_MESSAGES_PUSH_TIMESTAMP));
        messages_full_message=cursor.getString(cursor.getColumnIndex(DB_Messages.FIELD_MESSAGES_FULL_MESSAGE));
        messages_unread = cursor.getString(cursor.getColumnIndex(DB_Messages.FIELD_MESSAGES_UNREAD));
    }

    /**
     * Reads one int, then ten strings, in exactly the order writeToParcel writes them. Changing
     * the order or count on one side without the other shifts every later value into the wrong
     * field.
     */
    protected MessagesParcelable(Parcel in) {
        messages_idn=in.readInt();
        messages_client_id = in.readString();
        messages_message_id = in.readString();
        messages_client_name = in.readString();
        messages_client_img = in.readString();
        messages_client_tagline = in.readString();
        messages_push_message = in.readString();
        messages_push_cdate = in.readString();
        messages_push_timestamp = in.readString();
        messages_full_message = in.readString();
        messages_unread = in.readString();
    }

    /**
     * Static factory the Parcel framework uses to rebuild instances; newArray only allocates an
     * empty typed array.
     */
    public static final Creator<MessagesParcelable> CREATOR = new Creator<MessagesParcelable>() {
        @Override
        public MessagesParcelable createFromParcel(Parcel in) {
            return new MessagesParcelable(in);
        }

        @Override
        public MessagesParcelable[] newArray(int size) {
            return new MessagesParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor above.
        dest.writeInt(messages_idn);
        dest.writeString(messages_client_id);
        dest.writeString(messages_message_id);
        dest.writeString(messages_client_name);
        dest.writeString(messages_client_img);
        dest.writeString(messages_client_tagline);
        dest.writeString(messages_push_message);
        dest.writeString(messages_push_cdate);
        dest.writeString(messages_push_timestamp);
        dest.writeString(messages_full_message);
        dest.writeString(messages_unread);
    }
}
