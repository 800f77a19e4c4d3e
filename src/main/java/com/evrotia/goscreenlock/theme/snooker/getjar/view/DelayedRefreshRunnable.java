/*
 * Waits about two seconds on its own thread, then asks the root view's clock to read the next
 * alarm again and show it.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

final class DelayedRefreshRunnable implements Runnable {
    final RootView owner;

    DelayedRefreshRunnable(RootView view) {
        this.owner = view;
    }

    @Override
    public final void run() {

        try {
            // An interrupt only cuts the wait short; the alarm refresh below still runs.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (owner.timeView != null)
            owner.timeView.refreshAlarm();

    }
}
