/*
 * Checks that Logger writes one Android log entry per call at each level while enabled and nothing
 * while switched off. It also checks that LogUtil drops debug-level calls when its debug flag is
 * false and drops all calls once disabled. ShadowLog collects entries by tag and is cleared at the
 * start of each test.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void loggerWritesEachLevelUntilSwitchedOff() {
        ShadowLog.clear();
        Logger.info("T", "i");
        Logger.warn("T", "w");
        Logger.error("T", "e");
        assertEquals(3, ShadowLog.getLogsForTag("T").size());

        Logger.setEnabled(false);
        Logger.error("T", "off");
        Logger.setEnabled(true);
        // Logger is re-enabled before the count so it stays on for other tests; the "off" entry
        // never landed, so the count stays 3.
        assertEquals(3, ShadowLog.getLogsForTag("T").size());
    }

    @Test
    public void logUtilDropsDebugWhenDebugIsOff() {
        ShadowLog.clear();
        // The app switches LogUtil off at start.
        util.LogUtil.setEnabled(true);
        util.LogUtil.debug = false;
        util.LogUtil.debugFormat("U", "%d", 1);
        util.LogUtil.logFormat("U", "n=%d", 2);
        util.LogUtil.debug = true;
        util.LogUtil.setEnabled(false);
        util.LogUtil.error("U", "gone");
        // Only logFormat wrote: debugFormat fell to debug=false and error to setEnabled(false),
        // and the format argument was substituted to give "n=2".
        assertEquals(1, ShadowLog.getLogsForTag("U").size());
        assertTrue(ShadowLog.getLogsForTag("U").get(0).msg.equals("n=2"));
    }
}
