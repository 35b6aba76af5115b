/*
 * Connects a method channel named "custom_camera" to camera2 preview sessions, each of which draws
 * into a Flutter texture. onAttachedToEngine must run first, because it stores the context and
 * texture registry and installs this object as the channel's call handler. "create" builds a
 * CameraSession and keys it by its texture id, and "start", "dispose" and "updateOrientation" find
 * the session again through the caller's "textureId" argument. Starting picks a non-front camera
 * and a preview size, checks the camera permission and opens the device on a background thread
 * that belongs to the session. The answer to "start" reaches the caller later through a
 * StartResultHandler posted to the session's handler, and detaching releases every session.
 */
package camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.media.session.PermissionHelper;
import android.util.DisplayMetrics;
import android.util.Size;

import calls.MethodInvocation;

import channels.PluginChannel;

import engine.EngineBinding;
import engine.EnginePlugin;

import io.flutter.embedding.engine.renderer.TextureRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableMap;

import messaging.CallHandler;

import results.CallResult;

public final class CameraPlugin implements EnginePlugin, CallHandler {

    /**
     * Set only in onAttachedToEngine and null before it runs; "create" throws an
     * uninitialized-property exception while it is null.
     */
    public Context context;
    /**
     * Set in onAttachedToEngine; "create" cannot build a session until it is set, because each
     * session takes its texture from this registry.
     */
    public TextureRegistry textureRegistry;
    /**
     * Assigned in onAttachedToEngine; onDetachedFromEngine throws if it is still null.
     */
    public PluginChannel channel;
    /**
     * Maps a boxed Long texture id to its CameraSession, in insertion order. "create" adds
     * entries, "dispose" removes one, and onDetachedFromEngine empties the map.
     */
    public final LinkedHashMap sessions = new LinkedHashMap();

