package com.melsatec.shervon.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil
{
    /**
     * onRequestPermissionsResult gets this code back and must compare against it.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 100;

    /**
     * Runtime permissions the app needs before a language is chosen.
     */
    public static final String[] PERMISSIONS_GROUP = {
            Manifest.permission.READ_PHONE_STATE
    };

    public static void requestPermissions(Activity activity, String[] permissions)
    {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMISSIONS);
    }

    /**
     * Returns true when every permission of PERMISSIONS_GROUP is granted; otherwise asks for the
     * missing ones and returns false.
     */
    public static boolean checkAndRequestPermissions(Activity activity, View view)
    {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS_GROUP)
        {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                missing.add(permission);
            }
        }
        if (missing.isEmpty())
        {
            return true;
        }
        // Only the missing permissions are asked for. The answer arrives later in
        // onRequestPermissionsResult, so false means "asked and waiting", not "denied".
        requestPermissions(activity, missing.toArray(new String[0]));
        return false;
    }
}
