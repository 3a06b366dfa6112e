/*
 * Keeps a Video in one text column as its JSON form and parses it back with Gson; a null column
 * reads back as null.
 */
package com.gartedor.free2017.data.database.converter;

import com.google.gson.Gson;
import com.gartedor.free2017.data.model.Video;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 转换 video
 */
public class VideoConverter implements PropertyConverter<Video, String> {
    @Override
    public Video convertToEntityProperty(String databaseValue) {
        Gson gson = new Gson();
        return gson.fromJson(databaseValue, Video.class);
    }

    @Override
    public String convertToDatabaseValue(Video entityProperty) {
        Gson gson = new Gson();
        return gson.toJson(entityProperty);
    }
}
