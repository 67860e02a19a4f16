/*
 * Launch screen that shows either guide pages or a timed splash, then opens MainActivity. initData
 * compares the guide version kept in SharedPrefs with CommonUtils.getGuidePageVersionCode. When
 * the latter is higher, it saves it and inflates a four-page ViewPager with dots and enter
 * buttons; otherwise it inflates the logo stub and posts this Runnable for 2000 ms later. run is
 * the exit path, reached from that post or an enter tap, and onDestroy removes a pending post. A
 * home-screen shortcut is also created once, tracked by a preference flag.
 */
package com.ixvenex.distributor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.module.base.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.ixvenex.distributor.R;
import com.ixvenex.distributor.core.cache.PrefKeys;
import com.ixvenex.distributor.core.cache.SharedPrefs;
import com.ixvenex.distributor.util.CommonUtils;
import com.ixvenex.distributor.util.ShortcutUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own Runnable so that handler.removeCallbacks(this) in onDestroy cancels
 * exactly the splash delay that was posted.
 */
public class LogoSloganActivity extends BaseActivity implements View.OnClickListener, Runnable{
    private static final int SPLASH_DELAY_MILLIS = 2000;

    /**
     * One indicator per guide page; the selected page's dot is the one with setEnabled(false).
     */
    private ImageView[] dots;
    /**
     * 当前圆点位置
     */
    private int currentDot;

    /**
     * Created while the activity is constructed on the main thread, so the delayed run executes on
     * the main thread.
     */
    private Handler handler = new Handler();


