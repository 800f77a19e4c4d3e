/*
 * Plain Handler that holds its DateTimeView and adds no message handling.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.os.Handler;

final class MainHandler extends Handler {
    final DateTimeView owner;

    MainHandler(DateTimeView view) {
        super();
        this.owner = view;
    }

}
