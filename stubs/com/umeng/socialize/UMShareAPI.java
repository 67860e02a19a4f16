// Stand-in for com.umeng.socialize.UMShareAPI (share and WeChat sign-in service, not served by any registry).
// There is no service here: share and sign-in report onStart and then onError, unless a test has set an
// answer for the platform with setAnswer/setCancelled. Callbacks arrive on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** Action code passed to UMAuthListener for a user-info request. */
    static final int ACTION_GET_PLATFORM_INFO = 2;

    private static UMShareAPI instance;

    /** Test answers per platform: a Map (possibly empty) means success, CANCELLED means cancel. */
    private static final Map<SHARE_MEDIA, Object> answers = new HashMap<SHARE_MEDIA, Object>();
    private static final Object CANCELLED = new Object();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    // ---- test hooks ----

    /** Test hook: share to media succeeds (onResult); sign-in with media completes with data. */
    public static void setAnswer(SHARE_MEDIA media, Map<String, String> data) {
        synchronized (answers) {
            answers.put(media, data != null ? new HashMap<String, String>(data) : new HashMap<String, String>());
        }
    }

    /** Test hook: share to / sign-in with media is cancelled by the user. */
    public static void setCancelled(SHARE_MEDIA media) {
        synchronized (answers) {
            answers.put(media, CANCELLED);
        }
    }

    /** Test hook: back to the default, every platform answers with an error. */
    public static void clearAnswers() {
        synchronized (answers) {
            answers.clear();
        }
    }

    static Object answerFor(SHARE_MEDIA media) {
        synchronized (answers) {
            return answers.get(media);
        }
    }

    static boolean isCancelled(Object answer) {
        return answer == CANCELLED;
    }

    // ---- API ----

    /** Whether the platform's app is installed (WeChat platforms: package com.tencent.mm). */
    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        String pkg = packageOf(media);
        if (pkg == null || activity == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String packageOf(SHARE_MEDIA media) {
        if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE
                || media == SHARE_MEDIA.WEIXIN_FAVORITE) {
            return "com.tencent.mm";
        }
        return null;
    }

    /** Signs in with the platform and reports the user's info to listener. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA media, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Object answer = answerFor(media);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(media);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (answer == null) {
                    listener.onError(media, ACTION_GET_PLATFORM_INFO,
                            new IllegalStateException("sign-in service not available"));
                } else if (isCancelled(answer)) {
                    listener.onCancel(media, ACTION_GET_PLATFORM_INFO);
                } else {
                    listener.onComplete(media, ACTION_GET_PLATFORM_INFO,
                            new HashMap<String, String>((Map<String, String>) answer));
                }
            }
        });
    }

    /** Results from platform apps would arrive here; there are none in this stand-in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops callbacks not yet delivered. */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
