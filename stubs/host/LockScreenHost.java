// Stand-in for the host lock-screen program and the device, under Robolectric: it drives the theme as the host does.
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.snooker.getjar.view.RootView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Usage: settings and device keys as key=value (alarm=..., qualifiers=...), then after "--" the
 * events: type=param for onMonitor, "tick" for TIME_TICK, tz=ID for the device's time zone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenHost {

    private static final String ARGS = "host.args";

    public static void main(String[] args) {
        // The runner loads this class anew in its sandbox, so the arguments travel as a property.
        System.setProperty(ARGS, String.join("\n", args));
        Result result = JUnitCore.runClasses(LockScreenHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> args = Arrays.asList(System.getProperty(ARGS, "").split("\n"));
        int split = args.contains("--") ? args.indexOf("--") : args.size();
        Bundle settings = new Bundle();
        // As the host's own setting does, the clock shows unless isdisplaydate=false is given.
        settings.putBoolean("isdisplaydate", true);
        String alarm = null;
        for (String arg : args.subList(0, split)) {
            String[] kv = arg.split("=", 2);
            if (kv.length < 2)
                continue;
            if (kv[0].equals("qualifiers"))
                RuntimeEnvironment.setQualifiers(kv[1]);
            else if (kv[0].equals("alarm"))
                alarm = kv[1];
            else if (kv[1].equals("true") || kv[1].equals("false"))
                settings.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            else if (kv[1].matches("-?[0-9]+"))
                settings.putInt(kv[0], Integer.parseInt(kv[1]));
            else
                settings.putString(kv[0], kv[1]);
        }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (alarm != null)
            Settings.System.putString(activity.getContentResolver(),
                    Settings.System.NEXT_ALARM_FORMATTED, alarm);

        RootView root = new RootView(activity);
        activity.setContentView(root);
        root.onStart(settings);
        root.onResume();
        Thread.sleep(2500);
        int screen = 0;
        show(root, screen++);

        for (String event : args.subList(Math.min(split + 1, args.size()), args.size())) {
            System.out.println("event " + event);
            String[] kv = event.split("=", 2);
            if (event.equals("tick")) {
                activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            } else if (kv[0].equals("tz")) {
                TimeZone.setDefault(TimeZone.getTimeZone(kv[1]));
            } else if (kv.length == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("type", kv[0]);
                bundle.putInt("param", Integer.parseInt(kv[1]));
                root.onMonitor(bundle);
            }
            show(root, screen++);
        }

        root.onPause();
        root.onDestroy();
        System.out.println("after onDestroy RootView holds " + root.getChildCount() + " views");
    }

    /** Prints each visible text of the screen and writes the screen to target/screen-N.png. */
    private static void show(RootView root, int screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen " + screen + ":");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (" + file + ")");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
            System.out.println("  " + ((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
