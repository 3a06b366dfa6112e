/*
 * About screen that fills the slogan and contact lines from AppConfig. Tapping the slogan ten
 * times turns on debug logging through Logger and network debugging through AppDebug, a switch
 * with no visible control of its own.
 */
package com.gartedor.free2017.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartedor.lib.net.AppDebug;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.util.Logger;
import com.gartedor.qiqu.R;

public class AboutActivity extends ToolbarActivity {

    @Override
    public int getLayout() {
        return R.layout.act_about;
    }

    /**
     * Counts slogan taps for this activity instance only. It is never reset, so every tap from the
     * tenth on switches debug mode on again.
     */
    private int clickCount = 0;

    private void showAppInfo() {
        TextView appSloganView = (TextView) findViewById(R.id.about_app_slogan);
        TextView contactView = (TextView) findViewById(R.id.about_app_contact);
        appSloganView.setText(AppConfig.getInstance().getAppSlogan());
        contactView.setText(AppConfig.getInstance().getAppContact());

        appSloganView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickCount ++;
                if (clickCount >= 10) {
                    Logger.openDebug();
                    AppDebug.setDebuggable(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_about);

        showAppInfo();
    }
}
