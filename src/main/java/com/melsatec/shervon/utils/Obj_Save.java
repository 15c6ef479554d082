/*
 * Stores and reads single int, long, float, String and Boolean values by key in one private
 * SharedPreferences file named "save", reached through the Context given at construction. All
 * types share that file, so a key belongs to whichever type last wrote it. Each save calls commit,
 * which writes synchronously before returning, so a load that follows sees the value. Loads return
 * 0, 0L, 0F, "" or false for a missing key, and the catch blocks return the same values, or
 * "Loading Fail" for strings, when the read throws.
 */
package com.melsatec.shervon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Obj_Save {

    // ================================================================================================
    // Variable
    // ================================================================================================

    Context context;

    // ================================================================================================
    // Method
    // ================================================================================================

    public Obj_Save(Context context) {
        this.context = context;
    }

    public void saveInt(String key, int value){
        SharedPreferences.Editor mpref = context.getSharedPreferences("save", Context.MODE_PRIVATE).edit();
        mpref.putInt(key,value);
        // commit blocks the calling thread until the write finishes, and its success flag is
        // ignored.
        mpref.commit();
    }
    public int loadInt(String key){
        try {
            SharedPreferences spref = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            // If the key holds another type, getInt throws ClassCastException and the catch
            // returns 0.
            return spref.getInt(key, 0);
        }catch (Exception e){
            return 0;
        }
    }

    public void saveLong(String key, long value){
        SharedPreferences.Editor mpref = context.getSharedPreferences("save", Context.MODE_PRIVATE).edit();
        mpref.putLong(key,value);
        mpref.commit();
    }
    public long loadLong(String key){
        try {
            SharedPreferences spref = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            return spref.getLong(key, 0);
        }catch (Exception e){
            return 0L;
        }
    }

    public void saveFloat(String key, float value){
        SharedPreferences.Editor mpref = context.getSharedPreferences("save", Context.MODE_PRIVATE).edit();
        mpref.putFloat(key,value);
        mpref.commit();
    }
    public float loadFloat(String key){
        try {
            SharedPreferences spref = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            return spref.getFloat(key,0);
        }catch (Exception e){
            return 0F;
        }
    }

    public void saveString(String key, String value){
        SharedPreferences.Editor mpref = context.getSharedPreferences("save", Context.MODE_PRIVATE).edit();
        // A null value removes the key, so a later loadString returns "".
        mpref.putString(key,value);
        mpref.commit();
    }
    public String loadString(String key){
        try {
            SharedPreferences spref = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            return spref.getString(key, "");
        }catch (Exception e){
            // Reached, for example, when the key was saved as another type; callers get this text
            // instead of "".
            return "Loading Fail";
        }
    }

    public void saveBoolean(String key, Boolean value){
        SharedPreferences.Editor mpref = context.getSharedPreferences("save", Context.MODE_PRIVATE).edit();
        // A null Boolean fails on unboxing here, and the exception is not caught.
        mpref.putBoolean(key,value);
        mpref.commit();
    }
    public Boolean loadBoolean(String key){
        try {
            SharedPreferences spref = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            return spref.getBoolean(key, false);
        }catch (Exception e){
            return false;
        }
    }

}
