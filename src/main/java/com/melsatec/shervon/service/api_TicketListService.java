/*
 * Fetches the signed-in user's ticket list from the server and mirrors each ticket into the local
 * ticket table, inserting tickets it has not seen and updating known ones. onStartCommand builds
 * the helper objects, reads the optional status id extra and calls droidTicketList. That method
 * either posts an asynchronous request whose callback writes to DB_Ticket, or shows a toast when
 * no network is active. Any response that parses, and also the offline path, ends by posting a
 * TicketListServiceEvent on the global bus and stopping the service. A null or unparsable response
 * only logs before stopping, and a non-success status may first start api_IsLoginService to
 * refresh the token.
 */
package com.melsatec.shervon.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.melsatec.shervon.R;
import com.melsatec.shervon.database.DB_Ticket;
import com.melsatec.shervon.eventbus.Events;
import com.melsatec.shervon.eventbus.GlobalBus;
import com.melsatec.shervon.utils.LocaleHelper;
import com.melsatec.shervon.utils.Obj_InternetConnection;
import com.melsatec.shervon.utils.Obj_Log;
import com.melsatec.shervon.utils.Obj_RegularExpression;
import com.melsatec.shervon.utils.Obj_Save;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//=========================DROID CODE START=========================
public class api_TicketListService extends Service
{
    //========================droid - INTENT PUT SERVICE START========================
    public static final String SERVICE_api_TicketListService = "com.melsatec.shervon.service.api_TicketListService";
    /**
     * Extra key holding an int status id; if the key is absent, getInt falls back to 0.
     */
    public static final String BUNDLE_TICKETLIST_STATUS_ID = "BUNDLE_TICKETLIST_STATUS_ID";
    /**
     * Status id value that makes droidStatusId start the token refresh after a non-success reply;
     * any other value skips the refresh.
     */
    public static final int TICKETLIST_STATUS_ID_TOKEN = 1;
    //========================droid - INTENT PUT SERVICE END========================

    //========================droid - VARIABLES START========================
    private int status_id = 0;
    //========================droid - VARIABLES END========================

    //========================droid - OBJECT START========================
    AQuery aq;
    /**
     * These helpers are created in onStartCommand rather than onCreate, so every start builds them
     * again before the request is sent.
     */
    Obj_Log log;
    Obj_Save memory;
    Obj_RegularExpression re;
    Obj_InternetConnection ic;
    /**
     * Resources for the saved language code, used for the offline toast so its text follows the
     * in-app language.
     */
    Resources resources;
    /**
     * Closed in the callback after a parsed response, and again in onDestroy if a start has
     * created it.
     */
    DB_Ticket db_ticket;
    //========================droid - OBJECT END========================

