/*
 * Writes verbose Android logs under one fixed tag and sends custom crash reports to Firebase
 * Crash. Each report first attaches a log line joining its parts with " | ", then reports a new
 * Exception whose message is the url text; the AjaxStatus overload adds the request's code,
 * message and error.
 */
package com.melsatec.shervon.utils;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

public class Obj_Log
{
    public void logv(String value)
    {
        Log.v("com.melsatec.shervon", "xxxxxx= " + value);
    }

    public void logv(String text, String value)
    {
        Log.v("com.melsatec.shervon", "xxxxxx " + text + " = " + value);
    }

    public void logParameters(Map<String, Object> Postparam)
    {
        for(Object key: Postparam.keySet())
        {
            Object objectValue = Postparam.get(key.toString());
            // A null value in the map makes toString throw NullPointerException.
            logv(key.toString(), objectValue.toString());
        }
    }

    /**
     * Send custom logs to firebase 反馈信息
     */
    public void logFirebaseCrashReport(String url, String error)
    {
        FirebaseCrash.log(url + " | " + error);
        FirebaseCrash.report(new Exception(url));
    }

    /**
     * Send custom logs to firebase with AjaxStatus 发送自定义的反馈信息给firebase
     */
    public void logFirebaseCrashReport(String url, String result, AjaxStatus status)
    {
        FirebaseCrash.log(url + " | " + result + " | " + "status.getCode = " + status.getCode() + " | status.getMessage = " + status.getMessage() + " | status.getError = " + status.getError());
        FirebaseCrash.report(new Exception(url));
    }
}
