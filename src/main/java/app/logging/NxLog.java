package app.logging;

import android.content.Context;
import android.util.Log;

import f.c_2;
import f.e_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import s.a_2;

/**
 * Until configure sets enabled, debug, info, warn and error do nothing. writeFile ignores the
 * flag.
 */
public class NxLog {

  public static boolean enabled;

  private static void initLogger(Context context, boolean compile) {
    g.c_2 formatter = NxLog::formatLine;

    w.c_2 nameGenerator = new w.c_2() {
      // SimpleDateFormat keeps mutable state, so each thread gets its own instance.
      final ThreadLocal<SimpleDateFormat> formatters = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
          return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
      };

      @Override
      public String b(int logLevel, long timeMillis) {
        SimpleDateFormat df = this.formatters.get();
        if (df != null) {
          df.setTimeZone(TimeZone.getDefault());
        }

        // The file name is the local date as yyyy-MM-dd plus a fixed suffix, so there is one name
        // per calendar day.
        return df == null ? "sdf-is-null" : df.format(new Date(timeMillis)) + "-ACME";
      }

      @Override
      public boolean a() {
        return true;
      }
    };

    a_2 log = new a_2(true);
    s.b encryptor = new s.b();

    // 3145728 is 3 * 1024 * 1024 (3 MiB), and 2592000000 ms is 30 days.
    t.a_2 defaultPrinter = new t.a_2.b(context.getExternalFilesDir("/").getPath())
        .d(new w.b())
        .a(new u.b(3145728L))
        .c(new v.b(2592000000L))
        .f(new g.a_2())
        .b();

    t.a_2 config = new t.a_2.b(context.getExternalFilesDir("/").getPath())
        .d(nameGenerator)
        .a(new u.b(3145728L))
        .c(new v.b(2592000000L))
        .g(formatter)
        .b();

    f.a_2 logConfig = new f.a_2.a_3()
        .D("SonicTalk-Android")
        .A(Integer.MIN_VALUE)
        .q();
    // Setup failures are only logged to logcat, so configure never throws from here.
    try {
      if (compile) {
        e_2.c(logConfig, config);
      }
      else {
        e_2.b(logConfig);
      }
      e_2.d(Integer.MIN_VALUE);
    }
    catch (Throwable e) {
      Log.e("NXLog", "onCreate: ", e.fillInStackTrace());
    }

  }

  public static void configure(Context context, boolean compile, boolean isOpenLog) {
    enabled = isOpenLog;
    initLogger(context, compile);
  }

  /**
   * Gives the date only, with no time of day. It uses GMT+08 rather than the device time zone.
   */
  private static CharSequence formatLine(int logLevel, String tag, String msg) {
    DateFormat format = DateFormat.getDateInstance();
    format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
    String timestamp = format.format(new Date(System.currentTimeMillis()));
    long threadId = Thread.currentThread().getId();
    String levelStr = c_2.a(logLevel);
    return timestamp + " " + threadId + " " + levelStr + " " + tag + " " + msg;
  }

  public static void debug(String tag, String msg) {
    if (enabled) {
      e_2.e(tag).u(msg);
    }
  }

  public static void info(String tag, String msg) {
    if (enabled) {
      e_2.e(tag).v(msg);
    }
  }

  public static void warn(String tag, String msg) {
    if (enabled) {
      e_2.e(tag).w(msg);
    }
  }

  public static void writeFile(String tag, String msg) {
    e_2.f(msg);
  }

  public static void error(String tag, String msg) {
    if (enabled) {
      e_2.e(tag).z(msg);
    }
  }
}
