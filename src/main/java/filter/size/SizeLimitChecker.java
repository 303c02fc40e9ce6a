/*
 * A file counts as oversized only when its length is strictly above maxSize bytes; a missing file
 * has length 0, so it passes unless maxSize is negative.
 */
package filter.size;

import java.io.File;

/**
 * 文件大小限制检测器
 */
public class SizeLimitChecker implements FileSizeChecker {
    private long maxSize;

    /**
     * @param maxSize 最大允许的文件大小(字节)
     */
    public SizeLimitChecker(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean isOversized(File file) {
        return file.length() > maxSize;
    }
}
