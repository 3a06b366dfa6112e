/*
 * Restores an Article list item from a Parcel through CREATOR: the superclass constructor reads
 * its part of src first and the Article comes next, so the Parcel must hold them in that order.
 */
package com.gartedor.free2017.ui.listitem.impl;

import android.os.Parcel;

import com.gartedor.free2017.data.model.Article;
import com.gartedor.free2017.ui.listitem.base.BaseListItem;

public class ArticleItem extends BaseListItem<Article> {

    public ArticleItem(Parcel src) {
        super(src);
        data = src.readParcelable(Article.class.getClassLoader());
    }

    public static final Creator<ArticleItem> CREATOR = new Creator<ArticleItem>() {
        @Override
        public ArticleItem createFromParcel(Parcel src) {
            return new ArticleItem(src);
        }

        @Override
        public ArticleItem[] newArray(int size) {
            return new ArticleItem[size];
        }
    };
}
