/*
 * Keeps the DateTimeView it was built for. Each broadcast only posts an empty message to that
 * view's refreshHandler, so the rebuild runs on the handler's looper and not inside onReceive.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the TIME_TICK broadcast once a minute and asks the clock to rebuild its time and date
 * rows on the main thread.
 */
final class TimeTickReceiver extends BroadcastReceiver {

    final DateTimeView owner;

    TimeTickReceiver(DateTimeView view) {
        this.owner = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        owner.refreshHandler.sendEmptyMessage(0);
    }
}
