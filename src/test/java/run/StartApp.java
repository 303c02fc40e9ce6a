package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media.MediaBrowserServiceCompat;

import app.bridge.ChannelRegistrar;
import app.bridge.EventMessenger;
import com.belvonix.ai.audio.mbutton.MusicService;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartSide;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The start command, not part of the test run: {@code mvn -q test -Dtest=StartApp -Dscript=FILE}.
 * Robolectric hosts the app as a phone would: the Application from the manifest, the launcher
 * activity, and every activity the app starts in it. The Dart side is played from FILE, one line
 * each: {@code message JSON|null}, {@code method NAME [JSON arguments]}, {@code wait MS} (virtual
 * time), {@code back}. Each reply and message native code sends to Dart is printed, with the
 * activities started and finished and the files written.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final List<DartSide.Packet> asked = new ArrayList<>();
    private final Map<File, Long> files = new HashMap<>();
    private DartSide dart;
    private MusicService service;
    private int shown;
    private long sample;

    @Test
    public void run() throws Exception {
        List<String> script = Files.readAllLines(Paths.get(System.getProperty("script", "src/test/java/run/example.txt")));
        // The system binds the media browser service the app connects to, and keeps it alive.
        service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // The microphone hears a 440 Hz tone, 16-bit mono at the recorder's 16 kHz, as fast as
        // virtual time passes: 32 bytes a millisecond.
        long start = SystemClock.uptimeMillis();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int ready = (int) Math.min(size, (SystemClock.uptimeMillis() - start) * 32 - sample * 2) & ~1;
                if (ready <= 0) {
                    LockSupport.parkNanos(1_000_000);
                    return 0;
                }
                for (int i = 0; i < ready; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                return ready;
            }
        });
        scanFiles(false);
        System.out.println("started " + app.getClass().getName());
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        while (dart == null) {
            waitFor(10);
        }
        for (String line : script) {
            String[] word = line.trim().split("\\s+", 3);
            if (word[0].isEmpty() || word[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (word[0]) {
                case "message":
                    String body = line.trim().substring("message".length()).trim();
                    asked.add(dart.sendString(EventMessenger.CHANNEL, "null".equals(body) ? null : body));
                    break;
                case "method":
                    Object arguments = word.length > 2 ? new JSONTokener(word[2]).nextValue() : null;
                    asked.add(dart.invokeMethod(ChannelRegistrar.CHANNEL, word[1],
                            arguments == JSONObject.NULL ? null : arguments));
                    break;
                case "wait":
                    waitFor(Long.parseLong(word[1]));
                    break;
                case "back":
                    running.get(running.size() - 1).get().onBackPressed();
                    break;
                default:
                    System.out.println("  unknown line");
            }
            settle();
        }
    }

    private void waitFor(long millis) {
        for (long left = millis; left > 0; left -= 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
            settle();
        }
    }

    /** Runs what is due, starts the activities asked for, ends finished ones, prints the results. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            startActivity(intent);
        }
        for (Iterator<ActivityController<? extends Activity>> it = running.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                it.remove();
                System.out.println("  activity finished: " + controller.get().getClass().getSimpleName());
            }
        }
        List<DartSide.Packet> log = dart == null ? new ArrayList<>() : dart.log();
        for (; shown < log.size(); shown++) {
            System.out.println("  < " + log.get(shown));
        }
        for (DartSide.Packet packet : asked) {
            if (!packet.arrived()) {
                System.out.println("  (no reply)");
            }
        }
        asked.clear();
        scanFiles(true);
    }

    private void startActivity(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("  screen outside the app asked for: " + intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            System.out.println("  activity started: " + type.getSimpleName() + " for " + intent);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            running.add(controller);
            if (controller.get() instanceof FlutterActivity) {
                dart = DartSide.of(((FlutterActivity) controller.get()).getFlutterEngine());
                shown = 0;
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void scanFiles(boolean print) {
        List<File> folders = new ArrayList<>();
        folders.add(app.getDataDir());
        folders.add(Environment.getExternalStorageDirectory());
        while (!folders.isEmpty()) {
            File[] children = folders.remove(0).listFiles();
            for (File file : children == null ? new File[0] : children) {
                if (file.isDirectory()) {
                    folders.add(file);
                } else if (!Long.valueOf(file.length()).equals(files.put(file, file.length())) && print) {
                    System.out.println("  file: " + file + " (" + file.length() + " bytes)");
                }
            }
        }
    }
}
