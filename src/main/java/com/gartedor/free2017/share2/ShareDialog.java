/*
 * Shows a share panel inside a MaterialDialog and routes taps on its items to
 * ActivityResultManager. show stores the ShareData and builds a fresh dialog, closing any one
 * still open. onClick picks the target by view id and uses the shared data. A successful share or
 * a cancel closes the dialog, while a failed share shows an error toast and then closes it.
 */
package com.gartedor.free2017.share2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.free2017.share.ActivityResultManager;
import com.gartedor.free2017.share.ShareData;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

public class ShareDialog implements View.OnClickListener
{
    /**
     * Set by show and read by onClick; it keeps the data from the last successful call to show.
     */
    private ShareData shareData;
    private Dialog dialog;

    private void showShareFailure()
    {
        ToastHelper.getInstance().showError("分享失败，请稍后重试");

        dismiss();
    }

    public void dismiss()
    {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        Context context = v.getContext();
        // Checked before the switch, so a context that is not an Activity reports failure for
        // every button, cancel included.
        if (context == null || !(context instanceof Activity)) {
            showShareFailure();
            return;
        }

        boolean shareResult = false;
        switch (v.getId()) {
            case R.id.share_item_wechat_friends:
                // The two chat items differ only in the integer passed to shareToWeChat.
                shareResult = ActivityResultManager.getInstance().shareToWeChat(shareData, 2);
                break;
            case R.id.share_item_wechat_circle:
                shareResult = ActivityResultManager.getInstance().shareToWeChat(shareData, 3);
                break;
            case R.id.share_item_qq:
                shareResult = ActivityResultManager.getInstance().shareToQQ((Activity)context, shareData);
                break;
            case R.id.share_item_cancel:
                this.dismiss();
                return;
            // An unknown view id leaves shareResult false and so shows the failure toast.
            default:
                break;
        }

        if (!shareResult) {
            showShareFailure();
        } else {
            this.dismiss();
        }

    }

    public void show(Context context, ShareData shareData)
    {
        // A null context or null data returns without showing anything and leaves shareData
        // unchanged.
        if (context == null || shareData == null) {
            return;
        }

        this.shareData = shareData;

        View sharePanel = LayoutInflater.from(context).inflate(R.layout.view_share_panel, null);
        sharePanel.findViewById(R.id.share_item_wechat_friends).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_item_wechat_circle).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_item_qq).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_item_cancel).setOnClickListener(this);



        // Closes any dialog from an earlier show before the field is overwritten with the new one.
        dismiss();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .customView(sharePanel, false);
        dialog = builder.build();

        dialog.show();
    }
}
