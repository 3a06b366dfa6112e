/*
 * One permission string paired with a flag saying whether it is required. Both are fixed at
 * construction.
 */
package com.gartedor.free2017.app.permission;

/**
 * 一项运行时权限的请求
 */
public class PermissionRequest {

    private String permission;

    /**
     * 是否为必须的权限，拒绝必须的权限时调用方可以结束页面
     */
    private boolean isMust;

    /**
     * isMust is only carried here. Deciding what to do on refusal is up to the caller.
     */
    public PermissionRequest(String permission, boolean isMust) {
        this.permission = permission;
        this.isMust = isMust;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isMust() {
        return isMust;
    }
}
