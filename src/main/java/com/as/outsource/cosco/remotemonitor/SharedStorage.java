/*
 * Two static holders. PrefsStore reads and writes typed values in one private preferences file,
 * and MessageHelper shows an error as a long toast.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Small storage and message helpers that AccountManager and its observers share.
 */
public class SharedStorage {

    /**
     * One named SharedPreferences file; each put is applied: in memory at once, on disk later.
     */
    public static class PrefsStore {

        private final SharedPreferences preferences;

        public PrefsStore(Context context, String name) {
            // Android returns the same preferences object for the same name, so stores built with
            // one name share their values.
            this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public String getString(String key, String defValue) {
            return preferences.getString(key, defValue);
        }

        /**
         * Reading a key that was stored with another type throws ClassCastException instead of
         * returning defValue.
         */
        public int getInt(String key, int defValue) {
            return preferences.getInt(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return preferences.getBoolean(key, defValue);
        }

        public void putString(String key, String value) {
            // Each put opens and applies its own editor, so a read right after it sees the new
            // value even before the disk write finishes.
            preferences.edit().putString(key, value).apply();
        }

        public void putInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }

        public void putBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static class MessageHelper {

        /**
         * Shows the message to the user; without an activity there is nobody to show it to.
         */
        public static void showError(Activity activity, String message) {
            if (activity != null) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
