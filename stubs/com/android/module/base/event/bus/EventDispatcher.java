// Stand-in for com.android.module.base.event.bus.EventDispatcher (the app's base module, not served by any registry): posts on greenrobot EventBus.getDefault().
package com.android.module.base.event.bus;

import org.greenrobot.eventbus.EventBus;

public class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
