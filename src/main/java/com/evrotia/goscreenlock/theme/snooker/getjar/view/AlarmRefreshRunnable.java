/*
 * Rebuilds a DateTimeView's alarm row on the thread of the handler it is posted to. It discards
 * the old row and builds a new RelativeLayout holding an icon and a text view, placed below the
 * date row and aligned to its left by id. refreshAlarm posts it only after turning a numeric alarm
 * value into "EE HH:mm" text, so it shows nextAlarmText as given. The row's visibility then
 * follows the owner's contentVisible flag.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class AlarmRefreshRunnable implements Runnable {

    final DateTimeView owner;

    AlarmRefreshRunnable(DateTimeView view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        // Both calls use alarmRow, so the owner must still hold a row here; init creates an empty
        // one, and refreshAlarm posts this only while alarmRow is non-null.
        owner.alarmRow.removeAllViews();
        owner.contentLayout.removeView(owner.alarmRow);

        // Cleared first, so that when no context is available the visibility step below skips the
        // row.
        owner.alarmRow = null;

        if (owner.context != null) {
            // init an layout for alarm
            owner.alarmRow = new RelativeLayout(owner.context);
            RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // dateRowId must match the id that updateDate gives the date row, because the rule is
            // resolved against siblings in contentLayout.
            rowParams.addRule(RelativeLayout.BELOW, owner.dateRowId);
            rowParams.addRule(RelativeLayout.ALIGN_LEFT, owner.dateRowId);

            owner.alarmRow.setLayoutParams(rowParams);
            owner.alarmRow.setId(owner.alarmRowId);

            // init alarm icon
            owner.alarmIcon = new ImageView(owner.context);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            owner.alarmIcon.setLayoutParams(imageParams);
            owner.alarmIcon.setId(owner.alarmIconId);

            // init alarm text
            owner.alarmText = new TextView(owner.context);
            owner.alarmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            owner.alarmText.setTextColor(0xFFA9B8B4);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The icon's id is set above, so the text can be placed to its right through that id.
            textParams.addRule(RelativeLayout.RIGHT_OF, owner.alarmIconId);
            owner.alarmText.setLayoutParams(textParams);
            owner.alarmText.setId(owner.alarmTextId);

            // refreshAlarm posts this only when an alarm exists, and has already formatted it.
            owner.alarmText.setText(" " + this.owner.nextAlarmText + "  ");

            owner.alarmRow.addView(owner.alarmIcon);
            owner.alarmRow.addView(owner.alarmText);
            owner.contentLayout.addView(owner.alarmRow);
        }

        // The else belongs to the contentVisible test, so a hidden owner gets an INVISIBLE row
        // that still takes its space.
        if (owner.alarmRow != null)
            if (owner.contentVisible)
                owner.alarmRow.setVisibility(View.VISIBLE);
            else
                owner.alarmRow.setVisibility(View.INVISIBLE);

    }

}
