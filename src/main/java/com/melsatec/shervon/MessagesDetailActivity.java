/*
 * Shows one client's conversation from the local message database, refreshes it every second while
 * visible, marks unread messages as read both locally and through a read-receipt request, and lets
 * the user select messages by long press and delete them. onStart builds a cursor-backed adapter.
 * onResume and a self-restarting one-second timer call droidListingUpdateFromDatabase, which swaps
 * the cursor, redraws, clears the client's notification and sends receipts. The adapter reads rows
 * straight from the shared cursor field, so a new cursor must be followed by notifyDataSetChanged.
 * deleteMode, deleteList and the two header lists are shared by the binder, the touch listener and
 * the delete dialog.
 */
package com.melsatec.shervon;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.melsatec.shervon.adapter.MessagesParcelable;
import com.melsatec.shervon.adapter.MessagesRecyclerAdapter;
import com.melsatec.shervon.database.DB_Messages;
import com.melsatec.shervon.eventbus.Events;
import com.melsatec.shervon.eventbus.GlobalBus;
import com.melsatec.shervon.service.api_GetMessagesService;
import com.melsatec.shervon.utils.Obj_Dialog;
import com.melsatec.shervon.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesDetailActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; the caller supplies the client id that filters the query
     * and the name shown as the title and dialog heading.
     */
    public static final String BUNDLE_MESSAGES_CLIENT_ID = "BUNDLE_MESSAGES_CLIENT_ID";
    public static final String BUNDLE_MESSAGES_CLIENT_NAME = "BUNDLE_MESSAGES_CLIENT_NAME";

    /**
     * Also used as the notification id, converted with re.toINT, when the client's notification is
     * cleared.
     */
    String client_id;
    String client_name;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rv;

    /**
     * Current rows behind the adapter. It is replaced, and the old one closed, only in
     * droidCursorDataFromDatabase, and it is closed again in onStop.
     */
    Cursor cursor;
    MessagesRecyclerAdapter adapter;
    /**
     * Kept in a field so a later listing can remove it before adding its replacement.
     */
    RecyclerItemClickListener itemClickListener;

    DB_Messages db_messages;

    ArrayList<String> item_cdate_list = new ArrayList<>();
    ArrayList<String> item_ctimestamp_list = new ArrayList<>();
    /**
     * Message ids, as strings, of the rows selected in delete mode; emptied by
     * setDeleteMode(false).
     */
    ArrayList<String> deleteList = new ArrayList<>();

    TextView btn_back;
    TextView btn_delete;

    Animation animShake;

    /**
     * Read by the binder to highlight selected rows and by the touch listener to decide whether a
     * tap toggles selection.
     */
    boolean deleteMode = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_messages_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalBus.getBus().register(this);

        btn_back = findViewById(R.id.btn_back);
        btn_delete = findViewById(R.id.btn_delete);

        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);

        db_messages = new DB_Messages(this);

        Bundle intent = getIntent().getExtras();
        client_id = intent.getString(BUNDLE_MESSAGES_CLIENT_ID);
        client_name = intent.getString(BUNDLE_MESSAGES_CLIENT_NAME);

        //Initialise SwipeRefreshLayout
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        //Initialise RecyclerView
        rv = findViewById(R.id.rv);
        // Item changes never resize the RecyclerView itself, so it can skip a full relayout of its
        // parent.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        //Assign an onRefreshListener to SwipeRefreshLayout
        //  To implement what should happen when the user swipes
        //    the screen to refresh the list.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // Pulling down requests fresh messages; the spinner keeps running until
        // onGetMessagesServiceEvent.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                droidGetMessages();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText(client_name);
        btn_back.setText(resources.getString(R.string.text_back));

        btn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the first button deletes; the other two callbacks do nothing, so cancelling
                // keeps the selection and delete mode.
                dialog.showAlertDialog2("" + client_name, "" + resources.getString(R.string.text_are_you_sure_want_to_delete), "" + resources.getString(R.string.text_okay), "" + resources.getString(R.string.text_cancel),
                        new Obj_Dialog.ButtonOnClick() {
                            public void onClickButton1() {
                                try {
                                    // For a selection of "12" and "15" this gives "12, 15", which
                                    // is passed as one string together with the message-id column
                                    // name.
                                    String csvList = TextUtils.join(", ", deleteList);
                                    db_messages.deleteDataMultiple("Messages_MESSAGES_MESSAGE_ID", "" + csvList);
                                    // A deleted message may own a day's header, so the owners
                                    // are chosen again.
                                    item_cdate_list.clear();
                                    item_ctimestamp_list.clear();
                                    // Leaving delete mode empties deleteList and reloads the
                                    // cursor through droidListingUpdateFromDatabase, so the
                                    // deleted rows disappear from the list.
                                    setDeleteMode(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            public void onClickButton2() {
                            }

                            public void onClickButton3() {
                            }
                        });
            }
        });

        // Runs once for one second; onFinish restarts it before reloading, which turns it into a
        // one-second poll that lasts until onPause cancels it.
        countDownTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                countDownTimer.start();
                droidListingUpdateFromDatabase();
            }
        };
    }

    /**
     * Assigned in onCreate and started in onResume, so it exists before any lifecycle method uses
     * it.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onStart() {
        super.onStart();

        if (!userIsLogin()) {
            finish();
            return;
        }

        // The adapter and touch listener are rebuilt on every start, because onStop closed the
        // previous cursor.
        droidListingFromDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!userIsLogin()) {
            finish();
            return;
        }

        // Refreshes at once, then every second through the timer.
        droidListingUpdateFromDatabase();
        countDownTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is not in the foreground.
        countDownTimer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // If a layout pass reads the closed cursor before onStart replaces it, getItemCount
        // catches the failure and schedules a new listing.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*
     * Method to request fresh messages
     */
    private void droidGetMessages() {

        // The spinner is stopped by the service event below.
        droidGetMessageIsRunning(api_GetMessagesService.GETMESSAGES_STATUS_ID_TOKEN);
    }

    /**
     * A user who is no longer logged in closes the screen instead of querying.
     */
    private void droidCursorDataFromDatabase() {
        if (!userIsLogin()) {
            finish();
            return;
        }

        // Loads at most 200 messages for this user and client, closing the cursor it replaces.
        if (cursor != null) {
            cursor.close();
        }
        // The query key is the phone number stored in memory, together with this screen's client
        // id.
        cursor = db_messages.selectMessagesByUserPhoneClientId(memory.loadString("mobile_no"), client_id, 200);
    }

    /*
     * Method to fill our Messages List view from the local database
     */
    private void droidListingFromDatabase() {
        droidCursorDataFromDatabase();

        // A cursor that is already closed is not shown; the whole listing is retried one second
        // later.
        if (!cursor.isClosed()) {
            adapter = new MessagesRecyclerAdapter() {

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages_detail, parent, false);
                    return new ViewHolder(view);
                }

                @Override
                @SuppressLint("SetTextI18n")
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    // The stored timestamp is in seconds: it is formatted directly for the day key
                    // and multiplied by 1000 for the display helpers, so 1700000000 becomes
                    // 1700000000000 ms.
                    String messages_push_timestamp = getItem(position).messages_push_timestamp;

                    String messages_push_datetime = dateTime.timeStampToString("yyyy-MM-dd HH:mm:ss", re.toLong(messages_push_timestamp));
                    long messages_push_timestamp_mills = (re.toLong(messages_push_timestamp) * 1000);

                    try {
                        // The text before the space is the "yyyy-MM-dd" day, used as the header
                        // key.
                        String item_cdate = messages_push_datetime.split(" ")[0];

                        ((ViewHolder) holder).item_date.setVisibility(View.GONE);
                        ((ViewHolder) holder).item_time.setText("" + getDisplayableTime(messages_push_timestamp_mills));

                        // Day headers depend on bind order. item_cdate_list keeps each calendar
                        // day ("yyyy-MM-dd") in the order first bound, and item_ctimestamp_list at
                        // the same index keeps the timestamp that owns that day's header. Both
                        // lists are cleared only after a delete, so other rebinds keep the same
                        // owners.
                        if (item_cdate_list.indexOf(item_cdate) < 0) {
                            item_cdate_list.add(item_cdate);
                            item_ctimestamp_list.add(messages_push_timestamp);

                            ((ViewHolder) holder).item_date.setText("" + getDisplayableDate(messages_push_timestamp_mills));
                            ((ViewHolder) holder).item_date.setVisibility(View.VISIBLE);
                        } else {
                            //for today, keep the newest timestamp as the one showing the date header
                            if (item_cdate_list.get(item_cdate_list.indexOf(item_cdate)).equals(dateTime.getDateTime("yyyy-MM-dd"))) {
                                if (re.toLong(messages_push_timestamp) > re.toLong(item_ctimestamp_list.get(item_cdate_list.indexOf(item_cdate)))) {
                                    item_ctimestamp_list.set(item_cdate_list.indexOf(item_cdate), messages_push_timestamp);
                                }
                            }
                            // The timestamp is searched among the owners of every day, so a
                            // message shows a header only when it owns one.
                            if (item_ctimestamp_list.indexOf(messages_push_timestamp) > -1) {
                                ((ViewHolder) holder).item_date.setText("" + getDisplayableDate(messages_push_timestamp_mills));
                                ((ViewHolder) holder).item_date.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        ((ViewHolder) holder).item_date.setText("" + dateTime.timeStampToString("EEEE, dd MMM yyyy", re.toLong(messages_push_timestamp)));
                        ((ViewHolder) holder).item_time.setText("" + dateTime.timeStampToString("HH:mm", re.toLong(messages_push_timestamp)));
                        e.printStackTrace();
                    }

                    // The tag carries the message id. The touch listener reads it to select the
                    // row, and the binder compares it with deleteList.
                    holder.itemView.setTag("" + getItem(position).messages_message_id);

                    ((ViewHolder) holder).item_message.setText("" + getItem(position).messages_full_message);
                    ((ViewHolder) holder).item_message.setBackground(getResources().getDrawable(R.drawable.rounded_grey2_light));

                    if (deleteMode) {
                        if (deleteList.indexOf("" + holder.itemView.getTag()) > -1) {
                            ((ViewHolder) holder).item_message.setBackground(getResources().getDrawable(R.drawable.rounded_theme3));
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    // On any cursor failure the list shows no rows and a full relisting is
                    // scheduled one second later.
                    int size = 0;
                    try {
                        size = cursor.getCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                        droidListingFromDatabaseAfterDelay();
                    }
                    return size;
                }

                @Override
                public MessagesParcelable getItem(int position) {
                    // Each call moves the shared cursor and copies its current row, so a row's
                    // fields are read through getItem(position) each time, not kept across calls.
                    cursor.moveToPosition(position);
                    MessagesParcelable messagesParcelable = new MessagesParcelable(cursor);
                    return messagesParcelable;
                }
            };

            //Set the adapter onto our recycler view
            rv.setAdapter(adapter);

            // Replaces the listener of an earlier listing, so each touch is handled once.
            rv.removeOnItemTouchListener(itemClickListener);
            itemClickListener =
                    new RecyclerItemClickListener(this, rv, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Negative positions are ignored.
                            if (position >= 0) {
                                try {
                                    // findViewHolderForAdapterPosition returns null for a row
                                    // without a laid-out holder; the resulting exception is caught
                                    // and the tap ignored.
                                    TextView item_message = ((ViewHolder) rv.findViewHolderForAdapterPosition(position)).item_message;

                                    if (deleteMode) {
                                        // In delete mode a tap toggles the row; outside it a tap
                                        // does nothing.
                                        addOrRemoveItemToDeleteList(item_message, "" + view.getTag());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                            if (position >= 0) {
                                try {
                                    TextView item_message = ((ViewHolder) rv.findViewHolderForAdapterPosition(position)).item_message;
                                    // A long press only enters delete mode and selects the pressed
                                    // row; once in delete mode, long presses are ignored and taps
                                    // do the selecting.
                                    if (!deleteMode) {
                                        setDeleteMode(true);
                                        addOrRemoveItemToDeleteList(item_message, "" + view.getTag());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            rv.addOnItemTouchListener(itemClickListener);

        } else {
            // The retry repeats every second for as long as the fresh cursor comes back closed.
            droidListingFromDatabaseAfterDelay();
        }
    }


    /*
     * Method for delay show droidListingFromDatabase
     */
    private void droidListingFromDatabaseAfterDelay() {
        // The Handler is bound to the main thread's looper, so the retry runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                droidListingFromDatabase();
            }
        }, 1000);
    }


    /*
     * Method for update list adapter
     */
    private void droidListingUpdateFromDatabase() {
        // Before the first listing there is no adapter, so only the notification is cleared and
        // receipts are sent.
        if (adapter != null) {
            droidCursorDataFromDatabase();

            // The adapter reads the cursor field directly, so this makes it take its count and
            // rows from the new cursor.
            adapter.notifyDataSetChanged();
            rv.invalidate();
        }

        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(re.toINT(client_id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Receipts are checked on every refresh, that is, once a second while the screen is
        // visible.
        droidUnreadToRead();
    }


    /*
     * Method to droidUnreadToRead
     */
    private void droidUnreadToRead() {

        if (!userIsLogin()) {
            finish();
            return;
        }

        // The id here is the mobile_no field, while the listing query uses the value stored in
        // memory.
        Cursor cursor_unread_messages_for_api = db_messages.selectUnreadMessagesByUserPhoneClientId(mobile_no, client_id);

        String message_ids = "";

        // Builds a trailing-comma list, such as "7,9,", from the unread rows.
        for (int w = 0; w < cursor_unread_messages_for_api.getCount(); w++) {
            cursor_unread_messages_for_api.moveToPosition(w);
            message_ids += cursor_unread_messages_for_api.getString(cursor_unread_messages_for_api.getColumnIndex("Messages_MESSAGES_MESSAGE_ID")) + ",";
        }

        cursor_unread_messages_for_api.close();

        // With no unread messages no request is made.
        if (re.isEmpty(message_ids)) {
            return;
        }

        // "7,9," becomes "7,9".
        if (message_ids.endsWith(",")) {
            message_ids = message_ids.substring(0, message_ids.length() - 1);
        }

        // Without a connection nothing is marked, so the same rows are found again on the next
        // poll.
        if (ic.isConneting()) {

            String url = re.DecodeBase64(getString(R.string.app_api)) + "api/read_receipt";
            String timestamp = re.getUnixTime();
            Map<String, Object> params = new HashMap<>();

            params.put("language", memory.loadString("languageCodeApi"));
            params.put("app_id", getString(R.string.app_id));
            params.put("mobile_no", mobile_no);
            params.put("device_id", device_id);
            params.put("token", user_token);
            params.put("message_id", message_ids);
            params.put("timestamp", timestamp);
            // The signature is the MD5 of app id, phone, device id, timestamp and secret key
            // joined with no separators; message_id and token are not part of it.
            String sign = re.toMD5(getString(R.string.app_id)
                    + mobile_no
                    + device_id
                    + timestamp
                    + getString(R.string.app_secret_key));
            params.put("sign", sign);

            // Rows are marked with "0" before the request is sent, whatever the response turns out
            // to be.
            db_messages.updateUnreadMessage(mobile_no, client_id, "0");

            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try {
                            // Any status other than "success" triggers a token refresh and logs
                            // the full response.
                            if (!json.getString("status").equals("success")) {
                                droidUserTokenRefresh();

                                log.logFirebaseCrashReport("droidUnreadToRead - read_receipt", "" + json.toString()
                                );
                            }
                        } catch (JSONException e) {
                            log.logFirebaseCrashReport("droidUnreadToRead - read_receipt", "JSONException", status
                            );
                            e.printStackTrace();
                        }

                    } else {
                        log.logFirebaseCrashReport("droidUnreadToRead - read_receipt", "JSON null", status
                        );
                    }
                }
            });
        }
    }

    /**
     * Compares "dd-MM-yyyy" strings, so "today" and "yesterday" follow calendar days and not
     * 24-hour spans.
     */
    String getDisplayableDate(long messages_push_timestamp_mills) {
        String timestamp_date = dateTime.toDateTimeFormat("dd-MM-yyyy", messages_push_timestamp_mills);
        String today_date = dateTime.getDateTime("dd-MM-yyyy");
        String yesterday_date = dateTime.getDateTimeYesterday("dd-MM-yyyy");

        if (timestamp_date.equals(today_date)) {
            return "" + resources.getString(R.string.text_today);
        } else if (timestamp_date.equals(yesterday_date)) {
            return "" + resources.getString(R.string.text_yesterday);
        } else {
            Locale locale = Locale.ENGLISH;
            // Only the language code "cn" switches to Chinese day and month names; every other
            // code uses English.
            if (memory.loadString("languageCodeApi").equals("cn")) {
                locale = Locale.CHINESE;
            }
            return dateTime.toDateTimeFormat("EEEE, dd MMM yyyy", messages_push_timestamp_mills, locale);
        }
    }

    /**
     * Relative text is used only for past timestamps under a day old. For example, 600 s gives
     * "10" minutes ago, and 3000 s (over 45 minutes but under 90) gives "an hour ago".
     */
    String getDisplayableTime(long timestamp_mills) {
        long difference;
        long mDate = System.currentTimeMillis();
        if (mDate > timestamp_mills) {
            difference = (mDate - timestamp_mills) / 1000;
            final long seconds = difference;
            final long minutes = seconds / 60;
            final long hours = minutes / 60;
            final long days = hours / 24;
            final long months = days / 31;
            final long years = days / 365;

            if (seconds < 0) {
                return "";
            } else if (seconds < 60) {
                return "" + (seconds == 1 ? "" + resources.getString(R.string.text_one_second_ago) : seconds + " " + resources.getString(R.string.text_seconds_ago));
            } else if (seconds < 120) {
                return "" + resources.getString(R.string.text_a_minute_ago);
            } else if (seconds < 45 * 60) {
                return minutes + " " + resources.getString(R.string.text_minutes_ago);
            } else if (seconds < 90 * 60) {
                return "" + resources.getString(R.string.text_an_hour_ago);
            } else if (seconds < 24 * 60 * 60) {
                return hours + " " + resources.getString(R.string.text_hours_ago);
            } else if (seconds < 48 * 60 * 60) {
                // A day or more back, both branches show only the clock time, and the day header
                // supplies the date.
                return dateTime.toDateTimeFormat("HH:mm", timestamp_mills);
            } else {
                return dateTime.toDateTimeFormat("HH:mm", timestamp_mills);
            }
        } else {
            // Timestamps at or after the current time show the clock time.
            return dateTime.toDateTimeFormat("HH:mm", timestamp_mills);
        }
    }

    /**
     * Entering delete mode shows and shakes the delete button and turns back into cancel. Leaving
     * it empties the selection. Both directions reload the list so the highlights match.
     */
    private void setDeleteMode(boolean set) {
        deleteMode = set;
        btn_back.setText(deleteMode ? resources.getString(R.string.text_cancel) : resources.getString(R.string.text_back));
        btn_delete.setVisibility(deleteMode ? View.VISIBLE : View.INVISIBLE);
        if (deleteMode) {
            btn_delete.startAnimation(animShake);
            btn_back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black_24dp, 0, 0, 0);
        } else {
            deleteList.clear();
            btn_back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left_black_24dp, 0, 0, 0);
        }
        droidListingUpdateFromDatabase();
    }

    /**
     * Toggles one id and its background directly, without a rebind; returns true when the id was
     * added.
     */
    private boolean addOrRemoveItemToDeleteList(View view, String message_id) {
        try {
            if (deleteList.indexOf(message_id) > -1) {
                deleteList.remove(message_id);
                view.setBackground(getResources().getDrawable(R.drawable.rounded_grey2_light));
                return false;
            } else {
                deleteList.add(message_id);
                view.setBackground(getResources().getDrawable(R.drawable.rounded_theme3));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // In delete mode, back cancels the selection instead of leaving the screen.
        if (deleteMode) {
            setDeleteMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds the date header, message text and time views of one row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_date;
        TextView item_message;
        TextView item_time;

        public ViewHolder(View v) {
            super(v);
            item_date = v.findViewById(R.id.item_date);
            item_message = v.findViewById(R.id.item_message);
            item_time = v.findViewById(R.id.item_time);
        }
    }

    @Subscribe
    public void onGetMessagesServiceEvent(Events.GetMessagesServiceEvent event) {
        // Stops the pull-to-refresh spinner on every GetMessagesServiceEvent, whatever the event
        // carries.
        swipeRefreshLayout.setRefreshing(false);
    }
}
