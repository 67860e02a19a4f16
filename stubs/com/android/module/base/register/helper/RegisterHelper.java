// Stand-in for com.android.module.base.register.helper.RegisterHelper (the app's base module, not served by any registry): registers on greenrobot EventBus.getDefault().
package com.android.module.base.register.helper;

import com.android.module.base.event.bus.EventBusHelper;

public class RegisterHelper {

    private static final RegisterHelper INSTANCE = new RegisterHelper();

    public static RegisterHelper getInstance() {
        return INSTANCE;
    }

    /** True when cls or a superclass declares a public @Subscribe method. */
    public static boolean canRegister(Class<?> cls) {
        return EventBusHelper.isSubscriber(cls);
    }

    public void register(Object subscriber) {
        EventBusHelper.getInstance().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBusHelper.getInstance().unregister(subscriber);
    }
}
