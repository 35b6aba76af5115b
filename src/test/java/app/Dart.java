/*
 * Test harness that plays the Dart side of the method channels under Robolectric. start registers
 * two shadow cameras, an H.264 encoder and a MediaStore content provider, then builds MainActivity
 * through create, start and resume. call sends one method call through the activity's messenger
 * with an Answer as the reply, then idles the main looper until the Answer is filled or three
 * seconds pass. The one-line form parses channel, method and JSON, and toJava converts the JSON
 * into the maps and byte arrays the plugins receive.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import host.MediaStoreProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import results.CallResult;

/**
 * The Dart side, for the run command and the tests: registers the device stand-ins, starts
 * MainActivity, sends method calls through its messenger and waits on the main looper for each
 * reply.
 */
public final class Dart {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private Dart() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        CameraManager cameras = context.getSystemService(CameraManager.class);
        // Camera "0" faces front with sensor orientation 270 and one output size; camera "1" faces
        // back at 90 with three sizes.
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_FRONT, 270, new Size(1280, 720)));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK, 90,
                new Size(640, 480), new Size(1920, 1080), new Size(1280, 720)));
        // The registered encoder copies each input buffer to its output unchanged.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        // "media" is the MediaStore authority, so MediaStore inserts reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Cameras, encoder and provider are registered first so they exist when the plugins start;
        // setup runs create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Registers the device stand-ins and starts the app. */
    public static Dart start() {
        return new Dart();
    }

    /**
     * Example: camera(LENS_FACING_BACK, 90, new Size(640, 480)) reports a back lens, orientation
     * 90 and one output size.
     */
    public static CameraCharacteristics camera(int facing, int sensorOrientation, Size... sizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        return characteristics;
    }

    /**
     * Returns the first registered plugin that is an instance of type, or null when none is.
     */
    public <T> T plugin(Class<T> type) {
        for (Object plugin : activity.plugins) {
            if (type.isInstance(plugin)) {
                return type.cast(plugin);
            }
        }
        return null;
    }

    /** Arguments as a map, from keys and values in turn. */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys sit at even indexes with their values after them: args("a", 1, "b", 2) gives {a=1,
        // b=2}. A repeated key keeps its last value, and an odd count throws
        // ArrayIndexOutOfBoundsException at the final key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Sends one call and waits up to three seconds for its reply. */
    public Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        activity.messenger.send(channel, method, arguments, answer);
        // The reply may arrive from a main-looper post or from another thread, so each turn idles
        // the looper and then sleeps 5 ms.
        long deadline = System.currentTimeMillis() + 3000;
        while (!answer.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!answer.done) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops waiting; the Answer is returned as it
                    // is.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // On timeout the Answer still has kind "no reply" and done false.
        return answer;
    }

    /** Sends one call written as `channel method {json arguments}`. */
    public Answer call(String line) throws JSONException {
        // Splits into at most three parts, so spaces inside the JSON survive. Example: ch m
        // {"a":[1,2]} gives channel ch, method m and arguments {a=byte[]{1,2}}. A one-word line
        // throws ArrayIndexOutOfBoundsException.
        String[] parts = line.trim().split("\\s+", 3);
        return call(parts[0], parts[1], parts.length > 2 ? toJava(new JSONObject(parts[2])) : null);
    }

    /** JSON as the engine's codec hands it over: objects as maps, arrays of numbers as byte[]. */
    static Object toJava(Object json) throws JSONException {
        // JSONObject.NULL stands for JSON null and becomes Java null.
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            boolean numbers = true;
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
                // Tests the raw element, so a JSON null, string or nested value makes the whole
                // array a list.
                numbers &= array.get(i) instanceof Number;
            }
            if (!numbers) {
                return list;
            }
            // An empty array also counts as numbers and becomes byte[0]. byteValue keeps the low
            // eight bits, so 300 becomes 44 and -1 stays -1.
            byte[] bytes = new byte[list.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = ((Number) list.get(i)).byteValue();
            }
            return bytes;
        }
        // Strings, booleans and numbers pass through unchanged.
        return json;
    }

    /** One call's reply: success and its value, an error, not implemented, or none yet. */
    public static final class Answer implements CallResult {
        /**
         * The fields are volatile because a reply may be set on a thread other than the one
         * polling in call.
         */
        public volatile boolean done;
        public volatile String kind = "no reply";
        public volatile Object value;
        public volatile String code;
        public volatile String message;

        @Override
        public void sendError(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            finish("error");
        }

        @Override
        public void sendNotImplemented() {
            finish("not implemented");
        }

        @Override
        public void sendSuccess(Object value) {
            this.value = value;
            finish("success");
        }

        /**
         * done is written after kind, so a reader that sees done also sees the kind and any value
         * set before it.
         */
        private void finish(String kind) {
            this.kind = kind;
            this.done = true;
        }

        @Override
        public String toString() {
            switch (kind) {
                case "success":
                    // Byte arrays print only their length, as in "success 1024 bytes".
                    return "success " + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
                case "error":
                    return "error " + code + ": " + message;
                default:
                    return kind;
            }
        }
    }
}