    //========================droid - BUILD IN METHOD START========================
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Pairs with the unregister in onDestroy; EventBus rejects registering a class that has no
        // @Subscribe method, which onTicketListServiceEvent supplies.
        GlobalBus.getBus().register(this);
    }

    /**
     * Each start rebuilds the helpers, reads the status id and issues exactly one request.
     * START_NOT_STICKY means the system does not restart the service after killing it, so a lost
     * request is not retried.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        //========================droid - VALUES START========================
        aq = new AQuery(api_TicketListService.this);
        log = new Obj_Log();
        memory = new Obj_Save(api_TicketListService.this);
        re = new Obj_RegularExpression(api_TicketListService.this);
        ic = new Obj_InternetConnection(api_TicketListService.this);
        db_ticket = new DB_Ticket(api_TicketListService.this);
        // Wraps the service in a context localised to the saved language code; only its resources
        // are kept.
        Context languageContext = LocaleHelper.setLocale(api_TicketListService.this, memory.loadString("languageCodeLocal"));
        resources = languageContext.getResources();

        //========================droid - INTENT GET SERVICE START========================
        Bundle bundle = intent.getExtras();
        // getExtras returns null when the intent carries no extras; status_id then keeps its value
        // from the previous start, which is 0 on the first start.
        if (bundle != null)
        {
            status_id = bundle.getInt(BUNDLE_TICKETLIST_STATUS_ID, 0);
        }
        //========================droid - INTENT GET SERVICE END========================

        //========================droid - VALUES END========================

        //========================droid - FUNCTION START========================
        droidTicketList();
        //========================droid - FUNCTION END========================

        return Service.START_NOT_STICKY;
    }

    /**
     * Started-only service: returning null refuses every bind request.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    //========================droid - BUILD IN METHOD END========================

    //========================droid - USER DEFINED METHOD START========================
    /**
     * Get user ticket list.
     */
    private void droidTicketList()
    {
        // The check only asks whether an active network exists, which need not mean the server is
        // reachable; a failed request then reaches the callback with a null json.
        if(ic.isConneting())
        {
            // The base address is kept Base64-encoded in a string resource and decoded by re
            // before the endpoint path is appended.
            final String url = re.DecodeBase64(getString(R.string.app_api)) + "api/ticket/list";
            // Appending "" turns a null from loadString into the text "null", so the map never
            // holds a null value.
            String postData_mobileNo = memory.loadString("mobile_no") + "";
            String postData_token = memory.loadString("user_token") + "";

            Map<String, Object> postData = new HashMap<>();
            postData.put("app_id", getString(R.string.app_id));
            postData.put("mobile_no", postData_mobileNo);
            postData.put("token", postData_token);

            String postData_AppID = getString(R.string.app_id);
            String postData_AppKey = getString(R.string.app_secret_key);
            // The sign is the MD5 of app id, mobile number and secret key joined in that order;
            // the key goes only into the hash, not into the post map, and the token takes no part
            // in it.
            String sign = re.toMD5(postData_AppID + postData_mobileNo + postData_AppKey);

            postData.put("sign", sign);

            //========================aq START========================
            aq.ajax(url, postData, JSONObject.class, new AjaxCallback<JSONObject>()
            {
                public void callback(String url, JSONObject json, AjaxStatus status)
                {
                    Log.v(""+getPackageName(), "xxxxx " + url);
                    Log.v(""+getPackageName(), "xxxxx " + json);
                    if (json != null)
                    {
                        try
                        {
                            // A missing "status" key makes getString throw JSONException, which
                            // ends in the catch below.
                            if (json.getString("status").equals("success"))
                            {
                                // When re reports the data value as empty, the loop is skipped,
                                // but the database is still closed, the event is posted and the
                                // service stops.
                                if(!re.isEmpty(json.getString("data")))
                                {
                                    // The tickets sit two levels deep: "data" is an object whose
                                    // own "data" member is the array.
                                    JSONObject objData = json.getJSONObject("data");
                                    JSONArray dataList = objData.getJSONArray("data");

                                    for (int i=0; i<dataList.length(); i++)
                                    {
                                        // Every field is read with getString, so one missing key
                                        // in any ticket throws and abandons the rest of the loop;
                                        // tickets written earlier in the loop stay written.
                                        String data_ticket_id = dataList.getJSONObject(i).getString("ticket_id");
                                        String data_icon_url = dataList.getJSONObject(i).getString("icon_url");
                                        String data_client_name = dataList.getJSONObject(i).getString("client_name");
                                        String data_cs_agent_name = dataList.getJSONObject(i).getString("cs_agent_name");
                                        String data_user_name = dataList.getJSONObject(i).getString("user_name");
                                        String data_title = dataList.getJSONObject(i).getString("title");
                                        String data_category = dataList.getJSONObject(i).getString("category");
                                        String data_status = dataList.getJSONObject(i).getString("status");
                                        String data_enquiry = dataList.getJSONObject(i).getString("enquiry");
                                        String data_date_from = dataList.getJSONObject(i).getString("date_from");
                                        String data_date_to = dataList.getJSONObject(i).getString("date_to");
                                        String data_solved_time = dataList.getJSONObject(i).getString("solved_time");
                                        String data_last_messages_time = dataList.getJSONObject(i).getString("last_messages_time");

                                        //==========TICKET LIST START==========
                                        String id = db_ticket.selectByWhere(0, "Ticket_TICKETS_TICKET_ID", data_ticket_id) + "";
                                        // An empty lookup result marks a ticket the table does not
                                        // hold yet; otherwise the result is the local row id used
                                        // for the update.
                                        if(re.isEmpty(id))
                                        {
                                            Cursor cursor = db_ticket.selectUnreadMessagesByTicketId(data_ticket_id);

                                            // The unread count for a new ticket is the number of
                                            // unread-message rows already stored for that ticket
                                            // id plus one; for example, 2 rows give 3.
                                            int unreadMessages = cursor.getCount() + 1;
                                            cursor.close();

                                            // The unread count goes in as the first argument, as a
                                            // string.
                                            db_ticket.insertData(
                                                    unreadMessages + "",
                                                    data_ticket_id,
                                                    data_icon_url,
                                                    data_client_name,
                                                    data_cs_agent_name,
                                                    data_user_name,
                                                    data_title,
                                                    data_category,
                                                    data_status,
                                                    data_enquiry,
                                                    data_date_from,
                                                    data_date_to,
                                                    data_solved_time,
                                                    data_last_messages_time
                                            );
                                        }else
                                        {
                                            // Known tickets are updated by local row id with the
                                            // server fields; no unread count is passed on this
                                            // path.
                                            db_ticket.updateData(
                                                    id,
                                                    data_ticket_id,
                                                    data_icon_url,
                                                    data_client_name,
                                                    data_cs_agent_name,
                                                    data_user_name,
                                                    data_title,
                                                    data_category,
                                                    data_status,
                                                    data_enquiry,
                                                    data_date_from,
                                                    data_date_to,
                                                    data_solved_time,
                                                    data_last_messages_time
                                            );
                                        }
                                        //==========TICKET LIST END==========
                                    }
                                }
                            }else
                            {
                                //==========STATUS ID==========
                                droidStatusId();

                                //==========FIREBASE LOG START==========
                                log.logFirebaseCrashReport("droidTicketList - ticket/list", json.toString() + "");
                                //==========FIREBASE LOG END==========
                            }
                            //==========DATABASE CLOSE==========
                            if (db_ticket != null)
                            {
                                // Reached after a successful sync and after a non-success status
                                // alike, so both paths close the table and post the event.
                                db_ticket.close();
                            }

                            // The event always carries "OK", whatever status the server returned.
                            droidEventbus();

                            // Stopping leads to onDestroy, which unregisters from the bus and
                            // closes db_ticket once more.
                            stopSelf();
                        }catch (JSONException e)
                        {
                            // This path and the null-json path stop the service without posting
                            // the event.
                            e.printStackTrace();
                            //==========FIREBASE LOG START==========
                            log.logFirebaseCrashReport("droidTicketList - ticket/list", "JSONException", status);
                            //==========FIREBASE LOG END==========
                            stopSelf();
                        }
                    }else
                    {
                        //==========FIREBASE LOG START==========
                        log.logFirebaseCrashReport("droidTicketList - ticket/list", "JSON null", status);
                        //==========FIREBASE LOG END==========
                        stopSelf();
                    }
                }
            });
            //========================aq END========================
        }else
        {
            //========================droid - SHOW MESSAGE START========================
            /**
             * TOAST - NO INTERNET TO CONNECT TO SERVER
             */
            Toast.makeText(api_TicketListService.this, resources.getString(R.string.text_no_internet_access) + "", Toast.LENGTH_SHORT).show();
            //========================droid - SHOW MESSAGE END========================

            droidEventbus();

            // The offline path still posts the event first, so listeners hear back even though no
            // request was sent.
            stopSelf();
        }
    }

    /**
     * Starts the token refresh when this service was started with the token status id.
     */
    private void droidStatusId()
    {
        // Refreshes only when the service was started with status id 1.
        if (status_id == TICKETLIST_STATUS_ID_TOKEN)
        {
            //==========RE-LOGIN==========
            droidUserTokenRefreshService(api_IsLoginService.TOKEN_STATUS_ID_TICKETLIST);
        }
    }

    /**
     * Start user token refresh service unless it is already running.
     * @param token_status_id Status id passed to the refresh service.
     * @return true if the refresh service was already running.
     */
    private boolean droidUserTokenRefreshService(int token_status_id)
    {
        // Scans running services by class name; if api_IsLoginService is already running, no
        // second copy is started and true is returned.
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.melsatec.shervon.service.api_IsLoginService".equals(service.service.getClassName()))
            {
                return true;
            }
        }

        // Passes the caller's status id to the refresh service under the key
        // "BUNDLE_TOKEN_STATUS_ID".
        Intent serviceIntent = new Intent(api_TicketListService.this, api_IsLoginService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_TOKEN_STATUS_ID", token_status_id);
        serviceIntent.putExtras(bundle);
        startService(serviceIntent);
        return false;
    }

    private void droidEventbus()
    {
        // Because this service is still registered when the event is posted, its own empty
        // subscriber also receives it.
        Events.TicketListServiceEvent result = new Events.TicketListServiceEvent("OK");
        GlobalBus.getBus().post(result);
    }
    //========================droid - USER DEFINED METHOD END========================

    //========================droid - IMPORTANT DO NOT DELETE - START========================
    @Subscribe
    public void onTicketListServiceEvent(Events.TicketListServiceEvent eventbus)
    {

    }

    @Override
    public void onDestroy()
    {
        // Unregisters before super.onDestroy so the bus releases this instance while it is being
        // torn down.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
        //==========DATABASE CLOSE==========
        if (db_ticket != null)
        {
            db_ticket.close();
        }
    }
    //========================droid - IMPORTANT DO NOT DELETE - END========================
}
//=========================DROID CODE END=========================
