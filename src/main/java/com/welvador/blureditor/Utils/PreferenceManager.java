/*
 * Stores two user flags, a don't-show-again choice and whether the user liked the app, in one
 * private SharedPreferences file through a lazily created singleton.
 */
package com.welvador.blureditor.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public static final String CATEGORY_INFO = "category_info";
    private static PreferenceManager sInstance;
    private static final String SHARED_PREFS = "Dazzle_Sh_Prefs";

    private final String DONT_SHOW = "dont_show";
    private final String USER_LIKED = "user_liked";

    private SharedPreferences mSharedPrefs;
    /**
     * One editor is kept and reused for every write, and each write commits synchronously.
     */
    private SharedPreferences.Editor mEditor;
    private static final String defaultViztunesVersion = "1.0";

    private PreferenceManager(Context context) {
        mSharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        mEditor = mSharedPrefs.edit();
    }

    /**
     * The first call's context opens the file; later calls return that instance and ignore their
     * context.
     */
    public static PreferenceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceManager(context);
        }
        return sInstance;
    }


    public void writeDontShowAgain(boolean dontShowAgain) {
       mEditor.putBoolean(DONT_SHOW, dontShowAgain).commit();
    }


    /**
     * Returns true until writeDontShowAgain(true) is stored, since an absent key reads as false.
     */
    public boolean shouldShow() {
        return !this.mSharedPrefs.getBoolean(DONT_SHOW, false);
    }

    public void userLovedApp(boolean doesUserLovesApp) {
        this.mEditor.putBoolean(USER_LIKED, doesUserLovesApp).commit();
    }

    /**
     * False until userLovedApp(true) has been written.
     */
    public boolean didUserLikeApp() {
        return this.mSharedPrefs.getBoolean(USER_LIKED, false);
    }
}
