/*
 * Shows the logged-in user's message conversations in a RecyclerView that reads each row straight
 * from a database cursor, queried by the saved mobile number. onStart builds the adapter. onResume
 * re-queries, starts a one-second self-restarting timer that keeps re-querying and notifying the
 * adapter, and asks the host activity to fetch messages from the server. onPause stops the timer
 * and onStop closes the cursor. Because every adapter method reads the shared cursor field, each
 * re-query swaps the data under the list. Swipe-to-refresh rebuilds the list and fetches again,
 * and the spinner stops when a GetMessagesServiceEvent arrives on the event bus.
 */
package com.melsatec.shervon.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsatec.shervon.BaseActivity;
import com.melsatec.shervon.HomeActivity;
import com.melsatec.shervon.MessagesDetailActivity;
import com.melsatec.shervon.R;
import com.melsatec.shervon.adapter.MessagesParcelable;
import com.melsatec.shervon.adapter.MessagesRecyclerAdapter;
import com.melsatec.shervon.database.DB_Messages;
import com.melsatec.shervon.eventbus.Events;
import com.melsatec.shervon.eventbus.GlobalBus;
import com.melsatec.shervon.service.api_GetMessagesService;
import com.melsatec.shervon.utils.GlideCircleTransformation;
import com.melsatec.shervon.utils.LocaleHelper;
import com.melsatec.shervon.utils.Obj_DateTimePicker;
import com.melsatec.shervon.utils.Obj_Dialog;
import com.melsatec.shervon.utils.Obj_InternetConnection;
import com.melsatec.shervon.utils.Obj_Log;
import com.melsatec.shervon.utils.Obj_RegularExpression;
import com.melsatec.shervon.utils.Obj_Save;

import org.greenrobot.eventbus.Subscribe;

