/*
 * Builds one centred, padded text view in the constructor. setSmsCount rewrites its text and shows
 * it only for a positive count. release removes the view and drops the reference, after which
 * setSmsCount returns at its null check.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.snooker.getjar.ScreenUtils;

/**
 * SMS panel under the clock: one line for the unread SMS while there are any, nothing at 0.
 */
public class SmsPanel extends RelativeLayout {

    private TextView smsText = null;

    public SmsPanel(Context context) {
        super(context);
        smsText = new TextView(context);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        smsText.setLayoutParams(rl);
        smsText.setPadding(ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(4), ScreenUtils.dpToPx(10),
                ScreenUtils.dpToPx(4));
        smsText.setGravity(Gravity.CENTER);
        smsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        smsText.setTextColor(0xFFA9B8B4);
        addView(smsText);
        // Starts with a count of 0, so the panel is hidden until a positive count arrives.
        setSmsCount(0);
    }

    public void setSmsCount(int count) {
        // Covers calls that come after release has cleared the view.
        if (smsText == null)
            return;
        smsText.setText(count + " unread SMS");
        // GONE, not INVISIBLE, so the row takes no space. A negative count hides it too. The text
        // is set even while the row is hidden.
        smsText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void release() {
        removeAllViews();
        smsText = null;
    }
}
