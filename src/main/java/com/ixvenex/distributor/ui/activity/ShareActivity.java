/*
 * Screen that shows a coupon's images in a horizontal pager, copies its slogan and short link to
 * the clipboard, and shares the selected images to one of two channels. Poster images arrive as
 * PosterEntity events, and buildPosterImage renders each event's view into a bitmap copy stored in
 * bitmapCache under the image URL. A share click counts the selected images and writes each one to
 * a file, using cached bitmaps for type 1 and Glide downloads for type 2, then posts an IntHolder
 * per file. doShare runs on every such event and sends the share intent only once the message
 * queue holds at least as many entries as were selected.
 */
package com.ixvenex.distributor.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.android.module.base.util.event.EventBusUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.ixvenex.distributor.R;
import com.ixvenex.distributor.constant.IntentKeys;
import com.ixvenex.distributor.core.upgrade.VersionUtils;
import com.ixvenex.distributor.notify.CouponEntity;
import com.ixvenex.distributor.notify.CouponImageEntity;
import com.ixvenex.distributor.notify.IntHolder;
import com.ixvenex.distributor.notify.PosterEntity;
import com.ixvenex.distributor.ui.adapter.CouponAdapter;
import com.ixvenex.distributor.util.FileSaver;
import com.ixvenex.distributor.util.MessageQueue;
import com.ixvenex.distributor.util.ShareIntentHelper;
import com.ixvenex.distributor.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Puts the coupon under IntentKeys.MODEL_KEY, where initViews reads it back;
     * FLAG_ACTIVITY_NEW_TASK lets the call come from a non-activity context such as an application
     * context.
     */
    public static void start(Context context, CouponEntity couponEntity) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(IntentKeys.MODEL_KEY, couponEntity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @BindView(R.id.back)
    View backView;
    @BindView(R.id.imageList)
    RecyclerViewPager imageRecyclerView;
    @BindView(R.id.share_weixin)
    View shareWeixinView;
    @BindView(R.id.share_weixin_circle)
    View shareWeixinCircleView;
    @BindView(R.id.copyHandler)
    View copyView;
    @BindView(R.id.copySlogan)
    TextView sloganView;
    @BindView(R.id.copyUrl)
    TextView urlView;


    /**
     * Read from the IntentKeys.MODEL_KEY extra in initViews; initExtra and copyShareText dereference it, so
     * a start without the extra fails there.
     */
    CouponEntity coupon;
    ShareIntentHelper shareHelper;
    CouponAdapter imageAdapter;


    /**
     * Config for bitmaps created by getViewBitmap; captureView uses ARGB_4444 instead.
     */
    Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * While false, getViewBitmap redraws the view on every call whatever the dirty tag says.
     */
    boolean cacheEnabled = false;
    /**
     * Maps an image URL to a private copy of the rendered poster; filled by buildPosterImage, read
     * for type-1 images in shareToChannel, and recycled and cleared in recycleBitmaps.
     */
    Map<String, Bitmap> bitmapCache = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initViews() {
        super.initViews();
        coupon= (CouponEntity) getIntent().getSerializableExtra(IntentKeys.MODEL_KEY);
        shareHelper = new ShareIntentHelper(activity);

    }

    @Override
    protected void initData() {
        super.initData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL, false);
        imageRecyclerView.setLayoutManager(layoutManager);
        imageAdapter = new CouponAdapter(activity);
        imageRecyclerView.setAdapter(imageAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        shareWeixinView.setOnClickListener(this);
        shareWeixinCircleView.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {
        super.initExtra();
        // Clears entries without recycling them.
        bitmapCache.clear();
        sloganView.setText(coupon.getSlogan());
        urlView.setText("抢购链接：" + coupon.getShotUrl());
        imageAdapter.bindCoupon(coupon);
    }

    @Override
    protected void onDestroy() {
        // Recycles the poster copies in bitmapCache, which buildPosterImage made independent of
        // the views.
        super.onDestroy();
        recycleBitmaps();
    }

    /**
     * Renders the view into a new ARGB_4444 bitmap sized from its layout params, not its measured
     * size; returns null when either param is zero or negative, which includes MATCH_PARENT (-1)
     * and WRAP_CONTENT (-2).
     */
    public static Bitmap captureView(View v) {
        Bitmap bmpRet = null;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp.width > 0 && lp.height > 0) {
            bmpRet = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_4444);
            Canvas ca = new Canvas(bmpRet);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(ca);
        }
        return bmpRet;
    }


    /**
     * Receives a poster event on the main thread and stores a rendered copy of its view under the
     * entity's URL, replacing any earlier entry for that URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void buildPosterImage(PosterEntity posterEntity) {
        // The returned bitmap is the one kept in the view's tag, which is redrawn or recycled when
        // the reused view shows another poster, so a copy is kept here.
        Bitmap viewBitmap = getViewBitmap(posterEntity.getView());
        bitmapCache.put(posterEntity.getEntity().getUrl(), viewBitmap.copy(viewBitmap.getConfig(), false));
    }


    @Override
    public void onClick(View view) {
        // Channel 1 comes from the share_weixin button and 2 from share_weixin_circle; doShare
        // maps these same numbers to the friend and timeline share calls.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.copyHandler:
                copyShareText();
                ToastUtil.show("复制成功，快去粘贴吧~");
                break;
            case R.id.share_weixin:
                shareToChannel(1);
                break;
            case R.id.share_weixin_circle:
                shareToChannel(2);
                break;
        }
    }


    /**
     * Returns a bitmap of the view, reusing the one stored in the view's cacheBitmapKey tag while
     * its size still matches. A size change recycles the old bitmap and creates a new one with
     * bitmapConfig; the drawing step then clears it to transparent and draws the view. The
     * returned bitmap stays owned by the view's tag, so callers that keep it must copy it.
     */
    public Bitmap getViewBitmap(View view) {
        // 读取View上次的绘图缓存
        Bitmap cacheBitmap = (Bitmap) view.getTag(R.id.cacheBitmapKey);
        // 标记cacheDirty是否需要重绘缓存
        Boolean cacheDirty = ((Boolean) view.getTag(R.id.cacheBitmapDirtyKey));
        // 若本次View的大小与当前缓存的View不同，则需要重绘
        if (view.getWidth() + view.getHeight() == 0) {
            // A view that was never laid out reports 0x0; measuring with UNSPECIFIED lets it take
            // its content size, e.g. 300x200, and laying it out at the origin makes getWidth and
            // getHeight return those values below.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        final int width = view.getWidth();
        final int height = view.getHeight();
        if ((cacheBitmap == null) || (cacheBitmap.getWidth() != width)
                || (cacheBitmap.getHeight() != height)) {
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                cacheBitmap.recycle();
            }
            cacheBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            view.setTag(R.id.cacheBitmapKey, cacheBitmap);
            cacheDirty = true;
        }
        //若为非自定绘图并标记cacheDirty 或者尚未绘制缓存,则重绘缓存
        if (cacheDirty || !cacheEnabled) {
            cacheBitmap.eraseColor(getResources().getColor(android.R.color.transparent));
            view.draw(new Canvas(cacheBitmap));
            // Clears the dirty tag so that a later call with cacheEnabled true can skip the
            // redraw.
            view.setTag(R.id.cacheBitmapDirtyKey, false);
        }

        return cacheBitmap;
    }

    private CouponEntity buildDemoCoupon() {
        CouponEntity couponEntity = new CouponEntity();
        couponEntity.setShareUrl("http://www.baidu.com");
        List<CouponImageEntity> list = new ArrayList<>();
        CouponImageEntity image = new CouponImageEntity();
        image.setType(1);
        image.setSelect(true);
        image.setUrl("https://cdn.example/upload/2018-07-04/1530689004886.jpg?x-oss-process=image/resize,m_fill,h_397,w_706/sharpen,100&quot;");
        CouponImageEntity image1 = new CouponImageEntity();
        image1.setUrl("https://cdn.example/upload/2018-07-04/1530688990073.jpg?x-oss-process=image/resize,m_fill,h_397,w_706/sharpen,100&quot;");
        CouponImageEntity image2 = new CouponImageEntity();
        image2.setUrl("https://cdn.example/upload/2018-07-04/1530688969529.jpg?x-oss-process=image/resize,m_fill,h_397,w_706/sharpen,100&quot;");
        CouponImageEntity image3 = new CouponImageEntity();
        image3.setUrl("https://cdn.example/upload/2018-07-19/1532003136770.jpg?x-oss-process=image/resize,m_fill,m_fill,h_397,w_706/sharpen,100&quot;");
        list.add(image);
        list.add(image1);
        list.add(image2);
        list.add(image3);
        couponEntity.setImageList(list);
        return couponEntity;
    }

    /**
     * Copies the share text, resets the count and the message queue, then calls FileSaver.prepare
     * before any save. Exceptions thrown during this loop show a failure toast; work inside the
     * Glide callback runs later and is not covered by this try.
     */
    private void shareToChannel(int channel) {
        try {
            ToastUtil.show("处理中，请稍后...");
            copyShareText();
            selectedImageCount=0;
            MessageQueue.getInstance().clear();
            FileSaver.prepare();
            // The count is taken before any save, so doShare compares against the full total even
            // when a type-1 save posts its event during this loop.
            for (CouponImageEntity entity : imageAdapter.getImageList()) {
                if (entity.isSelect()) {
                    selectedImageCount++;
                }
            }
            for (int index = 0; index < imageAdapter.getImageList().size(); index++) {
                // The time and the index are joined as a string, e.g. time 5000 and index 3 give
                // "50003", so files from one click differ by index.
                String fileName = "" + System.currentTimeMillis() + index;
                final CouponImageEntity entity = imageAdapter.getImageList().get(index);
                if (entity.isSelect()) {
                    // Type 1 uses the poster already rendered into bitmapCache. Type 2 downloads
                    // the image URL with Glide, and its save and event happen later in
                    // onResourceReady.
                    if (entity.getType() == 1) {
                        //图片型
                        FileSaver.save(activity, bitmapCache.get(entity.getUrl()), fileName);
                        // Posted right after the save; doShare receives one such event for each
                        // saved image.
                        EventBusUtil.getInstance().post(new IntHolder(channel));
                    } else if (entity.getType() == 2) {
                        //商品型
                        Glide.with(activity).asBitmap().load(entity.getUrl()).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                saveBitmap(resource, transition);
                            }

                            public void saveBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                                Log.d("ShareActivity", "onResourceReady");
                                FileSaver.save(activity, resource, fileName);
                                EventBusUtil.getInstance().post(new IntHolder(channel));
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("分享失败，请重试");
        }

    }

    /**
     * Number of selected images in the current share; set by shareToChannel and compared with the
     * queue size in doShare.
     */
    int selectedImageCount=0;


    /**
     * Acts only when the message queue holds at least selectedImageCount entries. For example,
     * with 3 selected, events that see 1 or 2 entries return without sharing, and the one that
     * sees 3 proceeds. Each entry is treated as a file path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doShare(IntHolder channel) {
        try {
            List<String> msgList = MessageQueue.getInstance().getMessages();
            Log.e("ShareActivity", "总分享图片张数:" + selectedImageCount + " | 已处理图片张数:" + msgList.size());
            if (msgList.size() >= selectedImageCount) {
                int channelFlag = channel.getValue();
                // Sized to the whole queue; a path whose file does not exist leaves its slot null.
                Uri[] uris = new Uri[msgList.size()];
                for (int i = 0; i < msgList.size(); i++) {
                    File file = new File(msgList.get(i));
                    if (file.exists()) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            uris[i] = Uri.fromFile(file);
                        } else {
                            String inserted = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                                    file.getAbsolutePath(), file.getName(), null);
                            // 媒体库插入失败时，经FileProvider分享该文件
                            uris[i] = inserted != null ? Uri.parse(inserted)
                                    : FileProvider.getUriForFile(activity, VersionUtils.FILE_PROVIDER_AUTHORITY, file);
                        }
                    }
                }
                // A single Uri goes to the single-image calls, which take uris[0]; more Uris go to
                // the multi-image calls. Channel values other than 1 or 2 share nothing.
                if (uris.length == 1) {
                    if (channelFlag == 1) {
                        shareHelper.shareImageToFriend(uris[0]);
                    } else if (channelFlag == 2) {
                        shareHelper.shareImageToTimeline(uris[0], "多图分享测试");
                    }
                } else {
                    if (channelFlag == 1) {
                        shareHelper.shareImagesToFriend(uris);
                    } else if (channelFlag == 2) {
                        shareHelper.shareImagesToTimeline(uris);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The text is the slogan, a newline, the link label and getShotUrl, set as the primary clip
     * labelled "data" and replacing whatever the clipboard held.
     */
    private void copyShareText() {
        StringBuilder text = new StringBuilder();
        text.append(coupon.getSlogan()).append("\n").append("购买链接：").append(coupon.getShotUrl());
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("data", text.toString()));
    }

    /**
     * Recycles every cached poster copy that is not already recycled, then empties the map so no
     * recycled bitmap can be looked up afterwards.
     */
    private void recycleBitmaps() {
        for (Map.Entry<String, Bitmap> entry :
                bitmapCache.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapCache.clear();
    }


}
