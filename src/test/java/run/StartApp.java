/*
 * Plays a script against the app hosted in Robolectric. run wires up the media browser service
 * binding and a synthetic microphone, then performs the script line by line, launching the app
 * before the first line that is neither grant nor glasses. Every line is followed by settle, which
 * drains the loopers, hosts requested activities, destroys finishing ones, and prints new
 * Dart-bound traffic, unanswered calls and changed files. Phone state shared by glasses, connect
 * and a2dp lives in the fields below, and glasses that arrive before launch are queued in atLaunch
 * until a FlutterActivity has given a DartSide.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.media.MediaBrowserServiceCompat;

import app.bluetooth.BluetoothLeApiImplTest;
import app.bridge.ChannelRegistrar;
import app.bridge.EventMessenger;
import com.belvonix.ai.audio.mbutton.MusicService;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartSide;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command, not part of the test run: {@code mvn -q test -Dtest=StartApp -Dscript=FILE}.
 * Robolectric hosts the app as a phone would: the Application from the manifest, the launcher
 * activity, and every activity the app starts in it. The Dart side is played from FILE, one line
 * each: {@code message JSON|null}, {@code method NAME [JSON arguments]}, {@code wait MS} (virtual
 * time), {@code back}. The phone's own events: {@code grant}, {@code glasses MAC KEY NAME...},
 * {@code glasses-off MAC}, {@code button KEYCODE}, {@code home}; grant and glasses lines before any
 * other line set the phone up before launch. Each reply and message native code sends to Dart is
 * printed, with the activities started and finished and the files written.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Hosted activities in start order; the last one is the foreground activity that back and home
     * act on.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /**
     * Packets sent since the last settle, which settle checks for a reply and then forgets.
     */
    private final List<DartSide.Packet> asked = new ArrayList<>();
    /**
     * The last seen size of every file, so only new or resized files are printed.
     */
    private final Map<File, Long> files = new HashMap<>();
    /**
     * Null until a FlutterActivity starts, and launch waits for it to be set.
     */
    private DartSide dart;
    private MusicService service;
    private final List<Runnable> atLaunch = new ArrayList<>();
    /**
     * Accumulated, so each glasses line adds to the adapter's bonded set instead of replacing it.
     */
    private final Set<BluetoothDevice> bonded = new HashSet<>();
    /**
     * The audio outputs added for each MAC, so glasses-off removes exactly those.
     */
    private final Map<String, List<AudioDeviceInfo>> outputs = new HashMap<>();
    private final List<BluetoothDevice> a2dpDevices = new ArrayList<>();
    /**
     * Answers getConnectedDevices with a copy of a2dpDevices taken at call time, and every other
     * method with null.
     */
    private final BluetoothProfile a2dpProxy = (BluetoothProfile) Proxy.newProxyInstance(
            BluetoothProfile.class.getClassLoader(), new Class<?>[] {BluetoothProfile.class},
            (proxy, method, args) -> method.getName().equals("getConnectedDevices") ? new ArrayList<>(a2dpDevices) : null);
    /**
     * How many entries of the current DartSide's log have already been printed.
     */
    private int shown;
    /**
     * Samples produced so far, which keeps the tone's phase continuous across reads and measures
     * how much the microphone has delivered.
     */
    private long sample;

    @Test
    public void run() throws Exception {
        // Without -Dscript, the example script beside this class runs.
        List<String> script = Files.readAllLines(Paths.get(System.getProperty("script", "src/test/java/run/example.txt")));
        // The system binds the media browser service the app connects to, and keeps it alive.
        service = Robolectric.setupService(MusicService.class);
        // Binding to the service's component now returns this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // The microphone hears a 440 Hz tone, 16-bit mono at the recorder's 16 kHz, as fast as
        // virtual time passes: 32 bytes a millisecond.
        long start = SystemClock.uptimeMillis();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Bytes due so far minus bytes already given, capped at the request and rounded
                // down to an even count so no sample is split; for example, 10 ms in with 100
                // samples given, 320 - 200 = 120 bytes are ready.
                int ready = (int) Math.min(size, (SystemClock.uptimeMillis() - start) * 32 - sample * 2) & ~1;
                if (ready <= 0) {
                    // When nothing is due yet, the reader thread sleeps a millisecond and gets 0,
                    // so data flows only as virtual time advances.
                    LockSupport.parkNanos(1_000_000);
                    return 0;
                }
                for (int i = 0; i < ready; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    // Little-endian, so the low byte comes first.
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                return ready;
            }
        });
        // Files present before the script are recorded silently, so only later writes are printed.
        scanFiles(false);
        for (String line : script) {
            // At most three words, so the last one keeps its spaces; for example, a glasses line
            // leaves the key and the name together in word[2], which is split again below.
            String[] word = line.trim().split("\\s+", 3);
            // An empty or blank line splits to a single empty word and is skipped, as are lines
            // starting with #.
            if (word[0].isEmpty() || word[0].startsWith("#")) {
                continue;
            }
            // grant and glasses set the phone up, so only they may run before launch, and any
            // other line launches the app first.
            if (dart == null && !word[0].equals("grant") && !word[0].equals("glasses")) {
                launch();
            }
            System.out.println("> " + line.trim());
            switch (word[0]) {
                case "message":
                    String body = line.trim().substring("message".length()).trim();
                    // The literal null sends a null message, and any other text is sent as the
                    // string itself.
                    asked.add(dart.sendString(EventMessenger.CHANNEL, "null".equals(body) ? null : body));
                    break;
                case "method":
                    Object arguments = word.length > 2 ? new JSONTokener(word[2]).nextValue() : null;
                    // A JSON null argument arrives as JSONObject.NULL and is passed on as Java
                    // null.
                    asked.add(dart.invokeMethod(ChannelRegistrar.CHANNEL, word[1],
                            arguments == JSONObject.NULL ? null : arguments));
                    break;
                case "wait":
                    waitFor(Long.parseLong(word[1]));
                    break;
                case "back":
                    // The back press goes to the most recently started activity that is still
                    // hosted.
                    running.get(running.size() - 1).get().onBackPressed();
                    break;
                case "grant":
                    // Grants every permission the manifest requests.
                    shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                            PackageManager.GET_PERMISSIONS).requestedPermissions);
                    break;
                case "glasses":
                    String[] keyAndName = word[2].split("\\s+", 2);
                    glasses(word[1], keyAndName[0], keyAndName[1]);
                    break;
                case "glasses-off":
                    // An unknown MAC has no outputs and removes nothing, but it still gets a
                    // disconnect broadcast.
                    for (AudioDeviceInfo output : outputs.getOrDefault(word[1], new ArrayList<>())) {
                        shadowOf(app.getSystemService(AudioManager.class)).removeOutputDevice(output, true);
                    }
                    outputs.remove(word[1]);
                    a2dp(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(word[1]), BluetoothProfile.STATE_DISCONNECTED);
                    break;
                case "button":
                    // the system hands a key of the glasses to the active media session, down then up
                    MediaSessionManager sessions = app.getSystemService(MediaSessionManager.class);
                    sessions.dispatchMediaKeyEventAsSystemService(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(word[1])));
                    sessions.dispatchMediaKeyEventAsSystemService(new KeyEvent(KeyEvent.ACTION_UP, Integer.parseInt(word[1])));
                    break;
                case "home":
                    // Home sends the foreground activity to the background and brings it straight
                    // back within the same step.
                    running.get(running.size() - 1).pause().stop().restart().resume();
                    break;
                default:
                    System.out.println("  unknown line");
            }
            settle();
        }
        // A script made only of grant and glasses lines still launches the app at the end.
        if (dart == null) {
            launch();
        }
    }

    /** The user taps the launcher icon; the run goes on once the Flutter activity is up. */
    private void launch() {
        System.out.println("started " + app.getClass().getName());
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        // Virtual time advances in 10 ms steps until a FlutterActivity is hosted; if none ever
        // starts, this loop does not end.
        while (dart == null) {
            waitFor(10);
        }
        // Queued connections run once the Dart side exists, and settle then shows their effects.
        for (Runnable connect : atLaunch) {
            connect.run();
        }
        settle();
    }

    /**
     * Glasses come: Bluetooth is on and the phone bonded to them, their Jieli side holds the key.
     * Then they connect: over A2DP, advertising over BLE and as the phone's audio outputs. Glasses
     * that come before launch connect once the app is up, since a phone answers the A2DP proxy and
     * the audio device callback the app asks for at start only after it has asked; Robolectric
     * answers inside the call.
     */
    private void glasses(String mac, String key, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        bonded.add(device);
        // The whole set is handed over each time, so earlier glasses stay bonded.
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
        // JL_BluetoothManager is given the MAC, name and key of these glasses.
        JL_BluetoothManager.putGlasses(mac, name, key);
        if (dart == null) {
            // Before launch, the connection waits in atLaunch and later takes the launch path.
            atLaunch.add(() -> connect(device, mac, name, true));
        } else {
            connect(device, mac, name, false);
        }
    }

    private void connect(BluetoothDevice device, String mac, String name, boolean launching) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (launching) {
            // At launch, the device is listed directly, and the A2DP listeners the app registered
            // with the adapter, held in a private field of its shadow, are told the proxy is
            // connected.
            a2dpDevices.add(device);
            Map<Integer, List<BluetoothProfile.ServiceListener>> listeners =
                    ReflectionHelpers.getField(shadowOf(adapter), "bluetoothProfileServiceListeners");
            for (BluetoothProfile.ServiceListener listener : listeners.get(BluetoothProfile.A2DP)) {
                listener.onServiceConnected(BluetoothProfile.A2DP, a2dpProxy);
            }
        } else {
            // After launch, the connection is announced by broadcast instead.
            a2dp(device, BluetoothProfile.STATE_CONNECTED);
        }
        // The 27-byte extended advertisement under manufacturer id 47138: flags, the classic
        // MAC masked with 0xAD, the name in the license field.
        byte[] advert = new byte[27];
        advert[0] = 1;
        advert[2] = 27;
        advert[4] = 0b101;
        String[] part = mac.split(":");
        for (int i = 0; i < 6; i++) {
            // For example, the octet 12 becomes 0x12 ^ 0xAD = 0xBF; the six octets fill bytes 5 to
            // 10.
            advert[5 + i] = (byte) (Integer.parseInt(part[i], 16) ^ 0xAD);
        }
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        // The name fills bytes 11 to 26 and is cut at 16 bytes; a shorter name leaves the rest as
        // zero.
        System.arraycopy(text, 0, advert, 11, Math.min(16, text.length));
        // Only scans running at this moment see the advertisement.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    BluetoothLeApiImplTest.scanResult(device, 47138, advert));
        }
        List<AudioDeviceInfo> added = new ArrayList<>();
        // Each set of glasses adds two outputs, A2DP and SCO, whose address and name are written
        // into the private port by reflection.
        for (int type : new int[] {AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioDeviceInfo.TYPE_BLUETOOTH_SCO}) {
            AudioDeviceInfo output = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
            Object port = ReflectionHelpers.getField(output, "mPort");
            ReflectionHelpers.setField(port, "mAddress", mac);
            ReflectionHelpers.setField(port, "mName", name);
            // The true flag notifies the registered audio device callbacks.
            shadowOf(app.getSystemService(AudioManager.class)).addOutputDevice(output, true);
            added.add(output);
        }
        outputs.put(mac, added);
    }

    /** The A2DP connection changes: the proxy lists the device or not, and the system says so. */
    private void a2dp(BluetoothDevice device, int state) {
        // a2dpDevices is what the proxy reports, so it changes before the broadcast goes out.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            a2dpDevices.add(device);
        } else {
            a2dpDevices.remove(device);
        }
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void waitFor(long millis) {
        // Time advances in slices of at most 10 ms with a settle after each, so other loopers and
        // activity starts keep pace; for example, 25 ms runs as 10, 10 and 5.
        for (long left = millis; left > 0; left -= 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
            settle();
        }
    }

    /** Runs what is due, starts the activities asked for, ends finished ones, prints the results. */
    private void settle() {
        // The app's own threads work through what is due too, as a phone's do between two steps.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Loopers of threads that have ended are left alone.
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        // The main looper goes last, picking up whatever the other threads posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the queue of started activities, so one started during another's setup is picked
        // up in the same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            startActivity(intent);
        }
        for (Iterator<ActivityController<? extends Activity>> it = running.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            // Finishing activities are driven through pause, stop and destroy, then dropped.
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                it.remove();
                System.out.println("  activity finished: " + controller.get().getClass().getSimpleName());
            }
        }
        // Before launch there is no Dart side, so nothing is printed.
        List<DartSide.Packet> log = dart == null ? new ArrayList<>() : dart.log();
        for (; shown < log.size(); shown++) {
            System.out.println("  < " + log.get(shown));
        }
        for (DartSide.Packet packet : asked) {
            // Each packet is checked only once: one still unanswered here is reported and not
            // looked at again.
            if (!packet.arrived()) {
                System.out.println("  (no reply)");
            }
        }
        asked.clear();
        scanFiles(true);
    }

    private void startActivity(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Activities of other packages, and intents that nothing resolves, are reported but not
        // hosted.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("  screen outside the app asked for: " + intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            System.out.println("  activity started: " + type.getSimpleName() + " for " + intent);
            // setup brings the activity up to resumed and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            running.add(controller);
            if (controller.get() instanceof FlutterActivity) {
                // A new FlutterActivity brings a new DartSide, so its log is printed from the
                // start.
                dart = DartSide.of(((FlutterActivity) controller.get()).getFlutterEngine());
                shown = 0;
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void scanFiles(boolean print) {
        List<File> folders = new ArrayList<>();
        // Walks the app's data folder and external storage breadth-first.
        folders.add(app.getDataDir());
        folders.add(Environment.getExternalStorageDirectory());
        while (!folders.isEmpty()) {
            // listFiles gives null for a folder that is missing or cannot be read, and that folder
            // is treated as empty.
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
