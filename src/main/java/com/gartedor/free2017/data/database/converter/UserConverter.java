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
        User user;
        Gson gson = new Gson();
        user = gson.fromJson(databaseValue, User.class);
        return user;
    }

    @Override
    public String convertToDatabaseValue(User entityProperty) {
        String json;
        Gson gson = new Gson();
        json = gson.toJson(entityProperty);
        return json;
    }
}
