/*
 * Adapts the server's envelope, whose status fields are errcode and errmsg, to the library's
 * ApiResult: getCode and getMsg return them, and isOk decides success by comparing errcode with
 * Constants.ErrorCode.CODE_OK.
 */
package com.ixvenex.distributor.core.http;

import com.ixvenex.distributor.constant.Constants;
import com.zhouyou.http.model.ApiResult;

public class HttpResult<T>  extends ApiResult<T> {

    int errcode;

    String errmsg;

    @Override
    public int getCode() {
        return errcode;
    }

    @Override
    public String getMsg() {
        return errmsg;
    }

    @Override
    public boolean isOk() {
        return getCode() == Constants.ErrorCode.CODE_OK;
    }

    @Override
    public String toString() {
        return "HttpResult{" +
                "errcode='" + errcode + '\'' +
                ", errmsg='" + errmsg + '\'' +
                ", data=" + getData() +
                '}';
    }
}
