/*
 * Returns the constructor's token on every getToken call, ignoring both arguments, and never
 * reports it as expired.
 */
package app.token;

/**
 * 固定Token实现
 */
public class ConstantTokenProvider implements TokenProvider {
    private final String token;

    public ConstantTokenProvider(String token) {
        this.token = token;
    }

    @Override
    public String getToken(int integer, long time) {
        return token;
    }

    @Override
    public boolean isExpired() {
        return false;
    }
}
