/*
 * Checks both file checkers against real files in a temporary folder, setting ages with
 * setLastModified and sizes with Files.write.
 */
package filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import filter.age.AgeLimitChecker;
import filter.age.NeverExpiredChecker;
import filter.size.SizeLimitChecker;

public class FileFilterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ageLimitExpiresOnlyFilesOlderThanTheLimit() throws Exception {
        File file = folder.newFile("log.txt");
        long hour = 3600_000L;
        AgeLimitChecker checker = new AgeLimitChecker(hour);
        // A file half an hour old under a one-hour limit is kept, and one two hours old is
        // expired.
        file.setLastModified(System.currentTimeMillis() - hour / 2);
        assertFalse(checker.isExpired(file));
        file.setLastModified(System.currentTimeMillis() - 2 * hour);
        assertTrue(checker.isExpired(file));
        // A file that does not exist counts as expired.
        assertTrue(checker.isExpired(new File(folder.getRoot(), "missing")));
        assertFalse(new NeverExpiredChecker().isExpired(file));
    }

    @Test
    public void sizeLimitLetsAFileOfExactlyTheLimitPass() throws Exception {
        File file = folder.newFile("data.bin");
        SizeLimitChecker checker = new SizeLimitChecker(4);
        Files.write(file.toPath(), new byte[4]);
        // The limit is inclusive: 4 bytes against a limit of 4 passes, and 5 bytes does not.
        assertFalse(checker.isOversized(file));
        Files.write(file.toPath(), new byte[5]);
        assertTrue(checker.isOversized(file));
    }
}
