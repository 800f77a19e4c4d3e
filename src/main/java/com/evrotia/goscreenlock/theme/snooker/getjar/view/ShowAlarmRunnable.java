/*
 * Makes the current alarm text view visible, but only when it exists and the owner's content is
 * shown.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.view.View;

final class ShowAlarmRunnable implements Runnable {

    final DateTimeView owner;

    ShowAlarmRunnable(DateTimeView view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        if (owner.alarmText != null && owner.contentVisible) {
            owner.alarmText.setVisibility(View.VISIBLE);
        }
    }

}
