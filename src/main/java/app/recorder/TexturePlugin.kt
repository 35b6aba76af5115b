/*
 * Serves a "render_view" channel that drives one GL renderer per Flutter texture. "create" makes a
 * surface producer, starts a render thread drawing into its surface, and stores both under the
 * producer id, which becomes the texture id. Later calls find the renderer through the "textureId"
 * argument and pass it settings, frame uploads and recording requests. A call naming an unknown id
 * changes nothing but still replies success, and "getFrame" then replies null. onAttachedToEngine
 * must run before any call, because channel, textureRegistry and context are lateinit.
 */
package app.recorder

import android.content.Context
import calls.MethodInvocation
import channels.PluginChannel
import engine.EngineBinding
import engine.EnginePlugin
import io.flutter.embedding.engine.renderer.TextureRegistry
import messaging.CallHandler
import results.CallResult
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TexturePlugin : EnginePlugin, CallHandler {

    private lateinit var channel: PluginChannel
    private lateinit var textureRegistry: TextureRegistry
    private lateinit var context: Context
    /**
     * Keyed by the id that "create" returns to the caller. Every later call reads that key back
     * from "textureId".
     */
    private val surfaces = LinkedHashMap<Long, SurfaceEntry>()

    private fun findRenderer(call: MethodInvocation): GlRenderer? {
        // Any numeric argument is accepted here. It is narrowed to Int and then widened so it can
        // match the Long keys.
        val id = (call.getArgument("textureId") as Number).toInt().toLong()
        return surfaces[id]?.renderer
    }

    override fun onAttachedToEngine(binding: EngineBinding) {
        context = binding.appContext
        textureRegistry = binding.textureRegistry
        channel = PluginChannel(binding.messenger, "render_view", 26)
        channel.setCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: EngineBinding) {
        // For every entry the renderer is released before its producer. The map is then cleared so
        // that no later call can reach a released renderer.
        for (e in surfaces.values) { e.renderer.release(); e.producer.release() }
        surfaces.clear()
        channel.setCallHandler(null)
    }

    override fun onCall(call: MethodInvocation, result: CallResult) {
        when (call.methodName) {
            "create" -> {
                val width  = (call.getArgument("viewportWidth")  as Number).toInt()
                val height = (call.getArgument("viewportHeight") as Number).toInt()

                val producer = textureRegistry.createSurfaceProducer()
                // The same width and height are passed to the render loop below, so the producer
                // and the loop start out at one size.
                producer.setSize(width, height)

                val renderer = GlRenderer(context)
                val surface  = producer.getSurface()!!

                // The surface and the started flag are set before the thread starts, so the loop
                // sees both. The flag stops a second render thread from being started for this
                // renderer.
                if (!renderer.started.get()) {
                    renderer.surface  = surface
                    renderer.started.set(true)
                    renderer.renderThread = Thread(
                        RenderLoopTask(renderer, surface, width, height),
                        "GLRendererThread",
                    )
                    renderer.renderThread.start()
                }

                // The entry is stored only after the render thread is running. The same id is sent
                // back as the reply.
                surfaces[producer.id()] = SurfaceEntry(producer, renderer)
                result.sendSuccess(producer.id())
            }

            "updateSize" -> {
                val width  = (call.getArgument("viewportWidth")  as Number).toInt()
                val height = (call.getArgument("viewportHeight") as Number).toInt()
                // The pixel buffer is reallocated as a direct buffer of width*height*4 bytes, so
                // 640x480 needs 1,228,800 bytes. ReadFrameLambda copies frames out of this buffer.
                findRenderer(call)?.renderer?.let {
                    it.viewWidth  = width
                    it.viewHeight = height
                    it.pixelBuffer = ByteBuffer.allocateDirect(it.viewWidth * it.viewHeight * 4)
                }
                result.sendSuccess(null)
            }

            "startRecording" -> {
                val args     = call.arguments as Map<*, *>
                val fileName = args["fileName"] as String
                val latitude = args["latitude"]  as Double?
                val longitude = args["longitude"] as Double?

                findRenderer(call)?.let { r ->
                    val recordWidth  = Ref.IntRef()
                    // The viewport size is boxed in IntRef holders before being handed to the
                    // encoder task. An odd side loses one pixel, so 721x405 is recorded as
                    // 720x404.
                    recordWidth.element  = r.renderer.viewWidth
                    val recordHeight = Ref.IntRef()
                    recordHeight.element = r.renderer.viewHeight
                    // The encoder needs even dimensions
                    if (recordWidth.element  % 2 != 0) recordWidth.element--
                    if (recordHeight.element % 2 != 0) recordHeight.element--

                    r.recording  = true
                    // recording is set to true before the encoder thread starts. That thread is
                    // given the renderer's EGL display and context.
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
                result.sendSuccess(null)
            }

            "stopRecording" -> {
                findRenderer(call)?.stopRecording()
                result.sendSuccess(null)
            }

            "setTexture" -> {
                val args       = call.arguments as Map<*, *>
                val frame      = args["frame"] as ByteArray
                // width and height must arrive as Int, and both brightness bounds as Double.
                // Otherwise a cast throws before any reply is sent.
                val w          = args["width"]  as Int
                val h          = args["height"] as Int
                val minBrightness = args["minBrightness"] as Double
                val maxBrightness = args["maxBrightness"] as Double
                findRenderer(call)?.renderer?.let { g ->
                    synchronized(g.taskQueues[0]) { g.taskQueues[0].offer(FrameUpload(g, frame, w, h)) }
                    g.grayMin = minBrightness.toFloat()
                    g.grayMax = maxBrightness.toFloat()
                }
                result.sendSuccess(null)
            }

            "setGradient" -> {
                val gradient = (call.arguments as Map<*, *>)["gradient"] as ByteArray
                findRenderer(call)?.setGradient(gradient)
                result.sendSuccess(null)
            }

            "setIsFlipHorizontal" -> {
                // A missing or null flag is treated as false.
                val flip = call.getArgument("isFlipHorizontal") as Boolean? ?: false
                findRenderer(call)?.setIsFlipHorizontal(flip)
                result.sendSuccess(null)
            }

            "setIsFlipVertical" -> {
                val flip = call.getArgument("isFlipVertical") as Boolean? ?: false
                findRenderer(call)?.setIsFlipVertical(flip)
                result.sendSuccess(null)
            }

            "setAngle" -> {
                // A missing angle defaults to 0.0, as do scale and brightness. Contrast defaults
                // to 1.0.
                val angle = call.getArgument("angle") as Double? ?: 0.0
                findRenderer(call)?.setAngle(angle)
                result.sendSuccess(null)
            }

            "setScale" -> {
                val scale = call.getArgument("scale") as Double? ?: 0.0
                findRenderer(call)?.setScale(scale)
                result.sendSuccess(null)
            }

            "setBrightness" -> {
                val brightness = call.getArgument("brightness") as Double? ?: 0.0
                findRenderer(call)?.setBrightness(brightness)
                result.sendSuccess(null)
            }

            "setContrast" -> {
                val contrast = call.getArgument("contrast") as Double? ?: 1.0
                findRenderer(call)?.setContrast(contrast)
                result.sendSuccess(null)
            }

            "dispose" -> {
                // The renderer and the producer are released before the entry is removed. An
                // unknown id releases nothing and still replies success.
                val id       = (call.getArgument("textureId") as Number).toInt().toLong()
                val existing = surfaces[id]
                existing?.renderer?.release()
                existing?.producer?.release()
                surfaces.remove(id)
                result.sendSuccess(null)
            }

            "getFrame" -> {
                val renderer = findRenderer(call)
                // onCall returns before the frame is ready. The reply is sent later from a
                // main-dispatcher coroutine, after the render thread has captured the frame.
                CoroutineScope(Dispatchers.Main).launch(
                    block = GetFrameLambda(
                        result,
                        renderer,
                    )
                )
            }

            else -> result.sendNotImplemented()
        }
    }
}
