/*
 * Holds the result of a login-type call: the parsed user and whether the server flagged the
 * account as new.
 */
package com.gartedor.free2017.network.api.account;

import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.network.api.response.BaseResponse;

public class LoginResponse extends BaseResponse
{
    /**
     * 登录用户
     */
    private User user;
    private boolean newUser = false;

    public User getUser()
    {
        return user;
    }

    public boolean isNewUser()
    {
        return newUser;
    }

    public void setNewUser(boolean newUser)
    {
        this.newUser = newUser;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * Always reports a count of one.
     */
    @Override
    public int trackDataCount()
    {
        return 1;
    }
}
