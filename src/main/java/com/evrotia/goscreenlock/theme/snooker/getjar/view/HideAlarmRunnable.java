/*
 * Hides the owner's current alarm text view, if there is one, while keeping its space in the
 * layout.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.view.View;

final class HideAlarmRunnable implements Runnable {

    final DateTimeView owner;

    HideAlarmRunnable(DateTimeView view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        if (owner.alarmText != null)
            owner.alarmText.setVisibility(View.INVISIBLE);
    }
}
