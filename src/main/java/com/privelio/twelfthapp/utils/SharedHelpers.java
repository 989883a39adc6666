/*
 * Static helpers over the private "Cache" SharedPreferences file: store a string, read one back,
 * or clear every key. The preferences and editor sit in static fields that are reassigned on each
 * call.
 */
package com.privelio.twelfthapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedHelpers {

    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    public static void putkey(Context context, String key, String value){
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is saved when putkey returns.
        editor.commit();

    }

    public static String getKey(Context context,String key ){
        String getKeyValue="";
        try {
            sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
            // A missing key yields "" rather than null.
            getKeyValue = sharedPreferences.getString(key, "");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return  getKeyValue;
    }

    public static void clearSharedPreferences(Context context)
    {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        // Removes every key in "Cache" and writes the change synchronously.
        sharedPreferences.edit().clear().commit();
    }
}
