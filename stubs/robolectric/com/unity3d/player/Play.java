// The start command, in place of the game's scripts: launches Fishing3D under Robolectric as a phone
// would, then calls the public methods of Fishing3D named in -Dcalls ("name arg arg; name ..."), in
// order, and after each prints what came back. A static entry point gets the activity as its last
// argument; instance methods, such as the ad callbacks, are called on the running activity.
// mvn -q test -Dtest=Play -Dcalls="showToastMsg Hello; showBanner true" [-Dinstaller=PACKAGE]
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnetro.fishing3d.Fishing3D;
import com.alnetro.fishing3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class Play {
    private final Map<String, String> seen = new HashMap<>();
    private int logged;

    @Test
    public void play() throws Exception {
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(
                "com.alnetro.fishing3d", System.getProperty("installer", "com.android.vending"));
        System.out.println("> launch");
        Fishing3D activity = Robolectric.buildActivity(Fishing3D.class).setup().windowFocusChanged(true).get();
        report(activity);
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                System.out.println("> " + call.trim());
                call(activity, words);
                report(activity);
            }
        }
    }

    private static void call(Fishing3D activity, String[] words) throws Exception {
        int given = words.length - 1;
        for (Method method : Fishing3D.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            boolean takesActivity = isStatic && types.length > 0 && types[types.length - 1] == Activity.class;
            if (method.getName().equals(words[0]) && types.length == given + (takesActivity ? 1 : 0)) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = i < given ? convert(words[i + 1], types[i]) : activity;
                }
                Object result = method.invoke(isStatic ? null : activity, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned: " + result);
                }
                return;
            }
        }
        System.out.println("  no public method " + words[0] + " takes " + given + " argument(s)");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String word, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, word);
        }
        return word;
    }

    private void report(Fishing3D activity) throws InterruptedException {
        // The update check runs in the background: wait for it and run what it posted.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logged, logs.size())) {
            System.out.println("  log " + item.tag + ": " + item.msg);
        }
        logged = logs.size();
        show("toast", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        show("dialog", dialog == null ? null : shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]" + (dialog.isShowing() ? "" : " closed"));
        View banner = activity.findViewById(R.id.banner);
        boolean bottom = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0;
        System.out.println("  banner: " + (banner.getVisibility() != View.VISIBLE ? "hidden" : "visible at the " + (bottom ? "bottom" : "top")));
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started: " + started);
        }
        List<Date> alarms = new ArrayList<>();
        shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()
                .forEach(alarm -> alarms.add(new Date(alarm.getTriggerAtMs())));
        show("alarms", alarms);
        String[] preferences = new File(activity.getApplicationInfo().dataDir, "shared_prefs").list();
        for (String file : preferences == null ? new String[0] : preferences) {
            String name = file.replace(".xml", "");
            show("preferences " + name, activity.getSharedPreferences(name, Activity.MODE_PRIVATE).getAll());
        }
        show("finishing", activity.isFinishing());
    }

    private void show(String label, Object value) {
        String text = String.valueOf(value);
        if (!text.equals(seen.put(label, text))) {
            System.out.println("  " + label + ": " + text);
        }
    }
}
