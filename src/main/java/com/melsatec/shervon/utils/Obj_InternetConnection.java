package com.melsatec.shervon.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class Obj_InternetConnection
{
    //=========================DROID CODE START=========================
    //========================droid - INITIALIZE OBJECT or VARIABLES START========================
    // ConnectivityManager
    ConnectivityManager cm;
    Context context;
    //========================droid - INITIALIZE OBJECT or VARIABLES END========================

    public Obj_InternetConnection(Context aContext)
    {
        context = aContext;
        // The manager is fetched once and reused by both checks.
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    //========================droid - FUNCTION START========================
    /**
     * This is a function to check device internet connectivity if it was connected or not.
     * @return Boolean
     */
    public boolean isConneting()
    {
        // A non-null active network is counted as connected, whether or not it can reach the
        // internet.
        if(cm.getActiveNetworkInfo()!=null)
        {
            return true;
        }else
        {
            return false;
        }
    }

    /**
     * This is a function to check device network info (WIFI / Mobile Network).
     * @return String
     */
    public String getNetworkInfoType()
    {
        String type = "";
        try
        {
            // With no active network this throws, which gives "Unknown".
            type = cm.getActiveNetworkInfo().getTypeName();
        }catch (Exception e)
        {
            type = "Unknown";
            e.printStackTrace();
        }
        return type;
    }
    //========================droid - FUNCTION END========================
    //=========================DROID CODE END=========================
}
