/*
 * Checks that each of the four forwarder classes hands the value given to onResult to a
 * MethodChannel.Result as a success. A JSON method channel on a FlutterEngine picks the forwarder
 * by method name. DartSide invokes that channel as the Dart side would and returns the encoded
 * reply.
 */
package callbacks;

import static org.junit.Assert.assertEquals;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForwardersTest {

    @Test
    public void eachForwarderAnswersTheResultWithItsValue() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        // JSONMethodCodec encodes a success as a one-element JSON array, which is why each
        // expected reply is the value in brackets.
        new MethodChannel(engine.getDartExecutor(), "forward", JSONMethodCodec.INSTANCE)
                .setMethodCallHandler((call, result) -> {
                    switch (call.method) {
                        case "boolCallback": new BoolCallbackForwarder(result).onResult(true); break;
                        case "boolResult": new BoolResultForwarder(result).onResult(false); break;
                        case "intCallback": new IntCallbackForwarder(result).onResult(7); break;
                        // Any other method name, "intResult" in this test, reaches
                        // IntResultForwarder.
                        default: new IntResultForwarder(result).onResult(-3);
                    }
                });
        DartSide dart = DartSide.of(engine);
        assertEquals("[true]", dart.invokeMethod("forward", "boolCallback", null).text());
        assertEquals("[false]", dart.invokeMethod("forward", "boolResult", null).text());
        assertEquals("[7]", dart.invokeMethod("forward", "intCallback", null).text());
        // The negative value comes back unchanged.
        assertEquals("[-3]", dart.invokeMethod("forward", "intResult", null).text());
    }
}
