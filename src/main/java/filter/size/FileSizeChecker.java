package filter.size;

import java.io.File;

/**
 * 文件大小检测器
 */
public interface FileSizeChecker {
    /**
     * 检查文件大小是否超过限制
     *
     * @param file 待检查的文件
     * @return 是否超过限制
     */
    boolean isOversized(File file);
}
