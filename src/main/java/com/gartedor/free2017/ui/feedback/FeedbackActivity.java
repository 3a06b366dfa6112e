/*
 * Hosts the feedback screen in one container that starts with the publish form and swaps to the
 * list of past feedback, either from a menu action or after a successful publish. The list is
 * pushed on the back stack, so back pops it and returns to the form. currentFragment records which
 * fragment is shown, and the menu, the back handler and the title listener all read it. It must
 * therefore be updated whenever the container changes.
 */
package com.gartedor.free2017.ui.feedback;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.gartedor.free2017.data.model.Feedback;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.base.fragment.BaseFragment;
import com.gartedor.qiqu.R;

public class FeedbackActivity extends ToolbarActivity
        implements PublishFeedbackFragment.OnFeedbackPublishedListener {

    private PublishFeedbackFragment publishFragment;
    private FeedbackListFragment feedbackListFragment;
    /**
     * Set before each transaction or pop takes effect, because commits and pops are applied later
     * than the call.
     */
    private BaseFragment currentFragment;

    @Override
    public int getLayout() {
        return R.layout.act_feedback;
    }

    @Override
    protected int getMenuResId() {
        // The list action menu appears only while the form is shown; 0 means no menu while the
        // list is visible.
        return currentFragment == null || !(currentFragment instanceof FeedbackListFragment)
                ? R.menu.menu_feedback_list : 0;
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment instanceof FeedbackListFragment) {
            getSupportFragmentManager().popBackStack();
            // popBackStack is asynchronous, so currentFragment is reset here, before the back
            // stack listener runs and reads it to pick the form title.
            currentFragment = publishFragment;
            invalidateOptionsMenu();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.str_feedback);

        publishFragment = new PublishFeedbackFragment();
        currentFragment = publishFragment;

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, currentFragment)
                .commitAllowingStateLoss();

        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        // Any back stack change sets the title of the fragment now shown, so
                        // popping back to the form drops the list title set in showFeedbackList.
                        setTitle(currentFragment instanceof FeedbackListFragment
                                ? R.string.title_feedback_list : R.string.str_feedback);
                    }
                });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_feedback_list) {
            showFeedbackList();
            return true;
        } else
            return super.onMenuItemClick(item);
    }

    @Override
    public void onPublished(Feedback feedback) {
        // A successful publish on the form hands off here and the list is shown.
        showFeedbackList();
    }

    private void showFeedbackList() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.alpha_enter, R.anim.alpha_exit);
        feedbackListFragment = new FeedbackListFragment();
        currentFragment = feedbackListFragment;
        fragmentTransaction
                .replace(R.id.fragment_container, currentFragment)
                .addToBackStack(null)
                .commit();
        setTitle(R.string.title_feedback_list);
        // Rebuilds the menu so getMenuResId drops the list action.
        invalidateOptionsMenu();
    }
}
