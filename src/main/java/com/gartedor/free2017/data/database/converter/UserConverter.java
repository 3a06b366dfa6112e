package com.gartedor.free2017.data.database.converter;

import com.google.gson.Gson;
import com.gartedor.free2017.data.model.User;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 转换 user (段子作者)
 */
public class UserConverter implements PropertyConverter<User, String> {
    /**
     * Stores the User as JSON text, the same way VideoConverter stores a Video.
     */
    @Override
    public User convertToEntityProperty(String databaseValue) {
        Gson gson = new Gson();
        return gson.fromJson(databaseValue, User.class);
    }

    @Override
    public String convertToDatabaseValue(User entityProperty) {
        Gson gson = new Gson();
        return gson.toJson(entityProperty);
    }
}
