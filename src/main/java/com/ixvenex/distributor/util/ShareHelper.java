/*
 * Shares an entity as a web link through the Umeng social SDK: share builds one listener, then
 * opens a bottom share board that lists WeChat chat, moments and favorites. A tap on the board
 * goes to the click callback, which either copies text to the clipboard or starts a new
 * ShareAction for the tapped platform with that same listener attached. The listener shows result
 * toasts and passes each event on to the optional ShareCallback.
 */
package com.ixvenex.distributor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.ixvenex.distributor.core.http.entity.ShareEntity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareHelper
{

    public static void share(Activity activity, final ShareEntity entity, final ShareCallback callback)
    {
        // Every ShareAction started from the board uses this one listener, so toasts and
        // forwarding work the same for each platform; callback may be null and is checked before
        // each call.
        final UMShareListener umShareListener = new UMShareListener()
        {
            @Override
            public void onStart(SHARE_MEDIA share_media)
            {
                if (callback != null)
                    callback.onStart(share_media);
            }

            @Override
            public void onResult(SHARE_MEDIA platform)
            {
                // Favorites is matched by its enum name and gets its own toast instead of the
                // share-success one.
                if (platform.name().equals("WEIXIN_FAVORITE"))
                {
                    ToastUtil.show("收藏成功");
                }
                else
                {
                    // Platforms in this list get no success toast; onError skips its toast and log
                    // for the same list.
                    if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS &&
                            platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR &&
                            platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR &&
                            platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST &&
                            platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS &&
                            platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE)
                    ToastUtil.show("分享成功");
                }
                // The callback receives every result whether or not a toast was shown.
                if (callback != null)
                    callback.onResult(platform);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t)
            {
                // Same excluded platforms as in onResult; for the rest a failure toast is shown
                // and any throwable's message is logged.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS &&
                        platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR &&
                        platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR &&
                        platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST &&
                        platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS &&
                        platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE)
                {
                    ToastUtil.show("分享失败");
                    if (t != null)
                        Log.e("ShareHelper", "umengshare:throw:" + t.getMessage());
                }

                if (callback != null)
                    callback.onError(platform, t);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform)
            {
                // A cancel shows nothing and is only forwarded.
                if (callback != null)
                    callback.onCancel(platform);
            }
        };

        // This web object carries the entity's link, title, thumbnail and description for the
        // board's own ShareAction.
        UMWeb web = new UMWeb(entity.getShareLink());
        web.setTitle(entity.getTitle());
        web.setThumb(new UMImage(activity, entity.getShareImgUrl()));
        web.setDescription(entity.getShareDesc());
        // The board sits at the bottom with round item backgrounds, a white background and a
        // visible cancel button, and shows no title or indicator.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setShareboardBackgroundColor(Color.WHITE);
        config.setCancelButtonText("取消分享");
        config.setCancelButtonVisibility(true);
        config.setTitleVisibility(false);
        config.setIndicatorVisibility(false);
        // Only the three WeChat targets are listed, and each tap on them is handled by the click
        // callback below.
        ShareAction shareAction = new ShareAction(activity)
                .withText("")
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                .setShareboardclickCallback(new ShareBoardlistener()
                {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media)
                    {
                        // A button whose mShowWord is umeng_sharebutton_copy puts the description
                        // and link, joined by a newline, on the clipboard and shares nothing.
                        if (snsPlatform.mShowWord.equals("umeng_sharebutton_copy"))
                        {
                            String msg = entity.getShareDesc() + "\n" + entity.getShareLink();
                            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("data", msg));
                            ToastUtil.show("复制成功，快去粘贴吧~");
                        }
                        else if (share_media == SHARE_MEDIA.SMS)
                        {
                            // SMS gets the same description-plus-link text instead of web media.
                            String msg = entity.getShareDesc() + "\n" + entity.getShareLink();
                            new ShareAction(activity)
                                    .withText(msg)
                                    .setPlatform(share_media)
                                    .setCallback(umShareListener)
                                    .share();
                        }
                        else
                        {
                            // Every other platform gets a fresh web object built from the entity
                            // the same way as the board's.
                            UMWeb web = new UMWeb(entity.getShareLink());
                            web.setTitle(entity.getTitle());
                            web.setDescription(entity.getShareDesc());
                            web.setThumb(new UMImage(activity, entity.getShareImgUrl()));
                            new ShareAction(activity).withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(umShareListener)
                                    .share();
                        }
                    }
                });
        // Nothing is shared until the user taps a board item.
        shareAction.open(config);
    }


    /**
     * Receives the listener's events after its toasts; implementers must supply all four methods.
     */
    public interface ShareCallback
    {
        void onStart(SHARE_MEDIA share_media);

        void onResult(SHARE_MEDIA platform);

        void onError(SHARE_MEDIA platform, Throwable t);

        void onCancel(SHARE_MEDIA platform);
    }
}
