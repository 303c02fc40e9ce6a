/*
 * Contract for a Flutter engine bridge: attach to a FlutterJNI, send events as id plus JSON, read
 * keyed values with defaults, destroy.
 */
package flutter.bridge;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.systemchannels.c_2;

public interface FlutterBridge {

    void sendEvent(int eventId, String jsonData);

    String getString(int key, String defaultValue);

    boolean isEnabled(int key, String defaultValue);

    void attach(FlutterJNI jni);

    void destroy();

    void setChannel(c_2 eventChannel);

}