    public static void start(Context context) {
        Intent intent = new Intent(context, LogoSloganActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fade applies to the transition into this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        // Turns on encryption of Umeng analytics data before onResume reports the first session.
        MobclickAgent.enableEncrypt(true);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logoslogan;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void initData() {
        createShortcut();
        // A stored value that is missing falls back to PrefKeys.DEFAULT_VERSION, so a fresh
        // install sees the guide whenever the current guide version is above that default.
        int currentGuidePageVersionCode = SharedPrefs.getInstance().getInt(PrefKeys.GUIDE_PAGE_VERSION_KEY, PrefKeys.DEFAULT_VERSION);
        int newGuidePageVersionCode = CommonUtils.getGuidePageVersionCode();

        //判断是否显示启动图
        if (newGuidePageVersionCode > currentGuidePageVersionCode) {
            // Saved before the pages are shown, so the guide appears once per version increase
            // even if the user leaves without tapping enter. With 1 stored and 2 current, the
            // guide shows and 2 is saved; on the next launch 2 > 2 is false and the splash shows.
            SharedPrefs.getInstance().put(PrefKeys.GUIDE_PAGE_VERSION_KEY, newGuidePageVersionCode);
            ((ViewStub) findViewById(R.id.viewstub_guide_page)).inflate();
            LinearLayout linearLayout = findViewById(R.id.guide_dot);
            ViewPager viewPager = findViewById(R.id.guide_viewpager);

            // The enter button on the guide layout goes straight to MainActivity through onClick.
            findViewById(R.id.guide_enter).setOnClickListener(this);
            this.initGuidePages(viewPager, linearLayout);
        } else {
            ((ViewStub) findViewById(R.id.viewstub_logo_slogan)).inflate();
            ImageView bgImage = findViewById(R.id.logoslogan_logo);

            Glide.with(activity).load(R.drawable.startup).into(bgImage);
            // The splash path sets no click listener, so this delayed run is its only way out.
            handler.postDelayed(this, SPLASH_DELAY_MILLIS);
        }


    }

    @Override
    protected void initListeners() {

    }

    private void initGuidePages(ViewPager viewPager, LinearLayout linearLayout) {
        final List<View> views = new ArrayList<>();
        // 导航页
        View v1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_guide_1, null);
        Glide.with(activity).load(R.mipmap.ic_launcher).into((ImageView) v1.findViewById(R.id.guide_img_1));
        views.add(v1);
        View v2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_guide_2, null);
        Glide.with(activity).load(R.mipmap.ic_launcher).into((ImageView) v2.findViewById(R.id.guide_img_2));
        views.add(v2);
        View v3 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_guide_3, null);
        Glide.with(activity).load(R.mipmap.ic_launcher).into((ImageView) v3.findViewById(R.id.guide_img_3));
        views.add(v3);
        View v4 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_guide_start, null);
        // Kept final so the page listener can reveal it when the last page is reached.
        final View lastEnter = v4.findViewById(R.id.guide_last_enter);

        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);

        Glide.with(activity).load(R.mipmap.ic_launcher).into((ImageView) v4.findViewById(R.id.guide_img_last));
        // Shares onClick with guide_enter, so both buttons lead to run.
        v4.findViewById(R.id.guide_last_enter).setOnClickListener(this);
        views.add(v4);

        // All four pages are built up front, and the adapter adds and removes these same view
        // instances.
        viewPager.setAdapter(new MyPagerAdapter(views));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position + 1 equals the size only on the last page, index 3 of 4. The GONE check
                // means that, for a button that starts hidden, the one-second fade-in plays only
                // the first time; after that it stays visible.
                if (position + 1 == views.size() && lastEnter.getVisibility() == View.GONE) {
                    lastEnter.startAnimation(alphaAnimation);
                    lastEnter.setVisibility(View.VISIBLE);
                }
                setCurrentDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Called after the adapter is set, with one dot per page, which here is four.
        initDots(linearLayout, views.size());
    }

    /**
     * 初始化圆点
     */
    private void initDots(LinearLayout linearLayout, int num) {
        // Removing old children keeps repeated calls from stacking extra dots.
        linearLayout.removeAllViews();
        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.dot);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // Each dot after the first gets a gap of 30 raw pixels, while the dot size is 6 dp
                // converted to pixels.
                layoutParams.leftMargin = 30;
            }
            layoutParams.width = CommonUtils.dp2px(6);
            layoutParams.height = CommonUtils.dp2px(6);
            imageView.setLayoutParams(layoutParams);
            linearLayout.addView(imageView);
        }

        // Reads the dots back from the layout into the array. num must be at least 1, since
        // dots[0] is accessed below.
        dots = new ImageView[num];
        for (int i = 0; i < num; i++) {
            dots[i] = (ImageView) linearLayout.getChildAt(i);
            dots[i].setEnabled(true);
        }

        currentDot = 0;
        dots[currentDot].setEnabled(false);
    }

    /**
     * 设置当前圆点
     */
    private void setCurrentDot(int position) {
        // Ignores positions outside the array and reselecting the same page; otherwise the new dot
        // is disabled and the old one re-enabled. Moving from page 0 to page 2 enables dot 0 and
        // disables dot 2.
        if (position < 0 || position > dots.length - 1 || currentDot == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentDot].setEnabled(true);
        currentDot = position;
    }

    /**
     * Serves a fixed list of prebuilt page views, using each view itself as its page's key object.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> views;

        public MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(@NonNull View container) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // Returning the view as the key lets isViewFromObject match pages by identity with the
            // view just added to the container.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Reference identity works because instantiateItem returned the page view itself.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            // Returning null means no adapter state is saved; the pages come only from the list
            // passed in.
            return null;
        }

        @Override
        public void startUpdate(@NonNull View container) {
        }
    }

    /**
     * 界面单击事件
     */
    @Override
    public void onClick(View v) {
        // Guards against a double tap calling run twice and starting MainActivity twice.
        if (isFastClick(v)) {
            return;
        }
        // Leaves at once; on the guide path nothing was posted, and on the splash path onDestroy
        // removes the pending post.
        run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending run keeps a splash that was left early from opening MainActivity
        // afterwards.
        handler.removeCallbacks(this);
    }

    private void createShortcut() {
        // The flag defaults to false, so only the first launch reaches the shortcut code.
        boolean isCreated = SharedPrefs.getInstance().getBoolean(PrefKeys.WEATHER_SHORTCUT_KEY, false);
        if (!isCreated) {
            // The shortcut is added on a background thread, and the flag is written right after
            // the thread starts without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ShortcutUtil.addShortcut(LogoSloganActivity.this);
                }
            }).start();
            SharedPrefs.getInstance().put(PrefKeys.WEATHER_SHORTCUT_KEY, true);
        }
    }

    @Override
    public void run() {
        // finish follows, so Back from MainActivity does not return to this screen.
        ActivityUtils.startActivity(activity,MainActivity.class);
        finish();

    }

    @Override
    public void finish() {
        // Passes straight to BaseActivity.finish, which applies the slide-out exit animation.
        super.finish();
    }
}
