/*
 * Base for the config singletons. init binds a subclass to its own SharedPreferences file, named
 * by the package prefix plus the given name, and each read or save call forwards to that store.
 */
package com.gartedor.free2017.data.config;

import com.gartedor.free2017.app.CoreApp;

public abstract class BasePreferences {
    protected final static String logTag = SignInConfig.class.getSimpleName();
    /**
     * Evaluated when the class loads, so CoreApp must exist by then. With package
     * com.gartedor.qiqu, init("app") gives file com.gartedor.qiqu.prefapp.
     */
    private final static String prefPrefix = CoreApp.getInstance().getPackageName() + ".pref";
    protected PreferenceStore store;

    /**
     * Must run before any other method, since store stays null until then; a second call replaces
     * the store with one for the new name.
     */
    public void init(String name) {
        store = new PreferenceStore(prefPrefix + name);
    }

    public boolean readBoolean(String key) {
        return store.readBoolean(key, false);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return store.readBoolean(key, defaultValue);
    }


    public int readInt(String key) {
        return readInt(key, -1);
    }

    public int readInt(String key, int defaultValue) {
        return store.readInt(key, defaultValue);
    }

    public long readLong(String key) {
        return store.readLong(key);
    }

    public String readString(String key) {
        return store.readString(key);
    }

    public boolean save(String key, Object... values) {
        return store.save(key, values);
    }
}
