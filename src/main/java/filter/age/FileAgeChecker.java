package filter.age;

import java.io.File;

/**
 * 文件年龄检测器
 */
public interface FileAgeChecker {
    /**
     * 检查文件是否过期
     *
     * @param file 待检查的文件
     * @return 是否过期
     */
    boolean isExpired(File file);
}
