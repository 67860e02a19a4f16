/*
 * Robolectric tests for BaseFragment, BaseDialogFragment and BaseBlurDialogFragment, run through
 * small subclasses that record every hook into a shared log. They cover the order of lifecycle
 * hooks and view binding, event delivery only while shown, handling of the back key, and the
 * fast-click window.
 */
package com.ixvenex.distributor;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.*;
import android.view.*;

import com.android.module.base.event.bus.EventDispatcher;
import com.ixvenex.distributor.ui.fragment.*;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.*;

import butterknife.Unbinder;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentsTest {
    /**
     * Static because the binding class is created by ButterKnife, not by the test, and must write
     * to the same list.
     */
    static final List<String> log = new ArrayList<>();
    private FragmentManager fm;

    /**
     * Exposes each class's protected isFastClick through one interface so the last test can loop
     * over all three.
     */
    interface Fast { boolean fast(View v); }

    public static class Page extends BaseFragment implements Fast {
        protected int getLayoutId() { return R.layout.dialog_privacy; }
        protected void initData() { log.add("data " + isCreating); }
        protected void initView() { log.add("view " + EventBus.getDefault().isRegistered(this)); }
        protected void bindEvents() { log.add("events"); }
        protected void loadData() { log.add("load " + isCreating); }
        @Subscribe public void on(String s) { log.add(s); }
        public boolean fast(View v) { return isFastClick(v); }
    }

    /**
     * ButterKnife finds this class by its name (the target class name plus _ViewBinding) and calls
     * this (target, View) constructor; the logged boolean shows the layout was inflated before
     * binding.
     */
    public static class Page_ViewBinding implements Unbinder {
        public Page_ViewBinding(Page page, View root) { log.add("bind " + (root.findViewById(R.id.tv_confirm) != null)); }
        public void unbind() { log.add("unbind"); }
    }

    public static class Dialog1 extends BaseDialogFragment implements Fast {
        protected int getLayoutId() { return R.layout.dialog_privacy; }
        protected void initData() { log.add("data " + isCreating); }
        protected void loadData() { log.add("load " + isCreating); }
        protected void onBackPressed() { log.add("back"); }
        protected void onDismissed() { log.add("dismissed"); }
        @Subscribe public void on(String s) { log.add(s); }
        public boolean fast(View v) { return isFastClick(v); }
    }

    public static class Dialog2 extends BaseBlurDialogFragment implements Fast {
        protected int getLayoutId() { return R.layout.dialog_privacy; }
        protected void initData() { log.add("data " + isCreating); }
        protected void loadData() { log.add("load " + isCreating); }
        protected void onBackPressed() { log.add("back"); }
        protected void onDismissed() { log.add("dismissed"); }
        @Subscribe public void on(String s) { log.add(s); }
        public boolean fast(View v) { return isFastClick(v); }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        log.clear();
        fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.endProcess();
    }

    @Test
    public void fragmentRunsHooksInOrderAndHearsEventsWhileItHasAView() {
        Page page = new Page();
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        EventDispatcher.getInstance().post("event");
        fm.beginTransaction().remove(page).commitNow();
        EventDispatcher.getInstance().post("late");
        // Expected order: initData while isCreating is true, binding, initView with the fragment
        // already registered on the bus, bindEvents, loadData, then the posted event. Removal
        // unbinds and unregisters, so "late" is never logged.
        assertEquals(Arrays.asList("data true", "bind true", "view true", "events", "load true", "event", "unbind"), log);
    }

    @Test
    public void dialogsTakeOneBackPressPerCompletedPressAndReportDismissal() {
        for (DialogFragment fragment : new DialogFragment[] {new Dialog1(), new Dialog2()}) {
            log.clear();
            fragment.showNow(fm, "d");
            EventDispatcher.getInstance().post("event");
            Dialog dialog = fragment.getDialog();
            // An UP with no DOWN before it is ignored, a repeated DOWN is not a second press, and
            // only the final UP completes one press, so the log gets a single "back".
            dialog.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK)); // pressed before it showed
            dialog.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(0, 0, ACTION_DOWN, KEYCODE_BACK, 1)); // held
            dialog.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK));
            // The overridden onBackPressed only logs, so the dialog stays open.
            assertTrue(dialog.isShowing());
            fragment.dismiss();
            // Idling the main looper lets queued dismissal work run before the log is checked; by
            // then the dialog has unregistered, so "late" is absent.
            shadowOf(Looper.getMainLooper()).idle();
            EventDispatcher.getInstance().post("late");
            assertEquals(Arrays.asList("data true", "load true", "event", "back", "dismissed"), log);
        }
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    @Config(instrumentedPackages = "com.ixvenex.distributor.ui.fragment") // clock follows the looper
    public void fastClickIsATapWithinHalfASecondOfTheLastOne() {
        View one = new View(RuntimeEnvironment.getApplication()), two = new View(RuntimeEnvironment.getApplication());
        one.setId(1);
        two.setId(2);
        for (Fast f : new Fast[] {new Page(), new Dialog1(), new Dialog2()}) {
            // Trace: the first tap is false. 300 ms later a tap on another view is still within
            // 500 ms, so it is true. 400 ms after that it is true again, since each tap restarts
            // the window. 501 ms later it is false, and a null view is false even right after a
            // tap.
            assertFalse(f.fast(one));
            idle(300);
            assertTrue(f.fast(two));
            idle(400);
            assertTrue(f.fast(two));
            idle(501);
            assertFalse(f.fast(one) || f.fast(null));
        }
    }
}
