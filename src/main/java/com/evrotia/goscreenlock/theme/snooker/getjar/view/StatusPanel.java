/*
 * Holds two text views in a horizontal row: missed calls on the left, unread SMS on the right.
 * setCallCount and setSmsCount store a count and call refresh, which rewrites both views. animate
 * runs on the update loop's thread and computes a horizontal offset from the same counts.
 * dispatchDraw reads that offset on the main thread and shifts all children by it. release removes
 * the views, after which refresh skips them through its null checks.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.snooker.getjar.ScreenUtils;
import com.evrotia.goscreenlock.theme.snooker.getjar.view.animation.Animatable;

/**
 * Status panel at the top of the screen: the missed calls and the unread SMS, each shown only
 * while its count is above 0. While quake is on and a count shows, every animation tick moves the
 * content a few pixels to the other side.
 */
public class StatusPanel extends LinearLayout implements Animatable {

    /**
     * Kept apart from the views so that refresh can redraw from them and animate can decide
     * whether to quake.
     */
    private int callCount = 0;
    private int smsCount = 0;

    /**
     * Written by the update loop's thread and read by dispatchDraw on the main thread.
     */
    private volatile int quakeOffset = 0;

    private TextView callText = null;
    private TextView smsText = null;

    public StatusPanel(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(0, ScreenUtils.dpToPx(8), 0, 0);

        callText = newCountText(context);
        addView(callText);
        smsText = newCountText(context);
        addView(smsText);
        // Both counts are 0 here, so both views start GONE.
        refresh();
    }

    private static TextView newCountText(Context context) {
        TextView text = new TextView(context);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Two shown counts end up 12 dp apart, 6 dp from each view.
        ll.leftMargin = ScreenUtils.dpToPx(6);
        ll.rightMargin = ScreenUtils.dpToPx(6);
        text.setLayoutParams(ll);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(0xFFB4D0B1);
        return text;
    }

    public void setCallCount(int count) {
        callCount = count;
        refresh();
    }

    public void setSmsCount(int count) {
        smsCount = count;
        refresh();
    }

    /**
     * Shows the counts that the panel holds.
     */
    public void refresh() {
        // The null checks keep refresh harmless after release.
        if (callText != null) {
            callText.setText("Missed calls: " + callCount);
            callText.setVisibility(callCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (smsText != null) {
            smsText.setText("Unread SMS: " + smsCount);
            smsText.setVisibility(smsCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One animation tick, on the update loop's thread: it changes only the offset that
     * dispatchDraw reads, and asks for a redraw, as the panel's cached drawing is not redone by
     * its parent's alone. Returns View's own animator, so that the View contract holds.
     */
    @Override
    public ViewPropertyAnimator animate() {
        // Each tick flips the sign. At density 1.0 the offset goes from 0 to +3 (0 is not above
        // 0), then -3, then +3, a 6 px swing. With quake off or both counts at 0 the offset is 0,
        // so the content settles back.
        int offset = 0;
        if (RootView.quakeEnabled && (callCount > 0 || smsCount > 0))
            offset = quakeOffset > 0 ? -ScreenUtils.dpToPx(3) : ScreenUtils.dpToPx(3);
        // Redraws only on a change, so a still panel costs nothing per tick. postInvalidate is
        // used because this runs off the main thread.
        if (offset != quakeOffset) {
            quakeOffset = offset;
            postInvalidate();
        }
        return super.animate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore keep the shift to the children, so whatever View.draw paints after
        // dispatchDraw is not moved.
        canvas.save();
        canvas.translate(quakeOffset, 0);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void release() {
        removeAllViews();
        callText = null;
        smsText = null;
    }
}
