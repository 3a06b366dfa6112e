/*
 * Lazily created singleton on the shared preference base; init must be called on it before any
 * read or save.
 */
package com.gartedor.free2017.data.config;

public class SecondaryConfig extends BasePreferences {
    private static SecondaryConfig instance;

    private SecondaryConfig() {
    }

    public static SecondaryConfig getInstance() {
        if (instance == null) {
            instance = new SecondaryConfig();
        }
        return instance;
    }
}
