/*
 * Handler that, on any message, redraws the owner's time and date rows, and does nothing once
 * release has set contentLayout to null.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.os.Handler;
import android.os.Message;

final class ClockRefreshHandler extends Handler {

    final DateTimeView owner;

    ClockRefreshHandler(DateTimeView view) {
        super();
        this.owner = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (owner.contentLayout != null) {
            owner.updateTime();
            owner.updateDate();
        }
    }
}
