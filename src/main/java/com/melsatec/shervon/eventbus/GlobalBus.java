package com.melsatec.shervon.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The one bus the services post their events on; the same as EventBus.getDefault().
 */
public class GlobalBus {

    /**
     * Registering on the default bus or on this one reaches the same subscribers.
     */
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
