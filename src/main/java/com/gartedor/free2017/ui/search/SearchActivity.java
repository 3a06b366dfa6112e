/*
 * Search screen for duanzi. The layout holds a SearchDuanziFragment that runs the query and shows
 * the results, and this activity only gathers the keyword and hands it over. onCreate finds the
 * fragment and the input field, then focuses the field and opens the soft keyboard so typing can
 * start at once. The search button passes trimmed, non-empty text to the fragment's search, and a
 * tap on the toolbar asks the fragment to scroll back to its top.
 */
package com.gartedor.free2017.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.duanzi.fragment.SearchDuanziFragment;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

public class SearchActivity extends ToolbarActivity {

    private SearchDuanziFragment searchFragment;
    private EditText searchInput;

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setTitle(R.string.title_search_duanzi);

        toolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment is looked up only in onCreate, so this check covers a tap that
                // comes before it is set.
                if (searchFragment != null) {
                    searchFragment.scrollToTop();
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.act_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchFragment = (SearchDuanziFragment) getSupportFragmentManager().findFragmentById(R.id.frag_search_duanzi);
        searchInput = (EditText) findViewById(R.id.input_search);
        searchInput.requestFocus();
        AppUtils.showSoftKeyboard(this, searchInput);

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After trimming, input made only of spaces counts as empty, so it gets the prompt
                // toast instead of a search, and focus goes back to the field.
                String text = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    searchFragment.search(text);
                } else {
                    ToastHelper.getInstance().showInfo("请输入搜索的关键字");
                    searchInput.requestFocus();
                }
            }
        });
    }
}
