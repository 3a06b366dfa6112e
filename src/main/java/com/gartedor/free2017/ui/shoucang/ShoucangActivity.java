/*
 * Screen for the signed-in user's saved duanzi, shown by a ShoucangDuanziFragment declared in its
 * layout. onCreate checks UserManager first: without a login it shows an error toast and closes
 * the screen. Otherwise it keeps the fragment so that a toolbar tap can scroll the list to its
 * top.
 */
package com.gartedor.free2017.ui.shoucang;

import android.os.Bundle;
import android.view.View;

import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.duanzi.fragment.ShoucangDuanziFragment;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

public class ShoucangActivity extends ToolbarActivity {

    private ShoucangDuanziFragment shoucangFragment;

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setTitle(R.string.title_shoucang);

        toolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // shoucangFragment stays null when the login check closed the screen, so the tap
                // does nothing then.
                if (shoucangFragment != null) {
                    shoucangFragment.scrollToTop();
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.act_shoucang;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager userManager = UserManager.getInstance();
        if (!userManager.isLogin()) {
            ToastHelper.getInstance().showError("账号未登录");
            finish();
        } else {
            shoucangFragment = (ShoucangDuanziFragment) getSupportFragmentManager().findFragmentById(R.id.frag_shoucang_duanzi);
        }
    }
}
