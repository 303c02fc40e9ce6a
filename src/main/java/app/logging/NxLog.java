/*
 * Wraps the XLog library behind static methods. configure stores the on/off flag and initialises
 * XLog, either writing to date-named files in the app's external files directory with a custom
 * line format or using the library's default printing. The level methods forward to XLog under the
 * given tag only while enabled is true, so they log nothing until configure is called with
 * isOpenLog true.
 */
package app.logging;

import android.content.Context;
import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.DefaultFlattener;
import com.elvishew.xlog.flattener.Flattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.ConsolePrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NxLog {

  /**
   * Read on every level call; stays false until configure or other code sets it.
   */
  public static boolean enabled;

  private static void initLogger(Context context, boolean logToFile) {
    Flattener formatter = NxLog::formatLine;

    FileNameGenerator nameGenerator = new FileNameGenerator() {
      // One SimpleDateFormat per thread, since SimpleDateFormat holds mutable state and must not
      // be shared between threads.
      final ThreadLocal<SimpleDateFormat> formatters = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
          return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
      };

      @Override
      public String generateFileName(int logLevel, long timeMillis) {
        SimpleDateFormat df = this.formatters.get();
        if (df != null) {
          df.setTimeZone(TimeZone.getDefault());
        }

        // Names files by date in the device's current default zone, followed by a fixed suffix.
        return df == null ? "sdf-is-null" : df.format(new Date(timeMillis)) + "-ACME";
      }

      @Override
      public boolean isFileNameChangeable() {
        // Returning true makes the printer ask for a name on each log, so a new file starts when
        // the date changes.
        return true;
      }
    };

    AndroidPrinter androidPrinter = new AndroidPrinter(true);
    ConsolePrinter consolePrinter = new ConsolePrinter();

    FilePrinter defaultPrinter = new FilePrinter.Builder(context.getExternalFilesDir("/").getPath())
        .fileNameGenerator(new DateFileNameGenerator())
        .backupStrategy(new FileSizeBackupStrategy(3145728L))
        .cleanStrategy(new FileLastModifiedCleanStrategy(2592000000L))
        .flattener(new DefaultFlattener())
        .build();

    // Rotates a file once it reaches 3145728 bytes (3 MiB) and deletes files not modified for
    // 2592000000 ms (30 days).
    FilePrinter filePrinter = new FilePrinter.Builder(context.getExternalFilesDir("/").getPath())
        .fileNameGenerator(nameGenerator)
        .backupStrategy(new FileSizeBackupStrategy(3145728L))
        .cleanStrategy(new FileLastModifiedCleanStrategy(2592000000L))
        .logFlattener(formatter)
        .build();

    LogConfiguration logConfig = new LogConfiguration.Builder()
        .tag("SonicTalk-Android")
        .logLevel(LogLevel.ALL)
        .build();
    // Initialisation failures are written to Logcat instead of reaching the caller.
    try {
      if (logToFile) {
        XLog.init(logConfig, filePrinter);
      }
      else {
        XLog.init(logConfig);
      }
      XLog.logLevel(LogLevel.ALL);
    }
    catch (Throwable e) {
      Log.e("NXLog", "onCreate: ", e.fillInStackTrace());
    }

  }

  public static void configure(Context context, boolean logToFile, boolean isOpenLog) {
    enabled = isOpenLog;
    initLogger(context, logToFile);
  }

  /**
   * Builds each file line as date, thread id, one-letter level, tag and message; the date comes
   * from the default date formatter set to GMT+08 and has no time of day.
   */
  private static CharSequence formatLine(int logLevel, String tag, String msg) {
    DateFormat format = DateFormat.getDateInstance();
    format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
    String timestamp = format.format(new Date(System.currentTimeMillis()));
    long threadId = Thread.currentThread().getId();
    String levelStr = LogLevel.getShortLevelName(logLevel);
    return timestamp + " " + threadId + " " + levelStr + " " + tag + " " + msg;
  }

  public static void debug(String tag, String msg) {
    if (enabled) {
      XLog.tag(tag).d(msg);
    }
  }

  public static void info(String tag, String msg) {
    if (enabled) {
      XLog.tag(tag).i(msg);
    }
  }

  public static void warn(String tag, String msg) {
    if (enabled) {
      XLog.tag(tag).w(msg);
    }
  }

  /**
   * Ignores enabled and the tag argument, logging at debug level under XLog's global tag.
   */
  public static void writeFile(String tag, String msg) {
    XLog.d(msg);
  }

  public static void verbose(String tag, String msg) {
    if (enabled) {
      XLog.tag(tag).v(msg);
    }
  }

  public static void error(String tag, String msg) {
    if (enabled) {
      XLog.tag(tag).e(msg);
    }
  }
}
