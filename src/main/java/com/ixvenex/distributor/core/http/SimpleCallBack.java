/*
 * Base for request callbacks that handles invalid sessions in one place: onStart and onCompleted
 * do nothing, and onError signs the user out for two error codes and passes every other error to
 * the subclass's onSubError.
 */
package com.ixvenex.distributor.core.http;

import com.ixvenex.distributor.MyApplication;
import com.ixvenex.distributor.constant.Constants;
import com.ixvenex.distributor.core.login.LoginUser;
import com.ixvenex.distributor.core.login.LoginUserDataSource;
import com.ixvenex.distributor.ui.activity.LoginActivity;
import com.ixvenex.distributor.util.ToastUtil;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

public abstract class SimpleCallBack<T> extends CallBack<T>{

    public abstract void onSubError(ApiException e);

    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(ApiException e) {
        // Both codes get the same handling: a toast, the stored user replaced with an empty
        // LoginUser, logout, and the login screen opened from the application context; onSubError
        // is not called for them.
        switch (e.getCode()) {
            case Constants.ErrorCode.CODE_ACCOUNT_ERROR:
                ToastUtil.show("登录失效,请重新登录");

                LoginUserDataSource.getInstance().updateUser(new LoginUser());
                MyApplication.getInstance().logout();
                LoginActivity.start(MyApplication.getInstance());

                break;
            case Constants.ErrorCode.CODE_SERVER_ERROR:
                ToastUtil.show("登录失效,请重新登录");

                LoginUserDataSource.getInstance().updateUser(new LoginUser());
                MyApplication.getInstance().logout();
                LoginActivity.start(MyApplication.getInstance());

                break;
            default:
                onSubError(e);
                break;

        }
    }
}
