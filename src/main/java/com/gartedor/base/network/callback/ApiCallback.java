package com.gartedor.base.network.callback;

/**
 * 接口请求的回调，子类只需覆盖需要的方法
 */
public class ApiCallback<T> {

    /**
     * 请求失败（-9000 无网络，-9001 服务器错误，其它为服务器返回的 ec），主线程
     */
    public void onError(int ec, String em) {
    }

    /**
     * 解析完成后在后台线程执行，可在这里写数据库
     */
    public void onExecuteRequest(T data) {
    }

    /**
     * 请求成功，主线程
     */
    public void onFinish(T data) {
    }

    /**
     * 自行提示服务器的消息，返回 true 表示已处理
     */
    public boolean onToastMsg(String em) {
        return false;
    }
}
