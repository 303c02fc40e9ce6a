package app.bridge.sinks;

/**
 * 默认
 */
public class DefaultSink implements h.a_2 {
	
}
