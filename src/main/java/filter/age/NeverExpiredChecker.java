/*
 * isExpired returns false for every file, whether it exists or not.
 */
package filter.age;

import java.io.File;

/**
 * 永不过期检测器
 */
public class NeverExpiredChecker implements FileAgeChecker {
    @Override
    public boolean isExpired(File file) {
        return false; // 永不过期
    }
}
