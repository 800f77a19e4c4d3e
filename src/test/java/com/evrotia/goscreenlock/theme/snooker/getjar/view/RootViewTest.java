/*
 * Robolectric drives RootView through the host's calls: onStart with a settings Bundle, then
 * onResume, onMonitor events, onPause and onDestroy. Checks are made on what a user would see.
 * shownTexts gathers only texts that are shown, digits joins two digit views by id, and
 * setHourOfDay moves the default time zone so the clock reads a chosen hour. Each test gets a
 * fresh Activity. tearDown pauses the last RootView so that its loop thread ends, and restores the
 * time zone. Native graphics mode gives real pixels for the background and quake checks.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme as its host drives it: RootView in an Activity, onStart with the host's settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RootViewTest {

    /**
     * Read before any test changes the default zone, so tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Activity activity;
    private RootView root;

    @Before
    public void setUp() {
        // Storage starts mounted, so start can copy the font. The font check unmounts it itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the loop thread of the last started view, so threads do not carry over into
        // runningLoops counts of later tests.
        if (root != null)
            root.onPause();
        TimeZone.setDefault(zone);
    }

    private Bundle settings() {
        Bundle bundle = new Bundle();
        // The base settings show the clock. hiddenClockKeepsTheAlarmHidden overrides this with
        // false.
        bundle.putBoolean("isdisplaydate", true);
        return bundle;
    }

    private RootView start(Bundle settings) {
        root = new RootView(activity);
        activity.setContentView(root);
        root.onStart(settings);
        // Runs the main-thread work posted during onStart, so the views hold their texts before
        // any check.
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    private void monitor(String type, int param) {
        Bundle event = new Bundle();
        event.putString("type", type);
        event.putInt("param", param);
        root.onMonitor(event);
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is not VISIBLE, so GONE rows and hidden
        // counts are left out.
        if (view instanceof TextView && view.isShown())
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static String digits(View view, int tensId, int onesId) {
        return ((TextView) view.findViewById(tensId)).getText() + ""
                + ((TextView) view.findViewById(onesId)).getText();
    }

    /** Puts the device in the time zone whose hour is now the given one. */
    private static void setHourOfDay(int hour) {
        // If the UTC hour is 22 and 15 is wanted, the offset is -7 and %+d gives "GMT-7", where it
        // is then 15:00.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    private void resumeAndWaitForAlarm() throws InterruptedException {
        root.onResume();
        // Gives the work that onResume starts off the main thread time to finish. idle then runs
        // what that work posted to the main looper.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheBackgroundAndTakesNoTouch() {
        start(settings());
        Bitmap bg = ((BitmapDrawable) root.getBackground()).getBitmap();
        // Reads the colour of the corner pixel of the default background bitmap.
        assertEquals(0xFF122E1F, bg.getPixel(0, 0));
        // A false return leaves the touch to the host.
        assertFalse(root.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        Bundle noBackground = settings();
        // A lockbg of 1 starts the theme with no background at all.
        noBackground.putInt("lockbg", 1);
        assertNull(start(noBackground).getBackground());
    }

    @Test
    public void digitsUseTheCopiedFontOnlyWithStorageMounted() throws Exception {
        start(settings());
        // The copy lives under the package name in external storage.
        File copy = new File(Environment.getExternalStorageDirectory(),
                activity.getPackageName() + "/oetztype.ttf");
        int fontId = activity.getResources().getIdentifier("oetztype", "raw", activity.getPackageName());
        // Equal lengths show that the whole raw font was copied.
        assertEquals(activity.getResources().openRawResource(fontId).available(), copy.length());
        // Id 101 is the tens digit of the hour, as digits(root, 101, 102) reads it.
        assertNotNull(((TextView) root.findViewById(101)).getTypeface());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // A clock built while storage is unmounted is expected to have no typeface on that digit.
        assertNull(((TextView) new DateTimeView(activity).findViewById(101)).getTypeface());
    }

    @Test
    public void dateRowShowsTheHostFormatOrTheDefault() {
        Bundle dotted = settings();
        dotted.putString("dateformat", "dd.MM.yyyy");
        List<String> texts = shownTexts(start(dotted));
        // The date text ends with two spaces. DAY_OF_WEEK counts Sunday as 1, so minus 1 indexes
        // the array: Wednesday is 4, which gives "Wed.".
        assertTrue(texts.contains(new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + "  "));
        String[] weekdays = {"Sun.", "Mon.", "Tues.", "Wed.", "Thur.", "Fri.", "Sat."};
        assertTrue(texts.contains(weekdays[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]));

        Bundle byDefault = settings();
        // "default" gives the yyyy-MM-dd pattern.
        byDefault.putString("dateformat", "default");
        texts = shownTexts(start(byDefault));
        assertTrue(texts.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "  "));
    }

    @Test
    @Config(qualifiers = "zh")
    public void weekdayIsChineseUnderAChineseLocale() {
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        assertTrue(shownTexts(start(settings()))
                .contains(weekdays[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]));
    }

    @Test
    public void clockShows12Or24Hours() {
        setHourOfDay(15);
        // In 12-hour mode, 15 shows as a zero-padded "03".
        assertEquals("03", digits(start(settings()), 101, 102));

        Bundle h24 = settings();
        h24.putInt("istime24", 1);
        start(h24);
        assertEquals("15", digits(root, 101, 102));
        // Ids 201 and 202 hold the minute digits.
        assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)),
                digits(root, 201, 202));

        setHourOfDay(12);
        // In 12-hour mode, noon shows as 12, not 00.
        assertEquals("12", digits(start(settings()), 101, 102));
    }

    @Test
    public void minuteTickRebuildsTheClockUntilDestroy() {
        setHourOfDay(9);
        Bundle h24 = settings();
        h24.putInt("istime24", 1);
        start(h24);
        assertEquals("09", digits(root, 101, 102));

        setHourOfDay(20);
        // The broadcast reaches the receiver, and idle runs the message it posts, so the hour
        // follows the new zone from 09 to 20.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20", digits(root, 101, 102));

        // onDestroy must empty the view and unregister the receiver, so a later tick rebuilds
        // nothing.
        root.onDestroy();
        assertEquals(0, root.getChildCount());
        assertTrue(shadowOf(activity.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void panelsShowTheCountsFromStartAndEvents() {
        Bundle counts = settings();
        counts.putInt("call", 2);
        counts.putInt("sms", 3);
        // The counts come from the start bundle. Both the status panel and the SMS panel show
        // them.
        start(counts).onResume();
        List<String> texts = shownTexts(root);
        assertTrue(texts.containsAll(Arrays.asList("Missed calls: 2", "Unread SMS: 3", "3 unread SMS")));

        monitor("sms", 5);
        // A call count of 0 must hide the missed-call text rather than show "Missed calls: 0".
        monitor("call", 0);
        texts = shownTexts(root);
        assertTrue(texts.containsAll(Arrays.asList("Unread SMS: 5", "5 unread SMS")));
        assertFalse(texts.contains("Missed calls: 0"));
    }

    private View statusPanelWithOneSms(Bundle settings) {
        start(settings);
        monitor("sms", 1);
        // Lets layout run so the panel has a size. Bitmap.createBitmap rejects a width or height
        // of 0.
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on the status panel being the first entry of the loop's list.
        return (View) root.animations.get(0);
    }

    private static Bitmap drawAfterTick(View panel) {
        ((StatusPanel) panel).animate();
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void statusPanelQuakesOnlyWhileQuakeIsOnAndACountShows() {
        Bundle quake = settings();
        quake.putBoolean("isquake", true);
        View panel = statusPanelWithOneSms(quake);
        // With quake on, two ticks shift by +3 and then -3, so the drawings differ. With quake off
        // the offset stays 0 and the drawings match.
        assertFalse(drawAfterTick(panel).sameAs(drawAfterTick(panel)));

        panel = statusPanelWithOneSms(settings());
        assertTrue(drawAfterTick(panel).sameAs(drawAfterTick(panel)));
    }

    /** Counts the loop threads once they are as wanted, or after 5 s: they start and end late on a busy machine. */
    private static long runningLoops(boolean wanted) {
        long count = 0;
        // Polls up to 50 times, 100 ms apart. A thread counts when any frame of its stack belongs
        // to UpdateLoopRunnable.
        for (int wait = 0; wait < 50; wait++, SystemClock.sleep(100)) {
            count = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> Arrays.stream(t.getStackTrace())
                            .anyMatch(f -> f.getClassName().equals(UpdateLoopRunnable.class.getName())))
                    .count();
            if ((count > 0) == wanted)
                break;
        }
        return count;
    }

    @Test
    public void resumeRunsOneAnimationLoopAndPauseStopsIt() {
        start(settings());
        root.onResume();
        // A second onResume must not start a second loop.
        root.onResume();
        assertEquals(1, runningLoops(true));
        root.onPause();
        assertEquals(0, runningLoops(false));
    }

    private void putAlarm(String alarm) {
        // Writes the value that the clock reads as its next alarm.
        Settings.System.putString(activity.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, alarm);
    }

    @Test
    public void alarmRowShowsTheAlarmOnceUnderTheDateUntilThereIsNone() throws InterruptedException {
        putAlarm("Mon 07:00");
        start(settings());
        resumeAndWaitForAlarm();
        // Resuming twice must add the alarm row once: the content layout holds 3 children, not 4.
        resumeAndWaitForAlarm();
        DateTimeView clock = root.timeView;
        assertEquals(3, clock.contentLayout.getChildCount());
        assertTrue(clock.alarmRow.getParent() == clock.contentLayout);
        assertTrue(clock.alarmText.isShown());
        assertEquals(" Mon 07:00  ", clock.alarmText.getText().toString());

        // The same clock is checked again, so this covers the row hiding after it was shown, not a
        // fresh build.
        putAlarm("7");
        resumeAndWaitForAlarm();
        assertFalse(clock.alarmText.isShown());
    }

    @Test
    public void alarmInMillisecondsShowsAsWeekdayAndTime() throws InterruptedException {
        // A value of only digits is read as epoch milliseconds. The expected text formats it in
        // the default zone and locale.
        putAlarm("1765863000000");
        start(settings());
        resumeAndWaitForAlarm();
        String expected = new SimpleDateFormat("EE HH:mm").format(new Date(1765863000000L));
        assertEquals(" " + expected + "  ", root.timeView.alarmText.getText().toString());
    }

    @Test
    public void hiddenClockKeepsTheAlarmHidden() throws InterruptedException {
        putAlarm("Mon 07:00");
        Bundle hidden = settings();
        hidden.putBoolean("isdisplaydate", false);
        start(hidden);
        resumeAndWaitForAlarm();
        // With isdisplaydate false, neither the content layout nor the alarm row becomes VISIBLE,
        // even after the alarm is read.
        assertNotEquals(View.VISIBLE, root.timeView.contentLayout.getVisibility());
        assertNotEquals(View.VISIBLE, root.timeView.alarmRow.getVisibility());
        assertFalse(root.timeView.alarmText.isShown());
    }
}
