// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): the parsed reply.
package com.zhouyou.http.model;

public class ApiResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isOk() {
        return getCode() == 0;
    }
}
