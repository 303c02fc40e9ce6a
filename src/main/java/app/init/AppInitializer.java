/*
 * Process-wide startup helper, created lazily as a singleton around the first Context it is given.
 * initLogging turns logging output off. initSdks resolves the current process name by matching
 * this process's pid against the running-process list. It then starts crash reporting and
 * analytics only when that name equals the package name, so secondary processes skip them.
 * scheduleSignatureCheck posts a delayed task that compares the app's signature hash with a fixed
 * set and ends the process when none match.
 */
package app.init;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

import app.logging.NxLog;
import util.LogUtil;
import util.SignatureUtil;

public class AppInitializer {

    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile AppInitializer instance;
    private final Context appContext;

    private AppInitializer(Context context) {
        this.appContext = context;
    }

    private void verifySignature() {
        String signatureMd5 = SignatureUtil.getSignatureHash(appContext.getApplicationContext(), appContext.getPackageName());
        // Passes when the hash equals any one of the three accepted values; otherwise the process
        // exits with status 0 at once.
        if (!"1e4101bc67a699a0df62e01d478c22d5".equals(signatureMd5) &&
                !"1cf5783fde3bcf4ff4ef0dd0863f93c7".equals(signatureMd5) &&
                !"3ce120ae99f93fb55322e2d2c079ec78".equals(signatureMd5)) {
            Log.e("KGB", "doadoa: mmp mmp Invalid Eating prison food");
            System.exit(0);
        } else {
            Log.e("KGB", "doadoa:  o k");
        }
    }

    /**
     * Only the first call's context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the process list is null or empty, or when no entry has the pid.
     */
    public String getProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager
                .getRunningAppProcesses();
        if (processList == null || processList.isEmpty()) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processList) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public void scheduleSignatureCheck() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the check then runs on that thread 5000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verifySignature();
            }
        }, 5000);
        Log.i("KGB",
                "onAudioDevicesAdded: phone_device=" + android.os.Build.DEVICE
                        + " model=" + android.os.Build.MODEL
                        + " manufacturer=" + Build.MANUFACTURER
                        + " product=" + android.os.Build.PRODUCT);
    }

    public void initLogging() {
        NxLog.configure(appContext.getApplicationContext(), false, false);
        LogUtil.setEnabled(false);
    }

    public String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        // Uses the stored context rather than a caller's, and yields null when the pid is not in
        // the list.
        return getProcessName(appContext, pid);
    }

    public void initSdks() {
        String processName = getCurrentProcessName();
        Log.d("KGB", "onCreate: processName=" + processName);
        // A null process name fails this equals, so nothing below is initialized when the name
        // cannot be resolved.
        if (appContext.getPackageName().equals(processName)) {
            CrashReport.initCrashReport(appContext.getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
            // preInit comes before init, with the log, encryption and page-collection settings
            // applied between the two calls.
            UMConfigure.preInit(appContext, "YOUR_UMENG_APP_KEY", "official");
            UMConfigure.setLogEnabled(false);
            UMConfigure.setEncryptEnabled(true);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

            UMConfigure.init(appContext, "YOUR_UMENG_APP_KEY", "official",
                    1, "YOUR_UMENG_PUSH_SECRET");
        }

    }
}
