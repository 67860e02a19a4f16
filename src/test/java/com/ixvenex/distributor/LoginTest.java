/*
 * Drives login end to end against ApiServer. LoginGuard opens LoginActivity, the test requests and
 * enters an SMS code, and then checks the stored LoginUser, its listeners and the token sent on
 * later requests. Every activity a test opens is recorded in screens, so that tearDown can pause,
 * stop and destroy it before the server stops. Clicks go through click(), which waits out the
 * screen's click debounce. Toast checks go through waitForToast(), which resets the toast record
 * so a later wait cannot match an earlier toast.
 */
package com.ixvenex.distributor;

import static com.ixvenex.distributor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvenex.distributor.core.login.LoginGuard;
import com.ixvenex.distributor.core.login.LoginReceiver;
import com.ixvenex.distributor.core.login.LoginUser;
import com.ixvenex.distributor.core.login.LoginUserAware;
import com.ixvenex.distributor.core.login.LoginUserDataSource;
import com.ixvenex.distributor.core.upgrade.UpgradeManager2;
import com.ixvenex.distributor.ui.activity.LoginActivity;
import com.ixvenex.distributor.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;

/** SMS-code login against the API server stand-in, the login state, and the re-login on an expired token. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800138000";
    /**
     * A fresh server per test. setUp starts it and passes it to TestSupport.useServer before any
     * screen makes a request.
     */
    private final ApiServer server = new ApiServer();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        server.start();
        TestSupport.useServer(server);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        server.stop();
        TestSupport.endProcess();
    }

    private LoginActivity open(Intent intent) {
        // Fails early if the started intent targets another screen, before an activity is built
        // from it.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned screen is ready for input.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks after the 500 ms (wall clock) in which the screen drops a further click. */
    private static void click(Activity a, int id) throws Exception {
        // 510 rather than 500 leaves a 10 ms margin over the debounce window.
        Thread.sleep(510);
        a.findViewById(id).performClick();
    }

    private static void waitForToast(String text) throws Exception {
        // The toast follows a server reply, so it is awaited instead of read at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void guardOpensLoginAndServerCodeLogsInWithTokenOnNextRequest() throws Exception {
        AtomicReference<String> awareId = new AtomicReference<>();
        // Records the user id handed to a LoginUserAware once a user logs in.
        LoginUserAware aware = new LoginUserAware() {
            @Override
            protected void setUserId(String userId) {
                awareId.set(userId);
            }
        };
        AtomicReference<LoginUser> received = new AtomicReference<>();
        // Keeps the user on a login and null on a logout.
        LoginUserDataSource.getInstance().registerReceiver(new LoginReceiver() {
            @Override
            public void onLoginStateChanged(boolean isLoggedIn, LoginUser user) {
                received.set(isLoggedIn ? user : null);
            }
        });

        // No user is stored yet, so the guard returns false and starts LoginActivity, whose intent
        // open() reads next.
        assertFalse(LoginGuard.ensureLoggedIn(app));
        LoginActivity login = open(shadowOf(app).getNextStartedActivity());
        // Typed with spaces. The server's code is later looked up under the digits-only PHONE, so
        // the spaces must be dropped before sending.
        type(login, R.id.login_mobile, "138 0013 8000");
        click(login, R.id.login_requestCode);
        TextView button = login.findViewById(R.id.login_requestCode);
        // Once the request is sent the button becomes a count-down, and it stays disabled while
        // the count-down runs.
        waitFor(() -> "179s".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        waitForToast("验证码已发送");
        // This is the code the server generated for PHONE, so the login succeeds.
        type(login, R.id.login_inputCode, server.codeSentTo(PHONE));
        click(login, R.id.login_requestLogin);
        // A successful login finishes the screen.
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        LoginUser user = LoginUserDataSource.getInstance().getUser();
        assertEquals(server.tokenIssuedTo(PHONE), user.token);
        assertEquals(PHONE, user.username);
        // Listeners hear of the login asynchronously, so the test waits until both the aware
        // object and the receiver have seen the new user.
        waitFor(() -> user.userId.equals(awareId.get()) && received.get() != null);
        assertEquals(user.token, received.get().token);
        // The private constructor builds a second data source. It can know the user only by
        // loading it from storage.
        Constructor<LoginUserDataSource> restart = LoginUserDataSource.class.getDeclaredConstructor();
        restart.setAccessible(true);
        LoginUserDataSource restarted = restart.newInstance(); // as in a new process, from storage
        assertTrue(restarted.isLoggedIn());
        assertEquals(user.token, restarted.getUser().token);
        // Now that a user is logged in, the guard returns true and starts no screen.
        assertTrue(LoginGuard.ensureLoggedIn(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The upgrade check makes the next request, and that request must carry the issued token
        // in its token header.
        UpgradeManager2.getInstance().checkForUpdate();
        waitFor(() -> server.requests().contains("POST /api/sys/app/version"));
        assertEquals(user.token, server.lastHeader("/api/sys/app/version", "token"));
        assertNotNull(aware); // the data source holds listeners weakly
    }

    @Test
    public void loginScreenRefusesBadInputWrongCodeFailedSendAndNoNetwork() throws Exception {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        TextView button = login.findViewById(R.id.login_requestCode);
        // Ten digits fail the local check, giving a toast and no request, as the request list
        // below confirms.
        type(login, R.id.login_mobile, "1380013800");
        click(login, R.id.login_requestCode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_mobile, PHONE);
        // An empty code field is refused before any request is made.
        click(login, R.id.login_requestLogin);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // a second click within 500 ms is dropped
        login.findViewById(R.id.login_requestLogin).performClick();
        // Only the two toasts above exist, so the immediate click did nothing.
        assertEquals(2, ShadowToast.shownToastCount());

        // The server never sent this code. It answers with an error, so the user stays logged out
        // and the screen stays open.
        type(login, R.id.login_inputCode, "123456");
        click(login, R.id.login_requestLogin);
        waitForToast("验证码错误");
        assertFalse(LoginUserDataSource.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
        // No code request has succeeded yet, so the button still shows its initial label and not a
        // count-down.
        assertEquals(app.getString(R.string.login_request_code), button.getText().toString());

        // the server refuses a phone that is not 11 digits; the count-down runs all the same
        type(login, R.id.login_mobile, "1380013800x");
        click(login, R.id.login_requestCode);
        waitForToast("验证码获取失败，请重试");
        // Only these two requests reached the server; both inputs refused locally sent nothing.
        assertEquals(Arrays.asList("POST /user/userLogin", "POST /user/sendMobileCode"), server.requests());
        // With the server stopped, the request fails at the connection and gives the same failure
        // toast.
        server.stop();
        type(login, R.id.login_mobile, PHONE);
        click(login, R.id.login_requestCode);
        waitForToast("验证码获取失败，请重试");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check runs before any request, so the toast is present at
        // once, without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(login, R.id.login_requestLogin);
        assertEquals("请检查当前网络", ShadowToast.getTextOfLatestToast());
        // Close finishes the screen without logging in.
        click(login, R.id.login_close);
        assertTrue(login.isFinishing());
    }

    @Test
    public void staleTokenOnStartupRequestLogsOutAndReopensLogin() throws Exception {
        // The server never issued this token; it is stored as if from an earlier login.
        LoginUser stale = new LoginUser();
        stale.userId = "10000";
        stale.token = "never-issued";
        LoginUserDataSource.getInstance().updateUser(stale);
        TestSupport.useServer(server); // as a start with a stored user: the common headers carry its token
        // The startup request of MainActivity carries the stale token, and the server rejects it.
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());

        waitForToast("登录失效,请重新登录");
        // Confirms that the rejected request did carry the stored token.
        assertEquals("never-issued", server.lastHeader("/api/sys/app/start", "token"));
        assertFalse(LoginUserDataSource.getInstance().isLoggedIn());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // logout() dropped the token from the common headers: the new code request is served
        LoginActivity login = open(intent);
        type(login, R.id.login_mobile, PHONE);
        click(login, R.id.login_requestCode);
        waitForToast("验证码已发送");
        assertNull(server.lastHeader("/user/sendMobileCode", "token"));
        // A code was issued, so the request without a token was served.
        assertNotNull(server.codeSentTo(PHONE));
    }
}
