/*
 * Sends one or more image URIs to a fixed activity in another app through an explicit Intent. The
 * four public methods differ only in the target screen, single versus multiple mode, and an
 * optional text, and all of them funnel into shareImages. That method checks the package is
 * installed, drops null URIs, builds ACTION_SEND or ACTION_SEND_MULTIPLE, and shows a toast when
 * the app or activity is missing.
 */
package com.ixvenex.distributor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

/**
 * 通过系统分享把图片发给微信好友或朋友圈
 */
public class ShareIntentHelper {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private Activity activity;

    public ShareIntentHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 分享单张图片给微信好友
     */
    public void shareImageToFriend(Uri uri) {
        shareImages(WECHAT_FRIEND_UI, new Uri[]{uri}, false, null);
    }

    /**
     * 分享单张图片到朋友圈
     */
    public void shareImageToTimeline(Uri uri, String text) {
        shareImages(WECHAT_TIMELINE_UI, new Uri[]{uri}, false, text);
    }

    /**
     * 分享多张图片给微信好友
     */
    public void shareImagesToFriend(Uri[] uris) {
        shareImages(WECHAT_FRIEND_UI, uris, true, null);
    }

    /**
     * 分享多张图片到朋友圈
     */
    public void shareImagesToTimeline(Uri[] uris) {
        shareImages(WECHAT_TIMELINE_UI, uris, true, null);
    }

    private void shareImages(String className, Uri[] uris, boolean multiple, String text) {
        if (!isWechatInstalled()) {
            ToastUtil.show("未安装微信客户端");
            return;
        }
        ArrayList<Uri> list = new ArrayList<>();
        // Nulls are filtered so the list never holds them; if nothing remains, including when a
        // single-image call gets a null URI, the method returns without a message.
        if (uris != null) {
            for (Uri uri : uris) {
                if (uri != null) {
                    list.add(uri);
                }
            }
        }
        if (list.isEmpty()) {
            return;
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, className));
        // Single mode sends only list.get(0): for example {null, a, b} becomes [a, b] and only a
        // is sent.
        if (!multiple) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, list.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        }
        intent.setType("image/*");
        if (text != null) {
            intent.putExtra("Kdescription", text);
        }
        // The read grant lets the target open content URIs, such as those from FileProvider, which
        // it could not read otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("未安装微信客户端");
        }
    }

    private boolean isWechatInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
