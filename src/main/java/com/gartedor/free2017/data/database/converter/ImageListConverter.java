/*
 * Keeps an image list in one text column as a JSON array and rebuilds it with Gson on read.
 */
package com.gartedor.free2017.data.database.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartedor.free2017.data.model.Image;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 转换 image-list
 */
public class ImageListConverter implements PropertyConverter<ArrayList<Image>, String> {
    @Override
    public ArrayList<Image> convertToEntityProperty(String databaseValue) {
        // Gson returns null for a null column and builds an ArrayList for the List type, which
        // fits the declared return type.
        Gson gson = new Gson();
        return gson.fromJson(databaseValue, new TypeToken<List<Image>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(ArrayList<Image> entityProperty) {
        Gson gson = new Gson();
        return gson.toJson(entityProperty);
    }
}
