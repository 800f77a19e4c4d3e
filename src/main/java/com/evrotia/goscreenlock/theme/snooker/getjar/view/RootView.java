/*
 * Root FrameLayout of the lock screen. It keeps host settings in static fields that DateTimeView
 * reads, builds the clock, status and SMS panels when onStart gets a bundle, and passes counts
 * from onMonitor to the panels. onResume starts a background thread that animates each listed
 * panel about ten times per second, plus a one-shot thread that refreshes the alarm after a delay.
 * onPause stops the animation thread, and onDestroy releases the child views.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.snooker.getjar.R;
import com.evrotia.goscreenlock.theme.snooker.getjar.ScreenUtils;

import java.util.LinkedList;

public class RootView extends FrameLayout {

    // settings
    static public boolean quakeEnabled = true;
    static public String dateFormat = "default";
    static public int use24Hour = 0;
    static public boolean fullScreen = false;
    private boolean displayDate = true;

    private DisplayMetrics metrics = null;
    private Context context = null;

    private int screenWidth = 480;
    private int screenHeight = 800;

    /**
     * The latest counts are kept so that onResume can push them to the panels again.
     */
    private int callCount = 0;
    private int smsCount = 0;
    private int batteryState = 0;
    private int batteryLevel = 0;
    private int lockBackground = 0;

    private boolean wideScreen = false;
    private boolean narrowScreen = false;

    DateTimeView timeView = null;

    private StatusPanel statusPanel = null;
    private SmsPanel smsPanel = null;

    /**
     * Untyped list of panels that UpdateLoopRunnable walks. Each entry is cast to Animatable
     * there, so only Animatable views may be added.
     */
    LinkedList animations = null;

    private Thread updateThread = null;

    /**
     * The update thread increments this every frame and wraps it to 0 after 100, so it cycles from
     * 0 to 100.
     */
    int frameCounter = 0;

    public RootView(Context context) {
        super(context);
        init(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        this.context = context;
        metrics = context.getResources().getDisplayMetrics();
        // The pixel size is copied into ScreenUtils before any child view is created, because
        // DateTimeView.init reads ScreenUtils.screenWidth.
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        ScreenUtils.screenWidth = this.screenWidth;
        ScreenUtils.screenHeight = this.screenHeight;
        ScreenUtils.initDensity(context);

        // Here wide means more than 700 px and narrow less than 400 px.
        if (screenWidth > 700)
            wideScreen = true;
        else if (screenWidth < 400)
            narrowScreen = true;

        // init the background
        this.setBackgroundResource(R.drawable.bg);

        animations = new LinkedList();
    }

    /**
     * @param bundle
     */
    public void onStart(Bundle bundle) {
        // Without a bundle nothing is built; timeView and the panels stay null, and later calls
        // skip them through their null checks.
        if (bundle != null) {
            displayDate = bundle.getBoolean("isdisplaydate");
            dateFormat = bundle.getString("dateformat");
            quakeEnabled = bundle.getBoolean("isquake");
            use24Hour = bundle.getInt("istime24");

            callCount = bundle.getInt("call");
            smsCount = bundle.getInt("sms");
            batteryState = bundle.getInt("batterystate");
            batteryLevel = bundle.getInt("batterylevel");
            lockBackground = bundle.getInt("lockbg");
            fullScreen = bundle.getBoolean("isfullscreen");

            // Created only after the settings above are stored, because its constructor already
            // draws the time and date using use24Hour and dateFormat.
            timeView = new DateTimeView(this.context);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            timeView.setLayoutParams(fl);
            this.addView(timeView);

            statusPanel = new StatusPanel(this.context);
            fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            statusPanel.setLayoutParams(fl);
            this.addView(statusPanel);
            // Only the status panel joins the animation list.
            animations.add(statusPanel);

            smsPanel = new SmsPanel(this.context);
            fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER_HORIZONTAL;
            // The SMS panel sits 380 dp below the top, or 420 dp when the pixel width is over 700.
            fl.topMargin = ScreenUtils.dpToPx(380);
            if (ScreenUtils.screenWidth > 700)
                fl.topMargin = ScreenUtils.dpToPx(420);
            smsPanel.setLayoutParams(fl);
            this.addView(smsPanel);

            updateBG(lockBackground);

            if (timeView != null)
                timeView.setContentVisible(displayDate);
        }
    }

    /**
     * @param bundle
     */
    public void onMonitor(Bundle bundle) {
        if (bundle != null) {
            // type chooses which counter param updates. "call" and "sms" also refresh the panels;
            // the battery values are only stored.
            String type = bundle.getString("type");
            int param = bundle.getInt("param");

            if (type.equals("call")) {
                callCount = param;
                this.updateCall(param);
            } else if (type.equals("sms")) {
                smsCount = param;
                this.updateSMS(param);
            } else if (type.equals("batterystate")) {
                batteryState = param;
            } else if (type.equals("batterylevel")) {
                batteryLevel = param;
            }
        }
    }

    /**
     * @param sms
     */
    public void updateSMS(int sms) {

        if (smsPanel != null)
            smsPanel.setSmsCount(sms);

        if (statusPanel != null)
            statusPanel.setSmsCount(sms);
    }

    /**
     * @param call
     */
    public void updateCall(int call) {
        if (statusPanel != null)
            statusPanel.setCallCount(call);
    }

    public void onPause() {
        android.util.Log.i("TEST", "onPause");
        stopUpdateThread();
    }

    /**
     * Pushes the stored counts again, restarts the animation thread and starts a one-shot thread
     * that refreshes the alarm after about two seconds.
     */
    public void onResume() {
        ScreenUtils.debugMode = false;

        this.updateCall(callCount);
        this.updateSMS(smsCount);
        android.util.Log.i("TEST", "onresume");

        if (statusPanel != null)
            statusPanel.refresh();
        // start animating again
        startUpdateThread();
        this.invalidate();

        new Thread(new DelayedRefreshRunnable(this)).start();
    }

    /**
     * Index 0 shows the bundled bg drawable; any other index removes the background.
     */
    public void updateBG(int index) {
        if (index == 0)
            this.setBackgroundResource(R.drawable.bg);
        else
            this.setBackgroundDrawable(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so this view never consumes touch events.
        return false;
    }

    /**
     * timeView is released while views are still attached, which unregisters its time-tick
     * receiver; this view's context is cleared last.
     */
    public void onDestroy() {
        metrics = null;

        if (timeView != null)
            timeView.release();

        if (statusPanel != null)
            statusPanel.release();

        if (smsPanel != null)
            smsPanel.release();

        removeAllViews();
        context = null;
    }

    public void startUpdateThread() {
        // A new thread starts only when none is running, so repeated onResume calls do not stack
        // animation loops.
        if (updateThread == null || !updateThread.isAlive()) {
            updateThread = new Thread(new UpdateLoopRunnable(this));
            updateThread.start();
        }
    }

    public void stopUpdateThread() {
        if (updateThread != null && updateThread.isAlive()) {
            // The interrupt ends the loop, because UpdateLoopRunnable checks the interrupt flag
            // and sets it again when sleep is interrupted.
            updateThread.interrupt();
            updateThread = null;
        }
    }
}
