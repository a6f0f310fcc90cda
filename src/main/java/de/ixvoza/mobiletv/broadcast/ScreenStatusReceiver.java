/*
 * Turns screen broadcasts into bus events: ACTION_SCREEN_OFF posts false, ACTION_USER_PRESENT
 * posts true, and any other action is ignored.
 */
package de.ixvoza.mobiletv.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.event.ScreenStatusChangedEvent;

/**
 * Posts a ScreenStatusChangedEvent: screen off as false, user present as true.
 */
public final class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            BaseApplication.eventBus.post(new ScreenStatusChangedEvent(false));
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // ACTION_SCREEN_ON is not handled, so a lit but still locked screen leaves subscribers
            // at false until the user unlocks.
            BaseApplication.eventBus.post(new ScreenStatusChangedEvent(true));
        }
    }
}
