/*
 * A file counts as expired when more than maxAge ms have passed since its last modification; a
 * missing file has lastModified 0, so it counts as very old.
 */
package filter.age;

import java.io.File;

/**
 * 文件年龄限制检测器
 */
public class AgeLimitChecker implements FileAgeChecker {
    private long maxAge;

    /**
     * @param maxAge 最大允许的文件年龄(毫秒)
     */
    public AgeLimitChecker(long maxAge) {
        this.maxAge = maxAge;
    }

    @Override
    public boolean isExpired(File file) {
        long age = System.currentTimeMillis() - file.lastModified();
        return age > maxAge;
    }
}