public class MessagesFragment
        extends Fragment {
    private View myView = null;
    HomeActivity activity;
    AQuery aq;
    Obj_Log log;
    Obj_Save memory;
    Obj_Dialog dialog;
    Obj_RegularExpression re;
    Obj_InternetConnection ic;
    Obj_DateTimePicker dateTime;

    DB_Messages db_messages;
    /**
     * Shared by the adapter's getItem and getItemCount and by the row click handler; replaced on
     * each re-query and closed in onStop.
     */
    Cursor cursor;
    MessagesRecyclerAdapter adapter;
    Resources resources;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rv;

    CountDownTimer countDownTimer;
    /**
     * Counts timer ticks from 0 to 59 and then wraps; reset to 0 on each resume.
     */
    int timeCount = 0;


    /**
     * Attaches an empty argument bundle, so getArguments() is non-null after creation.
     */
    public static MessagesFragment newInstance() {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        GlobalBus.getBus().register(this);
        myView = inflater.inflate(R.layout.fragment_messages, null);
        // The cast assumes the host is HomeActivity; any other host throws ClassCastException
        // here.
        activity = (HomeActivity) getActivity();
        aq = new AQuery(getContext());
        log = new Obj_Log();
        memory = new Obj_Save(getContext());
        dialog = new Obj_Dialog(getContext());
        re = new Obj_RegularExpression(getContext());
        ic = new Obj_InternetConnection(getContext());
        dateTime = new Obj_DateTimePicker();
        db_messages = new DB_Messages(myView.getContext());
        // Resources for the language code saved in preferences, used for date formatting and
        // dialog strings; onResume rebuilds them so a language change made while paused shows up.
        Context context = LocaleHelper.setLocale(myView.getContext(), memory.loadString("languageCodeLocal"));
        resources = context.getResources();

        swipeRefreshLayout = myView.findViewById(R.id.swipe_refresh_layout);
        rv = myView.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(myView.getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Dropping the adapter first makes the RecyclerView discard its old rows before a
                // fresh adapter is built over a new cursor.
                adapter = null;
                rv.setAdapter(null);
                droidListingFromDatabase();
                // The spinner stays visible until onGetMessagesServiceEvent turns it off.
                droidGetMessages();
            }
        });

        // A single one-second countdown that restarts itself in onFinish, giving a repeating tick
        // until onPause cancels it.
        countDownTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                timeCount++;
                // After 60 ticks the counter wraps, for example 59 becomes 60 and is reset to 0.
                if (timeCount >= 60) {
                    timeCount = 0;
                }
                countDownTimer.start();
                droidListingUpdateFromDatabase();
            }
        };
        return myView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // droidCheckUserIsLogin updates the static BaseActivity.user_is_login flag that is read on
        // the next line; a logged-out user gets no list.
        activity.droidCheckUserIsLogin();
        if (!BaseActivity.user_is_login) {
            return;
        }
        droidListingFromDatabase();
    }


    @Override
    public void onResume() {
        super.onResume();
        Context context = LocaleHelper.setLocale(myView.getContext(), memory.loadString("languageCodeLocal"));
        resources = context.getResources();
        activity.droidCheckUserIsLogin();
        if (!BaseActivity.user_is_login) {
            return;
        }
        // Refreshes the existing adapter at once instead of waiting one second for the first timer
        // tick.
        timeCount = 0;
        droidListingUpdateFromDatabase();
        countDownTimer.start();
        droidGetMessages();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Without this cancel the self-restarting timer would keep querying the database while the
        // fragment is paused.
        countDownTimer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, any adapter call on the old cursor throws, and getItemCount and
        // droidListingFromDatabase answer that by scheduling a rebuild.
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void droidGetMessages() {
        // Delegates the server fetch to the host activity, passing the token-based status id of
        // the messages service.
        activity.droidGetMessageIsRunning(api_GetMessagesService.GETMESSAGES_STATUS_ID_TOKEN);
    }


    /**
     * Replaces the cursor field and closes the previous one; if the user is not logged in the
     * field keeps its old value, which may be null.
     */
    private void droidCursorDataFromDatabase() {
        activity.droidCheckUserIsLogin();
        if (!BaseActivity.user_is_login) {
            return;
        }
        if (cursor != null) {
            cursor.close();
        }
        // Rows are selected by the mobile number saved in preferences, so each user sees only
        // their own conversations.
        cursor = db_messages.selectAllMessagesByUserPhone(memory.loadString("mobile_no"));
    }


    /**
     * Builds a new anonymous adapter over the current cursor; if the cursor is already closed, it
     * retries once per second until an open cursor is available.
     */
    private void droidListingFromDatabase() {
        droidCursorDataFromDatabase();
        // Logged out before any query: there is no list to build.
        if (cursor == null) {
            return;
        }
        if (!cursor.isClosed()) {
            // None of the adapter methods capture the cursor; each reads the fragment field, so a
            // re-query takes effect on the next bind.
            adapter = new MessagesRecyclerAdapter() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages, parent, false);
                    return new ViewHolder(view);
                }


                @SuppressLint("SetTextI18n")
                @Override
                public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
                    //  Time
                    String messages_push_timestamp = getItem(position).messages_push_timestamp;
                    ViewHolder itemHolder = (ViewHolder) holder;
                    // The stored timestamp is in seconds and is scaled to milliseconds, for
                    // example "1500000000" becomes 1500000000000L.
                    itemHolder.item_time.setText("" + dateTime.getDisplayableDateTime((re.toLong(messages_push_timestamp) * 1000L), activity.locale, resources));

                    //  Count Unread Messages
                    int messages_unread_count = re.toINT(getItem(position).messages_unread);
                    itemHolder.item_unread.setText("" + messages_unread_count);
                    // A zero or negative count hides the badge with INVISIBLE, so the row keeps
                    // the badge's space and its layout does not shift.
                    if (messages_unread_count > 0) {
                        itemHolder.item_unread.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.item_unread.setVisibility(View.INVISIBLE);
                    }

                    //  itemView.setTag() => Delete Row By Click messages_client_id
                    holder.itemView.setTag("" + getItem(position).messages_client_id);

                    //  SetImageResource
                    itemHolder.item_icon.setImageResource(R.drawable.ic_sv_default);

                    //  Set Item Arrays Data
                    itemHolder.item_name.setText("" + getItem(position).messages_client_name);                      //  messages_client_name
                    itemHolder.item_message.setText("" + getItem(position).messages_client_tagline);                //  messages_client_tagline

                    // Loads the client image as a 240x240 circle; the default drawable is shown
                    // while loading, on error and when the URL is null.
                    Glide.with(MessagesFragment.this)
                            .load(getItem(position).messages_client_img)
                            .override(240, 240)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.ic_sv_default)
                            .fallback(R.drawable.ic_sv_default)
                            .placeholder(R.drawable.ic_sv_default)
                            .bitmapTransform(new GlideCircleTransformation(myView.getContext()))
                            .into(itemHolder.item_icon);


                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the position captured at bind time and passes the client id and
                            // name to the detail screen as extras.
                            Intent intent = new Intent(myView.getContext(), MessagesDetailActivity.class);
                            Bundle bundle = new Bundle();
                            cursor.moveToPosition(position);
                            bundle.putString("BUNDLE_MESSAGES_CLIENT_ID", getItem(position).messages_client_id);
                            bundle.putString("BUNDLE_MESSAGES_CLIENT_NAME", getItem(position).messages_client_name);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });


                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Confirmation dialog titled with the row's name; only the first
                            // button deletes, and returning true keeps the normal click from also
                            // firing.
                            dialog.showAlertDialog2(
                                    "" + itemHolder.item_name.getText().toString(),
                                    "" + resources.getString(R.string.text_are_you_sure_want_to_delete),
                                    "" + resources.getString(R.string.text_okay),
                                    "" + resources.getString(R.string.text_cancel),
                                    new Obj_Dialog.ButtonOnClick() {
                                        @Override
                                        public void onClickButton1() {
                                            try {
                                                // Deletes only the rows matching both the client id
                                                // and the current user's phone; the list reflects
                                                // the change on the next timer tick, which
                                                // re-queries.
                                                db_messages.deleteData("Messages_MESSAGES_CLIENT_ID", "" + holder.itemView.getTag(),
                                                        "Messages_USER_PHONE", memory.loadString("mobile_no"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onClickButton2() {

                                        }

                                        @Override
                                        public void onClickButton3() {

                                        }
                                    }
                            );
                            return true;
                        }
                    });

                }


                @Override
                public int getItemCount() {
                    // When the cursor is null or closed, getCount throws, so the list reports no
                    // rows and schedules a rebuild one second later.
                    try {
                        return cursor.getCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                        droidListingFromDatabaseAfterDelay();
                    }
                    return 0;
                }


                @Override
                public MessagesParcelable getItem(int position) {
                    // Moves the shared cursor to the row and wraps that row in a new
                    // MessagesParcelable on every call.
                    cursor.moveToPosition(position);
                    return new MessagesParcelable(cursor);
                }
            };
            rv.setAdapter(adapter);
        } else {
            // The cursor exists but is closed, for example after onStop while the user was logged
            // out, so the build is retried after a delay.
            droidListingFromDatabaseAfterDelay();
        }
    }


    private void droidListingFromDatabaseAfterDelay() {
        //  Re-Run After 1000ms Delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                droidListingFromDatabase();
            }
        }, 1000);
    }


    /**
     * Nothing happens until droidListingFromDatabase has created an adapter; after that, each call
     * re-queries and makes every row re-bind from the new cursor.
     */
    private void droidListingUpdateFromDatabase() {
        //  Update Views
        if (adapter != null) {
            droidCursorDataFromDatabase();
            adapter.notifyDataSetChanged();
            rv.invalidate();
        }
    }


    /**
     * Stops the refresh spinner on any GetMessagesServiceEvent, whatever the event holds.
     */
    @Subscribe
    public void onGetMessagesServiceEvent(Events.GetMessagesServiceEvent event) {
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Inner class that looks up each row's five child views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item_icon;
        TextView item_time, item_unread, item_name, item_message;

        public ViewHolder(View itemView) {
            super(itemView);
            item_icon = itemView.findViewById(R.id.item_icon);
            item_name = itemView.findViewById(R.id.item_name);
            item_message = itemView.findViewById(R.id.item_message);
            item_time = itemView.findViewById(R.id.item_time);
            item_unread = itemView.findViewById(R.id.item_unread);
        }
    }


    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, matching the registration in onCreateView.
        GlobalBus.getBus().unregister(this);
        super.onDestroyView();
    }


}
