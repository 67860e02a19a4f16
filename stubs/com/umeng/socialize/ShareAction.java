// Stand-in for com.umeng.socialize.ShareAction (share service, not served by any registry): open() shows a
// plain board (an AlertDialog with one item per display-list platform); share() reports through UMShareAPI's
// answers (default: onStart then onError, there being no service here).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Keeps the builder settings until share() or open() reads them. The text and the web card are
 * stored but never read, so nothing is sent to any platform.
 */
public class ShareAction {

    private final Activity activity;
    private String text;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list != null ? list.clone() : new SHARE_MEDIA[0];
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /** Shares to the set platform: onStart, then onResult/onCancel as a test answered, else onError. */
    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA media = platform;
        // With no callback or no platform set, this returns without doing anything, whereas the
        // library still shares when no callback is set.
        if (listener == null || media == null) {
            return;
        }
        final Object answer = UMShareAPI.answerFor(media);
        UMShareAPI api = UMShareAPI.get(activity);
        api.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(media);
            }
        });
        api.post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onError(media, new IllegalStateException("share service not available"));
                } else if (UMShareAPI.isCancelled(answer)) {
                    listener.onCancel(media);
                } else {
                    listener.onResult(media);
                }
            }
        });
    }

    /** Shows the board; picking an entry calls the board callback with that platform. */
    public void open(ShareBoardConfig config) {
        final SHARE_MEDIA[] list = displayList.clone();
        String[] items = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            items[i] = list[i].name();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener != null && which >= 0 && which < list.length) {
                            SnsPlatform sns = new SnsPlatform();
                            sns.mShowWord = list[which].name();
                            boardListener.onclick(sns, list[which]);
                        }
                    }
                });
        String cancelText = config != null ? config.getCancelButtonText() : null;
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        builder.show();
    }
}
