// Stand-in for com.android.module.base.util.event.EventBusUtil (the app's base module, not served by any registry): posts on greenrobot EventBus.getDefault().
package com.android.module.base.util.event;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {

    private static final EventBusUtil INSTANCE = new EventBusUtil();

    public static EventBusUtil getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
