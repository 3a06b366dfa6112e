/*
 * Wraps one named, app-private SharedPreferences file and looks it up again from the application
 * context on every call instead of holding it. Each read returns a fixed or given default when the
 * key is absent, and save writes values under one key and commits synchronously.
 */
package com.gartedor.free2017.data.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.util.Logger;

import java.security.InvalidParameterException;

/**
 * 用于保存数据
 */
public class PreferenceStore {
    private final static String logTag = PreferenceStore.class.getSimpleName();
    private final String prefName;

    public PreferenceStore(final String prefName) {
        // Null and empty names are both rejected, so every store refers to a named file.
        if (TextUtils.isEmpty(prefName)) {
            throw new InvalidParameterException("PreferenceStore 的 fileName不能为空");
        } else {
            this.prefName = prefName;
            Logger.d(logTag, "init-prefrence-store " + this.prefName);
        }
    }

    public String getPrefName() {
        return prefName;
    }

    public SharedPreferences getPreference() {
        return CoreApp.getInstance().getApplicationContext()
                .getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }


    public boolean readBoolean(String key, boolean defaultValue) {
        Logger.d(logTag, "readBoolean " + key + "   " + this.prefName);
        boolean result = defaultValue;
        SharedPreferences preference = getPreference();
        if (preference != null) {
            result = preference.getBoolean(key, defaultValue);
        }
        return result;
    }


    public int readInt(String key) {
        return readInt(key, -1);
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type, for example a
     * string that saveConfigs stored.
     */
    public int readInt(String key, int defaultValue) {
        Logger.d(logTag, "readInt " + key + "   " + this.prefName);
        int result = defaultValue;
        SharedPreferences preference = getPreference();
        if (preference != null) {
            result = preference.getInt(key, defaultValue);
        }
        return result;
    }


    public long readLong(String key) {
        Logger.d(logTag, "readLong " + key + "   " + this.prefName);
        long result = -1L;
        SharedPreferences preference = getPreference();
        if (preference != null) {
            result = preference.getLong(key, -1L);
        }
        return result;
    }


    public String readString(String key) {
        Logger.d(logTag, "readString " + key + "   " + this.prefName);
        // A missing key gives an empty string, not null.
        String result = "";
        SharedPreferences preference = getPreference();
        if (preference != null) {
            result = preference.getString(key, "");
        }
        return result;
    }


    /**
     * 支持 Boolean, Int, Long, Float, String
     */
    public boolean save(String key, Object... values) {
        Logger.d(logTag, "save-preference " + key + "   " + this.prefName);
        boolean ok = false;
        if (values != null && values.length != 0) {
            SharedPreferences.Editor editor = getPreference().edit();
            // Every value goes under the same key, so a later value overwrites an earlier one:
            // save("k", 1, "a") leaves "a". Types other than the five listed, such as Double, are
            // skipped without error.
            for (int i = 0; i < values.length; i++) {
                Object val = values[i];
                if (val instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) val);
                } else if (val instanceof String) {
                    editor.putString(key, (String) val);
                } else if (val instanceof Integer) {
                    editor.putInt(key, (Integer) val);
                } else if (val instanceof Float) {
                    editor.putFloat(key, (Float) val);
                } else if (val instanceof Long) {
                    editor.putLong(key, (Long) val);
                }
            }
            // commit writes synchronously and returns whether the write succeeded; null or zero
            // values skip this and return false.
            ok = editor.commit();
        }
        return ok;
    }
}
