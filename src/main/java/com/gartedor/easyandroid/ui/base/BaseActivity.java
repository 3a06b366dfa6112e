/*
 * Common activity base. The loading bar is off unless a subclass overrides the flag.
 */
package com.gartedor.easyandroid.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 是否显示加载栏，需要显示的Activity复写此方法并返回true
     */
    protected boolean isLoadingEnabled() {
        return false;
    }
}
