/*
 * Stores the login and profile data in the one private preferences file named SAVE_USER_INFO:
 * token, phone and password, avatar URLs, and three boolean flags. Each method first checks the
 * context. With null, saves do nothing and reads return "" for strings or false for flags. Writes
 * use apply, which updates the in-memory copy at once and saves to disk in the background, so a
 * read right after a save already sees the new value. The clear method empties the whole file, so
 * all the values here reset together.
 */
package com.evdalin.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdalin.app.api.user.User;

public class SharedPreferencesUtil {

    /**
     * This is the file name, not a key. Every method opens this same file, so all keys share one
     * namespace.
     */
    private static final String SAVE_USER_INFO = "SAVE_USER_INFO";//用户信息保存
    private static final String SAVE_USER_TOKEN = "SAVE_USER_TOKEN";
    private static final String SAVE_USER_PHONE = "SAVE_USER_PHONE";
    private static final String SAVE_USER_PASSWORD = "SAVE_USER_PASSWORD";
    private static final String SAVE_PIC_o = "SAVE_PIC_o";
    private static final String SAVE_PIC_b = "SAVE_PIC_b";
    private static final String SAVE_PIC_m = "SAVE_PIC_m";
    private static final String IC_MESSAGE = "IC_MESSAGE";
    private static final String VERSION = "VERSION";
    private static final String PUSH_ALIAS = "PUSH_ALIAS";

    public static void saveToken(Context context, String token) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SAVE_USER_TOKEN, token);
            editor.apply();
        }
    }

    public static String getSaveUserToken(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE);
            // A missing key and a null context both give "", so callers cannot tell "never saved"
            // from "no context".
            return sp.getString(SAVE_USER_TOKEN, "");
        }
        return "";
    }

    public static void saveUserAccess(Context context, String userPhone, String password) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SAVE_USER_PHONE, userPhone);
            editor.putString(SAVE_USER_PASSWORD, password);
            // Phone and password go in one edit, so they are applied together.
            editor.apply();
        }
    }

    public static void clearPassword(Context context){
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The password is set to "" rather than removed. getUserAccessPassword returns "" in
            // both cases, so a cleared password reads the same as a missing one.
            editor.putString(SAVE_USER_PASSWORD, "");
            editor.apply();
        }
    }

    public static String getUserAccessPhone(Context context) {
        return context != null ?
                context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE)
                        .getString(SAVE_USER_PHONE, "") : "";
    }
    public static String getUserAccessPassword(Context context) {
        return context != null ?
                context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE)
                        .getString(SAVE_USER_PASSWORD, "") : "";
    }
    public static void clear(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Removes every key in the file, including the token, the avatar URLs and the
            // IC_MESSAGE, VERSION and PUSH_ALIAS flags, which then read false.
            editor.clear();
            editor.apply();
        }
    }

    public static void setAvatarUrl(Context context, User user) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The user must be non-null here, or this throws NullPointerException. A null picture
            // URL passed to putString removes that key.
            editor.putString(SAVE_PIC_o, user.getPic_o());
            editor.putString(SAVE_PIC_b, user.getPic_b());
            editor.putString(SAVE_PIC_m, user.getPic_m());
            editor.apply();
        }
    }

    /**
     * Only the b variant is read back in this class. The o and m URLs are stored but have no
     * getter here.
     */
    public static String getAvatarUrl(Context context) {
        return context != null ?
                context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE)
                        .getString(SAVE_PIC_b, "") : "";
    }

    public static void saveIcMessage(Context context, boolean icmessage) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(IC_MESSAGE, icmessage);
            editor.apply();
        }
    }

    public static boolean getIcMessage(Context context) {
        return context != null ?
                context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE)
                        .getBoolean(IC_MESSAGE, false) : false;

    }

    public static void saveVersion(Context context, boolean flag) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(VERSION, flag);
            editor.apply();
        }
    }

    /**
     * Returns false when the flag was never saved, after clear, or with a null context.
     */
    public static boolean getVersion(Context context) {
        return context != null ?
                context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE)
                        .getBoolean(VERSION, false) : false;
    }

    public static void savePushAlias(Context context, boolean flag) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(PUSH_ALIAS, flag);
            editor.apply();
        }
    }

    public static boolean getPushAlias(Context context) {
        return context != null ?
                context.getSharedPreferences(SAVE_USER_INFO, Context.MODE_PRIVATE)
                        .getBoolean(PUSH_ALIAS, false) : false;
    }


}
