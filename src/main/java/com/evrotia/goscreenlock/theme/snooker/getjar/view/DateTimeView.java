/*
 * Builds a clock view with a contentLayout child that stacks three rows by view id: a time row of
 * five large digit and colon text views, a date row with date and weekday, and an alarm row. init
 * loads the digit font, registers a TimeTickReceiver for ACTION_TIME_TICK, creates a
 * ClockRefreshHandler and builds the rows once. Every later call to updateTime or updateDate
 * discards all child views of its row and creates new ones rather than changing their text.
 * refreshAlarm reads the system's next-alarm string and posts runnables to postHandler that show,
 * hide or rebuild the alarm row. release unregisters the receiver and empties the rows, after
 * which ClockRefreshHandler finds contentLayout null and skips its work.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.snooker.getjar.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeView extends RelativeLayout {
    /**
     * These are ids for the time-row children. Siblings in timeRow refer to hourTensId,
     * hourOnesId, colonId and minuteTensId in RIGHT_OF and ALIGN_TOP rules, so these ids must
     * differ within the row.
     */
    private int hourTensId = 101;
    private int hourOnesId = 102;
    private int colonId = 103;
    private int minuteTensId = 201;
    private int minuteOnesId = 202;
    private int spareId0 = 203;

    // id settings
    private int timeRowId = 299;
    /**
     * Package-visible because AlarmRefreshRunnable anchors the alarm row below and left of
     * dateRowId, and sets alarmRowId, alarmIconId and alarmTextId on the views it builds.
     */
    int dateRowId = 399;
    int alarmRowId = 499;
    private int dateTextId = 301;
    private int weekdayTextId = 302;

    int alarmIconId = 401;
    int alarmTextId = 402;

    private int spareId1 = 501;
    private int spareId2 = 502;
    private int spareId3 = 503;
    private int spareId4 = 504;

    // message handler
    private Handler postHandler = new MainHandler(this);

    /**
     * Holds the raw value of Settings.System NEXT_ALARM_FORMATTED. refreshAlarm replaces a purely
     * numeric value with its "EE HH:mm" form before AlarmRefreshRunnable displays it.
     */
    String nextAlarmText = null;

    /**
     * Mirrors setContentVisible, so alarm runnables that run later show or hide their views in
     * step with contentLayout.
     */
    boolean contentVisible = true;

    Context context = null;

    TextView alarmText = null;
    ImageView alarmIcon = null;

    // layouts
    private RelativeLayout dateRow = null;
    private RelativeLayout timeRow = null;

    RelativeLayout contentLayout = null;
    RelativeLayout alarmRow = null;

    private TextView dateText = null;
    private TextView weekdayText = null;

    private TextView hourTens = null;
    private TextView hourOnes = null;
    private TextView minuteTens = null;

    private TextView minuteOnes = null;

    private ImageView spareImage = null;
    private TextView colonText = null;

    /**
     * Set in init from the pixel width: below 400 is narrow and above 500 is wide, so widths from
     * 400 to 500 set neither flag.
     */
    private boolean narrowScreen = false;
    private boolean wideScreen = false;

    private BroadcastReceiver timeTickReceiver = null;

    /**
     * A ClockRefreshHandler. It is package-visible, and any message sent to it redraws the time
     * and date while the view is not released.
     */
    Handler refreshHandler = null;

    /**
     * Loaded once in init and shared by all digit, date and weekday text views. It is null when
     * external storage is not mounted or the font copy fails.
     */
    private Typeface digitTypeface = null;

    public DateTimeView(Context context) {
        super(context);
        init(context);
    }

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Order matters here: the typeface must be loaded before updateTime and updateDate apply it,
     * and contentLayout must exist before they add rows to it. The width check reads
     * ScreenUtils.screenWidth, which RootView.init fills before it creates this view.
     */
    private void init(Context context) {
        this.context = context;
        // initialize the view here
        digitTypeface = loadTypeface(this.context, "oetztype");

        if (ScreenUtils.screenWidth < 400)
            narrowScreen = true;
        else if (ScreenUtils.screenWidth > 500)
            wideScreen = true;

        // register form broadcast receiver
        timeTickReceiver = new TimeTickReceiver(this);
        IntentFilter ti = new IntentFilter(Intent.ACTION_TIME_TICK);
        // Registered on the view's context, so release must be called to unregister it.
        this.context.registerReceiver(timeTickReceiver, ti);

        refreshHandler = new ClockRefreshHandler(this);

        this.removeView(contentLayout);
        contentLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams rl0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(rl0);
        this.addView(contentLayout);

        // Builds the first time and date rows; the date row's BELOW rule refers to timeRowId.
        updateTime();
        updateDate();

        // The first, empty alarm row; AlarmRefreshRunnable rebuilds it once an alarm is known.
        alarmRow = new RelativeLayout(this.context);
        contentLayout.addView(alarmRow);
    }

    /**
     * Rebuilds the time row from the current clock. RootView.use24Hour == 0 selects a 12-hour clock
     * (1-12, from Calendar.HOUR with 0 shown as 12); any other value selects HOUR_OF_DAY (0-23).
     */
    public final void updateTime() {
        // 1. Get the time;
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String hh = null;
        // Worked example: at 00:30 with use24Hour 0, Calendar.HOUR is 0 and is shown as 12; at
        // 13:05, HOUR is 1. With any other use24Hour value the same times give "0" and "13".
        if (RootView.use24Hour == 0)
            hh = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR));
        else
            hh = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));

        String hourTensDigit = null;
        String hourOnesDigit = null;
        // A single-digit hour gets a leading zero, so "7" becomes tens "0" and ones "7", and "12"
        // splits into "1" and "2". hh is at most two characters, because HOUR_OF_DAY stops at 23.
        if (hh.length() < 2) {
            hourTensDigit = "0";
            hourOnesDigit = hh;
        } else {
            hourTensDigit = hh.substring(0, 1);
            hourOnesDigit = hh.substring(1);
        }

        // 2. Generate every single view
        // 2.0 Time Row
        contentLayout.removeView(timeRow);
        timeRow = new RelativeLayout(this.context);

        RelativeLayout.LayoutParams rl0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A 40 dp top margin places the clock below the top of the layout; the date row's negative
        // margin pulls it back up toward this row.
        rl0.topMargin = ScreenUtils.dpToPx(40);
        rl0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeRow.setLayoutParams(rl0);
        timeRow.setId(timeRowId);
        contentLayout.addView(timeRow);

        // 2.1 Hour tens
        timeRow.removeView(hourTens);
        hourTens = new TextView(this.context);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.rightMargin = ScreenUtils.dpToPx(4);
        hourTens.setLayoutParams(rl);
        hourTens.setText(hourTensDigit);
        hourTens.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        hourTens.setTextColor(0xFFB4D0B1);
        hourTens.setTypeface(digitTypeface);
        hourTens.setId(hourTensId);
        timeRow.addView(hourTens);

        // 2.2 Hour ones
        timeRow.removeView(hourOnes);
        hourOnes = new TextView(this.context);

        rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.rightMargin = ScreenUtils.dpToPx(4);
        // Each later view is placed RIGHT_OF the one before it and top-aligned with the hour tens,
        // which gives one line reading h h : m m.
        rl.addRule(RelativeLayout.ALIGN_TOP, hourTensId);
        rl.addRule(RelativeLayout.RIGHT_OF, hourTensId);
        hourOnes.setLayoutParams(rl);
        hourOnes.setText(hourOnesDigit);
        hourOnes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        hourOnes.setTextColor(0xFFB4D0B1);
        hourOnes.setTypeface(digitTypeface);
        hourOnes.setId(hourOnesId);
        timeRow.addView(hourOnes);

        // 2.3 colon
        timeRow.removeView(colonText);
        colonText = new TextView(this.context);

        rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.rightMargin = ScreenUtils.dpToPx(4);
        rl.addRule(RelativeLayout.ALIGN_TOP, hourTensId);
        rl.addRule(RelativeLayout.RIGHT_OF, hourOnesId);
        colonText.setLayoutParams(rl);
        colonText.setText(":");
        colonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        colonText.setTextColor(0xFFB4D0B1);
        colonText.setTypeface(digitTypeface);
        colonText.setId(colonId);
        timeRow.addView(colonText);

        // 2.4 Minute tens
        String mm = String.valueOf(cal.get(Calendar.MINUTE));
        String minuteTensDigit = null;
        String minuteOnesDigit = null;
        if (mm.length() < 2) {
            minuteTensDigit = "0";
            minuteOnesDigit = mm;
        } else {
            minuteTensDigit = mm.substring(0, 1);
            minuteOnesDigit = mm.substring(1);
        }

        timeRow.removeView(minuteTens);
        minuteTens = new TextView(this.context);

        rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.rightMargin = ScreenUtils.dpToPx(4);
        rl.addRule(RelativeLayout.ALIGN_TOP, hourTensId);
        rl.addRule(RelativeLayout.RIGHT_OF, colonId);
        minuteTens.setLayoutParams(rl);
        minuteTens.setText(minuteTensDigit);
        minuteTens.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        minuteTens.setTextColor(0xFFB4D0B1);
        minuteTens.setTypeface(digitTypeface);
        minuteTens.setId(minuteTensId);
        timeRow.addView(minuteTens);

        // 2.5 Minute ones
        timeRow.removeView(minuteOnes);
        minuteOnes = new TextView(this.context);

        rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.rightMargin = ScreenUtils.dpToPx(4);
        // Aligned to minuteTensId rather than hourTensId; the result is the same, because
        // minuteTens is itself top-aligned with hourTens.
        rl.addRule(RelativeLayout.ALIGN_TOP, minuteTensId);
        rl.addRule(RelativeLayout.RIGHT_OF, minuteTensId);
        minuteOnes.setLayoutParams(rl);
        minuteOnes.setText(minuteOnesDigit);
        minuteOnes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        minuteOnes.setTextColor(0xFFB4D0B1);
        minuteOnes.setTypeface(digitTypeface);
        minuteOnes.setId(minuteOnesId);
        timeRow.addView(minuteOnes);
    }

    /**
     * Rebuilds the date row the way updateTime rebuilds the time row: a formatted date followed by
     * a weekday label, centred and placed under the time row.
     */
    final void updateDate() {
        // 1. get the date
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // 2.0 Date Row
        contentLayout.removeView(dateRow);
        dateRow = new RelativeLayout(this.context);

        RelativeLayout.LayoutParams rl0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The negative 10 dp top margin moves the date row up into the space under the large
        // digits.
        rl0.topMargin = -ScreenUtils.dpToPx(10);
        rl0.addRule(RelativeLayout.BELOW, timeRowId);
        rl0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dateRow.setLayoutParams(rl0);
        dateRow.setId(dateRowId);
        contentLayout.addView(dateRow);

        // Date Text;
        dateRow.removeView(dateText);
        dateText = new TextView(this.context);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dateText.setLayoutParams(rl);
        // fall back to the ISO pattern when no format or "default" is set
        String format = RootView.dateFormat;
        if (format == null) {
            format = "yyyy-MM-dd";
        } else if (format.equals("default")) {
            format = "yyyy-MM-dd";
        }
        // Two trailing spaces separate the date from the weekday text placed to its right.
        dateText.setText(ScreenUtils.formatDate(format, this.context) + "  ");
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dateText.setTextColor(0xFFB4D0B1);
        dateText.setTypeface(digitTypeface);
        dateText.setId(dateTextId);
        dateRow.addView(dateText);

        // Weekday Text
        dateRow.removeView(weekdayText);
        weekdayText = new TextView(this.context);

        rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.RIGHT_OF, dateTextId);
        weekdayText.setLayoutParams(rl);
        String[] weekdaysZh = {"\u661f\u671f\u65e5", "\u661f\u671f\u4e00", "\u661f\u671f\u4e8c", "\u661f\u671f\u4e09",
                "\u661f\u671f\u56db", "\u661f\u671f\u4e94", "\u661f\u671f\u516d"};
        String[] weekdaysEn = {"Sun.", "Mon.", "Tues.", "Wed.", "Thur.", "Fri.", "Sat."};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives a 0-based
        // index; Wednesday, 4, gives index 3, which is "Wed.". The clamp covers only the lower
        // bound.
        int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayIndex < 0)
            dayIndex = 0;
        // The locale check chooses which seven-entry table this index reads.
        weekdayText.setText(ScreenUtils.isChineseLocale(this.context) ? weekdaysZh[dayIndex] : weekdaysEn[dayIndex]);
        weekdayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        weekdayText.setTextColor(0xFFB4D0B1);
        weekdayText.setTypeface(digitTypeface);
        weekdayText.setId(weekdayTextId);
        dateRow.addView(weekdayText);
    }

    /**
     * Reads the system next-alarm string and queues HideAlarmRunnable or ShowAlarmRunnable on
     * postHandler; it returns true only when a show was queued. A value that is null or two
     * characters or shorter counts as no alarm, so "" or "0" hides. When context is null, the
     * previous nextAlarmText is reused.
     */
    final boolean updateAlarm() {
        if (context != null)
            nextAlarmText = Settings.System.getString(context.getContentResolver(),
                    Settings.System.NEXT_ALARM_FORMATTED);

        if (postHandler != null) {
            if (nextAlarmText == null || nextAlarmText.equals("") || nextAlarmText.length() <= 2) {
                postHandler.post(new HideAlarmRunnable(this));
            } else {
                postHandler.post(new ShowAlarmRunnable(this));
                return true;
            }
        }
        return false;
    }

    /**
     * DelayedRefreshRunnable calls this from a background thread. Here it only reads settings and
     * formats text; every view change is posted to postHandler. ShowAlarmRunnable is queued inside
     * updateAlarm before AlarmRefreshRunnable, so it acts on the old alarm text view before the
     * row is rebuilt.
     */
    public final void refreshAlarm() {
        if (updateAlarm()) {
            if (alarmRow != null && this.context != null) {
                // format the time here.
                if (ScreenUtils.isNumeric(this.nextAlarmText)) {
                    Date date = new Date(Long.parseLong(this.nextAlarmText));
                    // SimpleDateFormat uses the default locale, so the weekday abbreviation
                    // follows the device language.
                    SimpleDateFormat sdf = new SimpleDateFormat("EE HH:mm");
                    this.nextAlarmText = sdf.format(date);
                }

                if (postHandler != null)
                    postHandler.post(new AlarmRefreshRunnable(this));
            }
        }

    }

    /**
     * contentVisible is stored before the null checks, so alarm runnables follow it even when
     * contentLayout does not exist. INVISIBLE keeps the layout space.
     */
    public final void setContentVisible(boolean visible) {
        contentVisible = visible;
        if (visible) {
            if (contentLayout != null)
                contentLayout.setVisibility(View.VISIBLE);
        } else {
            if (contentLayout != null)
                contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unregisters the time-tick receiver, then empties and drops every row so that
     * ClockRefreshHandler skips later messages. contentLayout is emptied before alarmRow, which is
     * one of its children.
     */
    public final void release() {

        context.unregisterReceiver(timeTickReceiver);

        alarmText = null;
        alarmIcon = null;
        dateText = null;
        weekdayText = null;
        hourTens = null;
        hourOnes = null;
        minuteTens = null;
        minuteOnes = null;
        spareImage = null;
        colonText = null;

        if (dateRow != null) {
            dateRow.removeAllViews();
            dateRow = null;
        }

        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }

        if (alarmRow != null) {
            alarmRow.removeAllViews();
            alarmRow = null;
        }

        if (timeRow != null) {
            timeRow.removeAllViews();
            timeRow = null;
        }

        this.removeAllViews();
    }

    /**
     * On first use, copies the raw resource with the given name to <external
     * storage>/<package>/<name>.ttf, then creates the Typeface from that file; later calls reuse
     * the copy. It returns null when storage is not mounted or when any step throws.
     */
    private static Typeface loadTypeface(Context context, String name) {
        try {
            String sdState = android.os.Environment.getExternalStorageState();
            if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {

                // Resolves raw/<name> by name at run time. getIdentifier returns 0 when no such
                // resource exists; openRawResource then throws a runtime exception, which the
                // outer catch turns into a null result.
                int fontResId = context.getResources().getIdentifier(
                        context.getPackageName() + ":raw/" + name, null, null);

                File path = new File(android.os.Environment.getExternalStorageDirectory(),
                        context.getPackageName());
                if (!path.exists()) {
                    path.mkdirs();
                }

                File fontFile = new File(path, name + ".ttf");

                if (fontFile.exists()) {
                    return Typeface.createFromFile(fontFile);
                } else {

                    FileOutputStream os = null;
                    InputStream is = null;
                    try {
                        os = new FileOutputStream(fontFile);
                        is = context.getResources().openRawResource(fontResId);
                        byte[] buffer = new byte[is.available()];
                        is.read(buffer);

                        os.write(buffer);
                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (os != null)
                                os.close();
                        } catch (IOException e) {

                            e.printStackTrace();
                            return null;
                        }
                    }

                    // Reached only after the copy has succeeded; createFromFile reads the font
                    // that was just written.
                    return Typeface.createFromFile(fontFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
