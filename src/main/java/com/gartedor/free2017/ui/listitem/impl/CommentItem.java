/*
 * Wraps a Comment and an optional ad as one list row, built from both or restored from a Parcel
 * after the superclass's own fields; isComment tells comment rows from ad rows.
 */
package com.gartedor.free2017.ui.listitem.impl;

import android.os.Parcel;

import com.gartedor.free2017.data.model.Comment;
import com.gartedor.free2017.ui.listitem.base.BaseListItem;
import com.gartedor.maxad.model.BaseAd;

public class CommentItem extends BaseListItem<Comment> {

    public CommentItem(Comment item, BaseAd ad) {
        super(item, ad);
    }

    public CommentItem(Parcel src) {
        super(src);
        data = src.readParcelable(Comment.class.getClassLoader());
    }

    public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel src) {
            return new CommentItem(src);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };

    /**
     * 是否评论 (非广告)
     */
    public boolean isComment() {
        // An ad makes the row an ad row even when a Comment is set.
        return data != null && aditem == null;
    }
}
