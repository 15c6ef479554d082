/*
 * Shows the customer support screen inside HomeActivity. onCreateView inflates the layout, creates
 * the helper objects, binds the views and attaches listeners, in that order, because set_action
 * uses the views found by reference. onResume reloads the resources for the saved language code
 * and relabels the two text views. Only when a user is logged in does it ask the host activity to
 * start the ticket list request.
 */
package com.melsatec.shervon.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.melsatec.shervon.BaseActivity;
import com.melsatec.shervon.CustomerSupportNewTicketActivity;
import com.melsatec.shervon.HomeActivity;
import com.melsatec.shervon.R;
import com.melsatec.shervon.service.api_TicketListService;
import com.melsatec.shervon.utils.LocaleHelper;
import com.melsatec.shervon.utils.Obj_DateTimePicker;
import com.melsatec.shervon.utils.Obj_Dialog;
import com.melsatec.shervon.utils.Obj_InternetConnection;
import com.melsatec.shervon.utils.Obj_Log;
import com.melsatec.shervon.utils.Obj_RegularExpression;
import com.melsatec.shervon.utils.Obj_Save;

public class CustomerSupportFragment extends Fragment {

    /**
     * Attaches an empty Bundle, so getArguments returns non-null for an instance made here.
     */
    public static CustomerSupportFragment newInstance() {
        CustomerSupportFragment fragment = new CustomerSupportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    private View myView = null;



    HomeActivity activity;
    AQuery aq;
    Obj_Log log;
    Obj_RegularExpression re;
    Obj_DateTimePicker dateTime;
    Obj_Save memory;
    Obj_Dialog dialog;
    Obj_InternetConnection ic;
    Resources resources;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rv;

    TextView tv_new_ticket, tv_submitted_ticket;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.fragment_customer_support, null);

        // The direct cast means the fragment must be hosted by HomeActivity, or a
        // ClassCastException is thrown here.
        activity = (HomeActivity) getActivity();

        aq = new AQuery(getContext());
        log = new Obj_Log();
        memory = new Obj_Save(getContext());
        dialog = new Obj_Dialog(getContext());
        re = new Obj_RegularExpression(getContext());
        ic = new Obj_InternetConnection(getContext());
        dateTime = new Obj_DateTimePicker();

        // Gets Resources for the language code saved under "languageCodeLocal", so labels follow
        // the language chosen in the app rather than the device locale.
        resources = LocaleHelper.setLocale(myView.getContext(), memory.loadString("languageCodeLocal")).getResources();

        reference();

        set_action();

        return myView;
    }

    private void reference() {
        tv_new_ticket = myView.findViewById(R.id.tv_new_ticket);
        tv_submitted_ticket = myView.findViewById(R.id.tv_submitted_ticket);

        swipeRefreshLayout = myView.findViewById(R.id.swipe_refresh_layout);
        rv = myView.findViewById(R.id.rv);
        // This tells RecyclerView that content changes do not change its own size, which lets it
        // skip some layout passes.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(myView.getContext(), LinearLayoutManager.VERTICAL, false));

    }

    private void set_action() {

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        tv_new_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the screen for creating a new support ticket.
                startActivity(new Intent(myView.getContext(), CustomerSupportNewTicketActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resources are reloaded on every resume, so a language change made on another screen
        // shows up when the user comes back.
        resources = LocaleHelper.setLocale(myView.getContext(), memory.loadString("languageCodeLocal")).getResources();

        tv_new_ticket.setText(resources.getString(R.string.text_new_support_ticket));
        tv_submitted_ticket.setText(resources.getString(R.string.text_submitted_ticket));

        // Labels are always refreshed, but when no user is logged in the method returns before
        // requesting tickets.
        if (!BaseActivity.user_is_login) {
            return;
        }

        droidTicketList();

    }

    private void droidTicketList() {
        // Leaves the request to HomeActivity and passes the ticket list service's status-id-token
        // constant.
        activity.droidTicketListIsRunning(api_TicketListService.TICKETLIST_STATUS_ID_TOKEN);
    }

}
