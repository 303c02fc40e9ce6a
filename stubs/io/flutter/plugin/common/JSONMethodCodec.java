// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Method calls as UTF-8 JSON: a call is {"method": name, "args": value}, a success envelope is
 * [result], an error envelope is [code, message, details]. JSON null decodes to null.
 */
public final class JSONMethodCodec implements MethodCodec {
    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    private JSONMethodCodec() {
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        try {
            JSONObject map = new JSONObject();
            map.put("method", methodCall.method);
            map.put("args", wrap(methodCall.arguments));
            return StringCodec.INSTANCE.encodeMessage(map.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer message) {
        try {
            // Any text after the first JSON value is ignored in this stub, unlike Flutter, whose
            // JSON message codec rejects such trailing content as invalid JSON.
            Object json = new JSONTokener(StringCodec.INSTANCE.decodeMessage(message)).nextValue();
            if (json instanceof JSONObject) {
                JSONObject map = (JSONObject) json;
                Object method = map.get("method");
                Object arguments = map.opt("args");
                if (method instanceof String) {
                    return new MethodCall((String) method, arguments == JSONObject.NULL ? null : arguments);
                }
            }
            throw new IllegalArgumentException("Invalid method call: " + json);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return StringCodec.INSTANCE.encodeMessage(new JSONArray().put(wrap(result)).toString());
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return StringCodec.INSTANCE.encodeMessage(new JSONArray()
                .put(errorCode).put(wrap(errorMessage)).put(wrap(errorDetails)).toString());
    }

    private static Object wrap(Object value) {
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }
}
