package com.melsatec.shervon.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Obj_Dialog
{
    //=========================DROID CODE START=========================
    //========================droid - INITIALIZE OBJECT or VARIABLES START========================
    public ButtonOnClick boc;
    Context context;
    ProgressDialog progressDialog;

    //========================droid - INITIALIZE OBJECT or VARIABLES END========================

    public Obj_Dialog(Context aContext)
    {
        context = aContext;
    }

    //========================droid - FUNCTION START========================

    /**
     * Show alert dialog with cancelable button ONLY.
     * @param title Title of the alert dialog.
     * @param message Message for the alert dialog.
     * @param button Button for the alert dialog.
     */
    public void showAlertDialog(String title, String message, String button )
    {
        new AlertDialog.Builder(context)
                .setTitle( title )
                .setMessage( message )
                .setNegativeButton(button, new DialogInterface.OnClickListener() {
                    // Empty handler: the negative button just closes the dialog.
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                    }
                })
                .show();
    }

    /**
     * Show alert dialog with cancelable button AND onClick method.
     * @param title Title of the alert dialog.
     * @param message Message for the alert dialog.
     * @param button Button for the alert dialog.
     */
    public void showAlertDialog1(String title, String message, String button )
    {
        new AlertDialog.Builder(context)
                .setTitle( title )
                .setMessage( message )
                .setNegativeButton(button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        boc.onClickButton1();
                    }
                })
                .show();
    }

    /**
     * Show non-cancelable alert dialog with one button AND onClick method.
     * @param title Title of the alert dialog.
     * @param message Message for the alert dialog.
     * @param button Button for the alert dialog.
     * @param btn ButtonOnClick Listener
     */
    public void showAlertDialog1(String title, String message, String button, final ButtonOnClick btn)
    {
        // Not cancelable, so back or an outside tap cannot close it; only the button does, which
        // always runs the listener.
        new AlertDialog.Builder(context)
                .setTitle( title )
                .setMessage( message )
                .setNegativeButton(button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        btn.onClickButton1();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Show alert dialog with 2 buttons.
     * @param title Title of the alert dialog.
     * @param message Message for the alert dialog.
     * @param button1 For the first button(String).
     * @param button2 For the second button(String).
     * @param btn ButtonOnClick Listener
     */
    public void showAlertDialog2(String title, String message, String button1, String button2, final ButtonOnClick btn)
    {
        new AlertDialog.Builder(context)
                .setTitle( title )
                .setMessage( message )
                .setPositiveButton(button1, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        btn.onClickButton1();
                    }
                })
                .setNegativeButton(button2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        btn.onClickButton2();
                    }
                })
                .show();
    }

    /**
     * Show alert dialog with 3 buttons.
     * @param title Title of the alert dialog.
     * @param message Message for the alert dialog.
     * @param button1 For the first button(String).
     * @param button2 For the second button(String).
     * @param button3 For the third button(String)
     * @param btn ButtonOnClick Listener
     */
    public void showAlertDialog3(String title, String message, String button1, String button2, String button3, final ButtonOnClick btn)
    {
        new AlertDialog.Builder(context)
                .setTitle( title )
                .setMessage( message )
                .setPositiveButton(button1, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        btn.onClickButton1();
                    }
                })
                .setNeutralButton(button2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        btn.onClickButton2();
                    }
                })
                .setNegativeButton(button3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        btn.onClickButton3();
                    }
                })
                .show();
    }

    /**
     * Show progressDialog.
     * Note: dismiss dialog by using method "dismissProgressDialog()".
     * @param title Title of the progressDialog.
     * @param message Message for the progressDialog.
     */
    public void showProgressDialog(String title, String message)
    {
        // Each call replaces the stored dialog, so dismissProgressDialog can reach only the latest
        // one.
        progressDialog = ProgressDialog.show(context,title,message);
    }

    /**
     * Dismiss progressDialog.
     */
    public void dismissProgressDialog()
    {
        // Called before showProgressDialog, progressDialog is still null and this throws.
        progressDialog.dismiss();
    }

    /**
     * Call this interface to implement custom onClick method.
     */
    public interface ButtonOnClick
    {
        void onClickButton1();
        void onClickButton2();
        void onClickButton3();
    }
    //========================droid - FUNCTION END========================
    //=========================DROID CODE END=========================
}