    @Override
    public void onAttachedToEngine(EngineBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.context = binding.appContext;
        this.textureRegistry = binding.textureRegistry;

        PluginChannel chan = new PluginChannel(binding.messenger, "custom_camera", 26);

        this.channel = chan;
        // Calls on the channel reach onCall only after this handler is installed.
        chan.setCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(EngineBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");

        LinkedHashMap sessionsToClose = this.sessions;

        // Libera todas as sessões abertas
        for (Object item : sessionsToClose.values()) {
            CameraSession session = (CameraSession) item;

            // Every session is released before the map is cleared, so no later lookup can return a
            // session that has already been released.
            session.release();
        }

        sessionsToClose.clear();

        // Remove o handler do canal
        PluginChannel chan = this.channel;

        // A null channel means onAttachedToEngine never ran; by this point the sessions have
        // already been released and cleared, and the throw comes afterwards.
        if (chan != null) {
            chan.setCallHandler(null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    @Override
    public void onCall(MethodInvocation call, CallResult result) {
        try {
            Intrinsics.checkNotNullParameter(call, "call");

            // A null or unmatched method name skips the switch and ends in sendNotImplemented,
            // because every case returns.
            String method = call.methodName;
            LinkedHashMap sessions = this.sessions;
            Integer textureId;
            Long txId;

            if (method != null) {
                switch (method) {
                    case "create":

                        Context context = this.context;

                        if (context == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        TextureRegistry textureRegistry = this.textureRegistry;

                        if (textureRegistry == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textureRegistry");
                            throw null;
                        }

                        // The session takes its texture from the registry, and the id of that
                        // texture becomes both the map key and the value returned to the caller.
                        CameraSession session = new CameraSession(context, textureRegistry);
                        // The caller gets this long back and must pass it as "textureId" in later
                        // calls to reach the same session.
                        long textureId2 = session.textureEntry.id();

                        sessions.put(textureId2, session);

                        result.sendSuccess(textureId2);
                        return;

                    case "start":
                        // The argument arrives as an Integer and is widened to Long because the
                        // map keys are boxed Longs, and Long.equals(Integer) is false, so a key of
                        // 5 would never match 5L. A missing argument gives a null key, get(null)
                        // finds nothing, and the call ends in START_FAILED.
                        textureId = (Integer) call.getArgument("textureId");
                        txId = textureId != null ? Long.valueOf(textureId.longValue()) : null;

                        CameraSession session1 = (CameraSession) sessions.get(txId);

                        // When no session exists for the id, the start fails at once.
                        if (session1 != null) {
                            // From here on, every outcome is reported by posting a task that
                            // carries comHandler to the session's handler; the result is not
                            // answered directly.
                            StartResultHandler comHandler = new StartResultHandler(result);

                            AtomicBoolean isDisposed = session1.disposed;
                            Handler handler2 = session1.handler;

                            if (isDisposed.get()) {
                                handler2.post(new DispatchTask(comHandler, 0));
                                return;
                            }

                            AtomicBoolean isStarted = session1.started;

                            // A session that has already started is answered with success and the
                            // session's current aspect ratio and rotation, and the camera is not
                            // opened again.
                            if (isStarted.get()) {
                                handler2.post(new StartResultRunnable(comHandler, true, session1));
                                return;
                            }

                            // Cria a thread de fundo da câmera, se ainda não existir
                            HandlerThread backgroundThread = session1.backgroundThread;

                            // The thread is created once per session and reused by later starts;
                            // the openCamera callbacks registered below run on its looper.
                            if (backgroundThread == null) {
                                HandlerThread thread = new HandlerThread("FlutterCameraTextureThread");

                                thread.start();

                                Looper looper = thread.getLooper();

                                session1.backgroundHandler = new Handler(looper);
                                session1.backgroundThread = thread;
                            }

                            CameraManager manager = session1.cameraManager;
                            // A CameraAccessException from this call or from
                            // getCameraCharacteristics is not caught here; it leaves through the
                            // outer catch.
                            String[] cameraIds = manager.getCameraIdList();

                            if (cameraIds.length == 0) {
                                handler2.post(new DispatchTask(comHandler, 1));
                                return;
                            }

                            // Seleciona a primeira câmera não frontal com um tamanho de preview válido

                            Context ctx = session1.context;
                            DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();

                            // The pixel dimensions come from the display metrics of the context's
                            // resources, and every candidate size is measured against them.
                            int screenWidth = displayMetrics.widthPixels;
                            int screenHeight = displayMetrics.heightPixels;
                            Size screenSize = new Size(screenWidth, screenHeight);

                            boolean cameraFound = false;

                            // Cameras are tried in list order, and the first one that yields a
                            // non-zero preview size wins, because the loop breaks at that point.
                            for (String id : cameraIds) {
                                CameraCharacteristics characteristics =
                                    manager.getCameraCharacteristics(id);
                                // A camera with a null lens facing is not treated as front facing,
                                // so it is still considered.
                                Integer lensFacing =
                                    characteristics.get(CameraCharacteristics.LENS_FACING);

                                // 1. Ignorar câmeras frontais
                                if ((lensFacing != null)
                                    && (lensFacing == CameraCharacteristics.LENS_FACING_FRONT)) {
                                    continue;
                                }

                                // 2. Obter o mapa de configuração do stream
                                StreamConfigurationMap conf = characteristics.get(
                                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                                );

                                if (conf == null) {
                                    continue;
                                }

                                // These are the sizes the camera can output to a SurfaceTexture; a
                                // camera without them is skipped.
                                Size[] sizes = conf.getOutputSizes(SurfaceTexture.class);
                                if (sizes == null) {
                                    continue;
                                }

                                // 3. Filtrar tamanhos com largura ou altura maior ou igual à da tela
                                List filteredSize = new ArrayList();

                                // A size is kept when its width or its height reaches the
                                // screen's. With a 1080x2340 screen, 1920x1080 is kept (1920 >=
                                // 1080), 1080x720 is kept on its width, and 640x480 is dropped.
                                for (Size size : sizes) {
                                    if (!(size.getWidth() >= screenSize.getWidth())) {
                                        if (!(size.getHeight() >= screenSize.getHeight())) {
                                            continue;
                                        }
                                    }
                                    filteredSize.add(size);
                                }

                                // 4. Ordenar pela área (Width * Height), da maior para a menor
                                OrderComparator comparator = new OrderComparator(0);
                                List sortedSizes;

                                // A list of zero or one element needs no sorting and is only
                                // copied.
                                if (filteredSize.size() <= 1) {
                                    sortedSizes = CollectionsKt.toList(filteredSize);
                                } else {
                                    Object[] onlySizes = filteredSize.toArray(new Object[0]);

                                    Intrinsics.checkNotNullParameter(onlySizes, "<this>");

                                    if (onlySizes.length > 1) {
                                        // The sort works on an array copy, so filteredSize keeps
                                        // its original order.
                                        Arrays.sort(onlySizes, comparator);
                                    }
                                    sortedSizes = Arrays.asList(onlySizes);
                                    Intrinsics.checkNotNullExpressionValue(sortedSizes, "asList(...)");
                                }

                                // 5. Obter o tamanho de preview
                                Size bestSize = (sortedSizes.isEmpty() ? null :
                                    (Size) sortedSizes.get(0));

                                // Sem tamanho filtrado: usar o maior tamanho disponível
                                if (bestSize == null) {
                                    // When no size reached the screen, the size with the largest
                                    // area among all of them is used. For sizes [640x480, 800x600]
                                    // the areas are 307200 and 480000, so 800x600 is picked.
                                    if (sizes.length == 0) {
                                        bestSize = null;
                                    } else {
                                        Size elem = sizes[0];

                                        int lastIndex = sizes.length - 1;

                                        if (lastIndex != 0) {
                                            int maxArea = elem.getWidth() * elem.getHeight();
                                            int index = 1;

                                            if (1 <= lastIndex) {
                                                while (true) {
                                                    Size e = sizes[index];
                                                    int area = e.getWidth() * e.getHeight();

                                                    // The strict comparison keeps the earlier of two
                                                    // sizes with equal area.
                                                    if (maxArea < area) {
                                                        maxArea = area;
                                                        elem = e;
                                                    }

                                                    if (index == lastIndex) {
                                                        break;
                                                    }
                                                    index++;
                                                }
                                            }
                                        }
                                        bestSize = elem;
                                    }
                                }

                                if (bestSize == null) {
                                    // An empty size array ends up here as 0x0, which fails the
                                    // check below, so that camera is skipped.
                                    bestSize = new Size(0, 0);
                                }

                                // Se o tamanho final for válido, finaliza a seleção
                                if (!(bestSize.getWidth() == 0) && !(bestSize.getHeight() == 0)) {
                                    // The chosen id and size stay on the session; the open call
                                    // and the texture buffer sizing in CameraStateCallback use
                                    // them later.
                                    session1.cameraId = id;
                                    session1.previewSize = bestSize;

                                    // 6. Obter e definir a orientação do sensor
                                    Integer sensorOrientationSize = characteristics.get(
                                        CameraCharacteristics.SENSOR_ORIENTATION
                                    );

                                    // When the camera reports no sensor orientation, the session
                                    // uses 0.
                                    session1.sensorOrientation = (sensorOrientationSize != null) ? sensorOrientationSize : 0;

                                    // The pair returned here is not used; the start reply later
                                    // reads aspectRatio and rotationDegrees from the session.
                                    session1.updateOrientation();
                                    cameraFound = true;
                                    break;
                                }
                            }

                            if (!cameraFound) {
                                // When no camera qualifies, the caller gets the same task as for
                                // an empty camera list.
                                handler2.post(new DispatchTask(comHandler, 1));
                                return;
                            }

                            // Abertura da câmera, com checagem de permissão
                            Context ctx2 = session1.context;

                            if (PermissionHelper.checkPermission(ctx2, "android.permission.CAMERA") !=
                                    PackageManager.PERMISSION_GRANTED) {
                                // Without the permission, the start is answered at once and the
                                // camera is never opened.
                                handler2.post(new DispatchTask(comHandler, 2));
                                return;
                            }

                            try {
                                Boolean success = PermissionHelper.checkPermission(ctx2, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;

                                if (success == false) {
                                    handler2.post(new DispatchTask(comHandler, 3));
                                    return;
                                }

                                String cameraIdString = session1.cameraId;
                                Intrinsics.checkNotNull(cameraIdString);
                                // The open result arrives in CameraStateCallback on the background
                                // handler. Returning here leaves the channel result pending until
                                // that callback reports through comHandler.
                                manager.openCamera(
                                    cameraIdString, new CameraStateCallback(session1, comHandler), session1.backgroundHandler
                                );
                                return;

                            } catch (SecurityException e) {
                                // openCamera can throw SecurityException when access is refused.
                                session1.handler.post(new DispatchTask(comHandler, 4));
                                return;

                            } catch (Exception e) {
                                // Any other failure from openCamera, such as a
                                // CameraAccessException, is answered with its own task.
                                session1.handler.post(new DispatchTask(comHandler, 5));
                                return;
                            }
                        }
                        // This line is reached only when no session exists for the given id,
                        // because every branch above returns.
                        result.sendError("START_FAILED", "Failed to start camera", null);
                        return;
                    case "dispose":
                        textureId = (Integer) call.getArgument("textureId");
                        txId = textureId != null ? Long.valueOf(textureId.longValue()) : null;

                        if (sessions instanceof KMappedMarker && !(sessions instanceof KMutableMap)) {
                            TypeIntrinsics.throwCce(sessions, "kotlin.collections.MutableMap");
                            throw null;
                        }

                        // The session is removed before it is released, so later calls can no
                        // longer find it. An unknown or null id removes nothing, and the caller
                        // still gets success.
                        CameraSession targetSession = (CameraSession) sessions.remove(txId);

                        // Liberar recursos se a sessão foi encontrada
                        if (targetSession != null) {
                            targetSession.release();
                        }

                        result.sendSuccess(null);
                        return;
                    case "updateOrientation":
                        textureId = (Integer) call.getArgument("textureId");
                        txId = textureId != null ? Long.valueOf(textureId.longValue()) : null;

                        CameraSession targetSession2 = (CameraSession) sessions.get(txId);

                        // Par (aspectRatio, rotationDegrees), ou null sem sessão
                        Pair<Double, Integer> panoramAspectAndRot = null;

                        // When no session matches, both values stay null and the reply is
                        // {aspectRatio=null, rotationDegrees=null}.
                        if (targetSession2 != null) {
                            panoramAspectAndRot = targetSession2.updateOrientation();
                        }

                        Double aspectRatio = (panoramAspectAndRot != null) ?
                            panoramAspectAndRot.getFirst() : null;

                        Integer sensorRotation = (panoramAspectAndRot != null) ?
                            panoramAspectAndRot.getSecond() : null;

                        Pair<String, Double> aspectRatioEntry = new Pair<>("aspectRatio", aspectRatio);
                        Pair<String, Integer> sensorRotationEntry =
                            new Pair<>("rotationDegrees", sensorRotation);

                        // These are the same keys that StartResultHandler sends on a successful
                        // start.
                        Map<String, Object> result3 = MapsKt.mapOf(aspectRatioEntry, sensorRotationEntry);

                        result.sendSuccess(result3);

                        return;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as CameraAccessException are rethrown unchanged and
            // unwrapped; no reply is sent to the result on this path.
            throw sneakyThrow(thrown);
        }
        // Método nulo ou desconhecido
        result.sendNotImplemented();
    }

    // Relança exceções verificadas (ex.: CameraAccessException) sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // This always throws. The RuntimeException return type lets the caller write "throw
        // sneakyThrow(...)", so the compiler treats that branch as ending there.
        throw (T) thrown;
    }
}
