/*
 * Screen for logging in with a phone number and an SMS code. A request-code tap checks the number,
 * restarts a 180-second countdown and posts the number to the SMS endpoint. A login tap checks the
 * number and code and posts them to the login endpoint; when a token comes back it stores the user
 * and closes the screen. The countdown runs on a java.util.Timer whose ticks go through
 * countdownHandler to the main thread, which shows the seconds left and disables the request-code
 * button until the count runs out. onDestroy cancels the timer.
 */
package com.ixvenex.distributor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.gyf.barlibrary.ImmersionBar;
import com.ixvenex.distributor.R;
import com.ixvenex.distributor.core.http.Api;
import com.ixvenex.distributor.core.http.HttpConfigManager;
import com.ixvenex.distributor.core.http.SimpleCallBack;
import com.ixvenex.distributor.core.login.LoginUser;
import com.ixvenex.distributor.core.login.LoginUserDataSource;
import com.ixvenex.distributor.util.CommonUtils;
import com.ixvenex.distributor.util.ToastUtil;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.exception.ApiException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 使用手机号码+验证码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 验证码倒计时多久
     */
    private static final int COUNTDOWN_SECONDS = 180;
    /**
     * LoginActivity_ViewBinding assigns these fields directly when BaseActivity.onCreate binds, so
     * they must stay accessible within the package rather than private.
     */
    @BindView(R.id.login_mobile)
    EditText mMobileView;
    @BindView(R.id.login_inputCode)
    EditText mInputCodeView;
    @BindView(R.id.login_requestCode)
    TextView mRequestCodeView;
    @BindView(R.id.login_requestLogin)
    TextView mRequestLoginView;
    @BindView(R.id.login_close)
    View closeView;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    //剩余时间
    private int remainingSeconds = COUNTDOWN_SECONDS;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity, such as
     * the application.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        // Set up here because initData runs after the layout has been set in
        // BaseActivity.onCreate.
        ImmersionBar.with(this).init();
    }

    @Override
    protected void initListeners() {
        mRequestCodeView.setOnClickListener(this);
        mRequestLoginView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no further ticks are scheduled once the screen is
        // gone.
        stopCountdown();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Drops a tap within 500 ms of the previous one, so a quick double tap cannot send two SMS
        // or login requests.
        if (isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.login_requestCode:
                if (checkPhoneNumber()) {
                    // Any running timer is cancelled first so that two timers never decrement the
                    // same counter. The countdown starts whatever the outcome of the request that
                    // follows.
                    stopCountdown();
                    startCountdown();
                    sendVerifyCode();
                }
                break;
            case R.id.login_requestLogin:
                if (checkLoginInput()) {
                    login();
                }
                break;
            case R.id.login_close:
                finish();
                break;
            default:
                break;
        }
    }

    private boolean checkPhoneNumber() {
        boolean checkStatus = false;
        String phone = getMobile();
        // Only the length is checked, after getMobile strips spaces. "123 4567 8901" passes as 11
        // characters, and so would any 11 letters.
        if (phone.length() == 11) {
            checkStatus = true;
        } else {
            ToastUtil.show("请输入正确的手机号码");
        }
        return checkStatus;
    }

    private boolean checkLoginInput() {
        if (checkPhoneNumber()) {
            // checkPhoneNumber shows its own toast on failure, so a bad number gives a single
            // message and the code is not examined.
            if (!TextUtils.isEmpty(mInputCodeView.getText())) {
                return true;
            } else {
                ToastUtil.show("请输入验证码");
            }
        }
        return false;
    }

    /**
     * 正则表达式验证是否是数字
     */
    public static boolean isNumeric(String str) {
        // The "*" also matches an empty string, so isNumeric("") returns true while "12a" returns
        // false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    private void sendVerifyCode() {
        // When offline the request is skipped with a toast, but the countdown already started in
        // onClick keeps running.
        boolean isConnected = CommonUtils.isNetworkConnected();
        if (isConnected) {
            // The stripped number is posted and onSuccess receives the raw response body as a
            // String, which parseSendCodeResponse reads as JSON.
            EasyHttp.post(Api.REQUEST_USER_SENDSMS).params("phone", getMobile()).params("type", "0").execute(
                    new SimpleCallBack<String>() {
                        @Override
                        public void onSubError(ApiException e) {
                            ToastUtil.show("验证码获取失败，请重试");
                        }

                        @Override
                        public void onSuccess(String s) {
                            parseSendCodeResponse(s);
                        }

                        public void parseSendCodeResponse(String value) {
                            try {
                                JSONObject jsonObject = new JSONObject(value);

                                // optInt returns 0 when "c" is missing or not numeric, so such a
                                // response is shown as sent; any other value is shown as a
                                // failure.
                                int returnCode = jsonObject.optInt("c");
                                String errorMsg = jsonObject.optString("d");

                                if (returnCode == 0) {
                                    ToastUtil.show("验证码已发送");
                                } else {
                                    ToastUtil.show("验证码获取失败，请重试");
                                }

                            } catch (Exception e) {
                                // A body that is not JSON is only logged, and the user sees no
                                // toast.
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } else {
            ToastUtil.show("请检查当前网络");
        }
    }

    private void login() {
        boolean isConnected = CommonUtils.isNetworkConnected();
        if (isConnected) {
            // The login code goes in sendCode with an empty pwd. The typed SimpleCallBack delivers
            // the parsed LoginUser to onSuccess.
            HttpConfigManager.post(Api.REQUEST_USER_LOGIN).params("loginName", getMobile())
                    .params("sendCode", mInputCodeView.getText().toString()).params("pwd","").execute(new SimpleCallBack<LoginUser>() {
                @Override
                public void onSuccess(LoginUser o) {
                    handleLoginResponse(o);
                }

                @Override
                public void onSubError(ApiException e) {
                    // Shows the exception's own message when it has one, otherwise a generic
                    // failure text.
                    ToastUtil.show(TextUtils.isEmpty(e.getMessage()) ? "登录失败，请重新尝试" : e.getMessage());
                }

                public void handleLoginResponse(LoginUser loginUser) {
                    // A user counts as logged in only with a non-empty token. It is then stored
                    // through LoginUserDataSource before the screen closes.
                    if (loginUser != null && !TextUtils.isEmpty(loginUser.token)) {
                        LoginUserDataSource.getInstance().updateUser(loginUser);
                        ToastUtil.show("登录成功");
                        LoginActivity.this.finish();
                    } else {
                        ToastUtil.show("登录失败，请重新尝试");
                    }
                }
            });
        } else {
            ToastUtil.show("请检查当前网络");
        }
    }

    private String getMobile() {
        String mobile = mMobileView.getText().toString();
        // An empty field yields "", which then fails the 11-character check.
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        // Only ordinary spaces are removed, so "123 4567 8901" becomes 11 digits while other
        // whitespace is kept.
        return mobile.replaceAll(" ", "");
    }

    /**
     * Android开启倒计时定时器
     */
    private void startCountdown() {
        // A fresh Timer is made on every start because a cancelled Timer cannot schedule tasks
        // again.
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                // TimerTask runs on the timer's own thread, so it only posts a message; the views
                // change in countdownHandler on the main thread.
                countdownHandler.sendMessage(message);
            }
        };
        // The first tick comes after 100 ms, then one every 1000 ms. The button reads "179s"
        // almost at once, and tick 180, about 179.1 s later, re-enables it.
        countdownTimer.schedule(countdownTask, 100, 1000);

    }

    private void stopCountdown() {
        // The null check lets both onClick and onDestroy call this whether or not a countdown is
        // running.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        // 重写消息处理函数
        public void handleMessage(Message msg) {
            // Starting from 180, tick 1 shows "179s" and tick 179 shows "1s". Tick 180 reaches 0,
            // restores the label, re-enables the button and resets the count to 180 so the next
            // request starts in full.
            remainingSeconds--;
            if (remainingSeconds > 0) {
                mRequestCodeView.setText(remainingSeconds + "s");
                mRequestCodeView.setEnabled(false);
            } else {
                mRequestCodeView.setText(R.string.login_request_code);
                mRequestCodeView.setEnabled(true);
                remainingSeconds = COUNTDOWN_SECONDS;
                stopCountdown();
            }
        }

    };

}
