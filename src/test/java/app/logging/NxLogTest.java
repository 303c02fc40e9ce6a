/*
 * Checks that NxLog, once configured with both flags on, appends each message as one line to a
 * per-day file in the app's external files directory. The file is named by the current date plus
 * "-ACME". The write may land after the calls return, so the test polls the file until the last
 * message shows up and only then splits it into lines.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NxLogTest {

    @Test
    public void writeFileAppendsTheFlattenedLineToTheDayFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NxLog.configure(app, true, true);
        NxLog.writeFile("Tag", "hello file");
        NxLog.error("Dev", "broken");

        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File file = new File(app.getExternalFilesDir("/"), day + "-ACME");
        String text = "";
        // Up to 100 tries 20 ms apart, about two seconds, stopping once "broken" appears, since
        // that line was written last.
        for (int i = 0; i < 100 && !text.contains("broken"); i++) {
            Thread.sleep(20);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        String[] lines = text.split("\n");
        assertEquals(2, lines.length);
        // writeFile logs at level D under the fixed tag "SonicTalk-Android" instead of the passed
        // "Tag", while error keeps its own tag; the prefix before level, tag and message is not
        // checked.
        assertTrue(lines[0], lines[0].endsWith(" D SonicTalk-Android hello file"));
        assertTrue(lines[1], lines[1].endsWith(" E Dev broken"));
    }
}
