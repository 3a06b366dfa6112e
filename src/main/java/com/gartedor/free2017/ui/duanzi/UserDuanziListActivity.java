/*
 * Hosts the signed-in user's duanzi list. onCreate finishes with an error toast when no user is
 * logged in; otherwise it looks up the list fragment declared in the layout, so that a toolbar tap
 * can scroll it to the top.
 */
package com.gartedor.free2017.ui.duanzi;

import android.os.Bundle;
import android.view.View;

import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.duanzi.fragment.UserDuanziListFragment;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

public class UserDuanziListActivity extends ToolbarActivity {
    private UserDuanziListFragment listFragment;

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setTitle(R.string.title_my_duanzi);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listFragment stays null if onCreate finished early or the fragment was not
                // found, so the tap then does nothing.
                if (listFragment != null) {
                    listFragment.scrollToTop();
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.act_my_duanzi_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager userManager = UserManager.getInstance();
        if (!userManager.isLogin()) {
            ToastHelper.getInstance().showError(R.string.error_not_login);
            finish();
            return;
        }
        // The fragment is declared in the layout rather than added here, so it is fetched by its
        // id.
        listFragment = (UserDuanziListFragment) getSupportFragmentManager().findFragmentById(R.id.my_duanzi_list_fragment);

    }
}
