/*
 * Lazily created singleton on the shared preference base, with a public key constant for callers;
 * init must be called on it before reads or saves.
 */
package com.gartedor.free2017.data.config;

public class SignInConfig extends BasePreferences {

    private static SignInConfig instance;
    public final static String KEY_LAST_QIANDAO_TIME = "last_qiandao_time";

    public SignInConfig() {
    }

    public static SignInConfig getInstance() {
        if (instance == null) {
            instance = new SignInConfig();
        }
        return instance;
    }
}
