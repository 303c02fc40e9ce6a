package app.bridge.sinks;

/**
 * 默认
 */
public class DefaultSink implements base.Callback {
	
}
