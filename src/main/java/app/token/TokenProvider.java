package app.token;

/**
 * Token提供者接口
 */
public interface TokenProvider {
    /**
     * 获取当前有效的Token
     */
    String getToken(int retryCount, long currentTimeMs);

    /**
     * 检查Token是否需要更新
     */
    boolean isExpired();
}
