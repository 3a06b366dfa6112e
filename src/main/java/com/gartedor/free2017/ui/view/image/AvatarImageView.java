/*
 * A CircleImageView used for avatars. showAvatar passes the URL unchanged to showImage, so the
 * avatar is loaded by Glide and shown as a center-cropped circle.
 */
package com.gartedor.free2017.ui.view.image;

import android.content.Context;
import android.util.AttributeSet;

public class AvatarImageView extends CircleImageView {

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showAvatar(String url) {
        showImage(url);
    }
}
