package app.recorder

import A1.e_2
import M2.g_2
import Y.S_2
import android.content.Context
import e3.a_2
import e3.b_2
import i3.n_2
import io.flutter.embedding.engine.renderer.j_2
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TexturePlugin : b_2, n_2 {

    private lateinit var channel: e_2
    private lateinit var textureRegistry: j_2
    private lateinit var context: Context
    /**
     * Keyed by producer id; entries live until dispose or detach.
     */
    private val surfaces = LinkedHashMap<Long, SurfaceEntry>()

    private fun findRenderer(call: S_2): GlRenderer? {
        // textureId may arrive as any Number; an unknown id yields null, so per-texture commands
        // then do nothing but still reply.
        val id = (call.c0("textureId") as Number).toInt().toLong()
        return surfaces[id]?.renderer
    }

    override fun onAttachedToEngine(binding: a_2) {
        context = binding.a
        textureRegistry = binding.d
        channel = e_2(binding.c, "render_view", 26)
        channel.S(this)
    }

    override fun onDetachedFromEngine(binding: a_2) {
        // Each renderer is released before its producer, then all entries are dropped.
        for (e in surfaces.values) { e.renderer.release(); e.producer.release() }
        surfaces.clear()
        channel.S(null)
    }

    override fun t(call: S_2, result: g_2) {
        when (call.m) {
            "create" -> {
                val width  = (call.c0("viewportWidth")  as Number).toInt()
                val height = (call.c0("viewportHeight") as Number).toInt()

                val producer = textureRegistry.d(1)
                producer.setSize(width, height)

                val renderer = GlRenderer(context)
                val surface  = producer.getSurface()!!

                // The render thread is started at most once per renderer, guarded by started.
                if (!renderer.started.get()) {
                    renderer.surface  = surface
                    renderer.started.set(true)
                    renderer.renderThread = Thread(
                        RenderLoopTask(renderer, surface, width, height),
                        "GLRendererThread",
                    )
                    renderer.renderThread.start()
                }

                // The producer id is returned to the caller and is the textureId expected by every
                // later call.
                surfaces[producer.id()] = SurfaceEntry(producer, renderer)
                result.c(producer.id())
            }

            "updateSize" -> {
                val width  = (call.c0("viewportWidth")  as Number).toInt()
                val height = (call.c0("viewportHeight") as Number).toInt()
                findRenderer(call)?.renderer?.let {
                    it.viewWidth  = width
                    it.viewHeight = height
                    // Four bytes per pixel: 640x480 gives a 1,228,800-byte buffer.
                    it.pixelBuffer = ByteBuffer.allocateDirect(it.viewWidth * it.viewHeight * 4)
                }
                result.c(null)
            }

            "startRecording" -> {
                val args     = call.n as Map<*, *>
                val fileName = args["fileName"] as String
                // Latitude and longitude are optional and may be null.
                val latitude = args["latitude"]  as Double?
                val longitude = args["longitude"] as Double?

                findRenderer(call)?.let { r ->
                    val recordWidth  = Ref.IntRef()
                    // Snapshot of the current view size; with the rounding below, 641x481 records
                    // as 640x480.
                    recordWidth.element  = r.renderer.viewWidth
                    val recordHeight = Ref.IntRef()
                    recordHeight.element = r.renderer.viewHeight
                    // The encoder needs even dimensions
                    if (recordWidth.element  % 2 != 0) recordWidth.element--
                    if (recordHeight.element % 2 != 0) recordHeight.element--

                    r.recording  = true
                    // The encoder thread reuses the renderer's EGL display and context.
                    r.recordThread = Thread(
                        VideoEncoderTask(
                            r,
                            fileName,
                            recordWidth,
                            recordHeight,
                            latitude,
                            longitude,
                            r.eglDisplay,
                            r.eglContext,
                        ),
                        "GLRecorderThread",
                    )
                    r.recordThread.start()
                }
                result.c(null)
            }

            "stopRecording" -> {
                findRenderer(call)?.stopRecording()
                result.c(null)
            }

            "setTexture" -> {
                val args       = call.n as Map<*, *>
                val frame      = args["frame"] as ByteArray
                // Width and height must arrive as Int exactly, unlike textureId which accepts any
                // Number.
                val w          = args["width"]  as Int
                val h          = args["height"] as Int
                val minBrightness = args["minBrightness"] as Double
                val maxBrightness = args["maxBrightness"] as Double
                findRenderer(call)?.renderer?.let { g ->
                    synchronized(g.taskQueues[0]) { g.taskQueues[0].offer(FrameUpload(g, frame, w, h)) }
                    g.grayMin = minBrightness.toFloat()
                    g.grayMax = maxBrightness.toFloat()
                }
                result.c(null)
            }

            "setGradient" -> {
                val gradient = (call.n as Map<*, *>)["gradient"] as ByteArray
                findRenderer(call)?.setGradient(gradient)
                result.c(null)
            }

            "setIsFlipHorizontal" -> {
                // A missing flag means false.
                val flip = call.c0("isFlipHorizontal") as Boolean? ?: false
                findRenderer(call)?.setIsFlipHorizontal(flip)
                result.c(null)
            }

            "setIsFlipVertical" -> {
                val flip = call.c0("isFlipVertical") as Boolean? ?: false
                findRenderer(call)?.setIsFlipVertical(flip)
                result.c(null)
            }

            "setAngle" -> {
                // A missing angle means 0.0.
                val angle = call.c0("angle") as Double? ?: 0.0
                findRenderer(call)?.setAngle(angle)
                result.c(null)
            }

            "setScale" -> {
                val scale = call.c0("scale") as Double? ?: 0.0
                findRenderer(call)?.setScale(scale)
                result.c(null)
            }

            "setBrightness" -> {
                val brightness = call.c0("brightness") as Double? ?: 0.0
                findRenderer(call)?.setBrightness(brightness)
                result.c(null)
            }

            "setContrast" -> {
                // A missing contrast means 1.0.
                val contrast = call.c0("contrast") as Double? ?: 1.0
                findRenderer(call)?.setContrast(contrast)
                result.c(null)
            }

            "dispose" -> {
                // An unknown id is a no-op that still replies success.
                val id       = (call.c0("textureId") as Number).toInt().toLong()
                val existing = surfaces[id]
                existing?.renderer?.release()
                existing?.producer?.release()
                surfaces.remove(id)
                result.c(null)
            }

            "getFrame" -> {
                val renderer = findRenderer(call)
                // No reply is sent here; GetFrameLambda answers once the frame is read.
                CoroutineScope(Dispatchers.Main).launch(
                    block = GetFrameLambda(
                        result,
                        renderer,
                    )
                )
            }

            else -> result.b()
        }
    }
}
