/*
 * Records the rendered frames to an H.264 file on its own thread. It configures an encoder that
 * takes its frames from a surface, opens a muxer under the files directory's Media folder with an
 * optional location, and stores both in the recorder's encoderState. It then makes an EGL context
 * that shares objects with sharedContext current on the encoder's surface. Each pass of the loop
 * draws with the same GrayscaleRenderer, moves at most one encoded buffer into the muxer, and
 * swaps to hand the frame to the encoder. The loop runs while recorder.recording is true and the
 * thread is not interrupted.
 */
package app.recorder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import encoder.EncoderState;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class VideoEncoderTask implements Runnable {
    public final GlRenderer recorder;
    public final String fileName;
    public final Ref.IntRef width;
    public final Ref.IntRef height;
    public final Double latitude;
    public final Double longitude;
    public final EGLDisplay display;
    public final EGLContext sharedContext;

    public VideoEncoderTask(GlRenderer recorder, String fileName, Ref.IntRef width, Ref.IntRef height, Double latitude, Double longitude, EGLDisplay display, EGLContext sharedContext) {
        this.recorder = recorder;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
        this.latitude = latitude;
        this.longitude = longitude;
        this.display = display;
        this.sharedContext = sharedContext;
    }

    @Override
    public final void run() {
        EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
        EGLContext rendererContext = EGL14.EGL_NO_CONTEXT;
        boolean rendererValid = false;
        GlRenderer recorder = this.recorder;
        Context context = recorder.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // The size is read once here; later changes to the shared refs do not affect this
        // recording.
        int frameWidth = this.width.element;
        int frameHeight = this.height.element;
        String fileName = this.fileName;
        EncoderState encoderState = new EncoderState();
        // Stays -1 until the encoder reports its output format and a track is added.
        encoderState.trackIndex = -1;

        // A failure here is printed and ends setup and the recording. Without an input surface, run
        // returns without encoding, but recorder.encoderState is still set.
        try {
            Surface inputSurface = null;
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", frameWidth, frameHeight);
            Intrinsics.checkNotNullExpressionValue(format, "createVideoFormat(...)");
            // The encoder takes its frames from an input surface
            format.setInteger("color-format", 2130708361);
            // About 5 Mbit/s at 30 frames per second, with a key frame every second.
            format.setInteger("bitrate", 5000000);
            format.setInteger("frame-rate", 30);
            format.setInteger("i-frame-interval", 1);
            // The codec API requires createInputSurface to come after configure and before start,
            // and that order is kept below.
            MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
            encoderState.codec = codec;
            if (codec != null) {
                codec.configure(format, null, null, 1);
            }

            encoderState.inputSurface = codec != null ? codec.createInputSurface() : inputSurface;
            if (codec != null) {
                codec.start();
            }

            File filesDir = context.getFilesDir();
            File mediaDir = new File(filesDir, "Media");
            if (!mediaDir.exists()) {
                mediaDir.mkdirs();
            }

            String absolutePath = new File(mediaDir, fileName).getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
            MediaMuxer muxer = new MediaMuxer(absolutePath, 0);
            encoderState.muxer = muxer;
            // Location is written only when both coordinates are present, narrowed to float.
            if (this.latitude != null) {
                if (this.longitude != null) {
                    float lat = (float)this.latitude.doubleValue();
                    float lon = (float)this.longitude.doubleValue();
                    muxer.setLocation(lat, lon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recorder.recording = false;
        }

        recorder.encoderState = encoderState;
        Surface encoderSurface = (Surface)encoderState.inputSurface;
        if (encoderSurface != null) {
            // Asks for one EGL config matching the attribute list. If none matches, configs[0]
            // stays null and nothing is created or recorded.
            int[] configAttribs = new int[]{12324, 8, 12323, 8, 12322, 8, 12321, 8, 12352, 4, 12344};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            EGL14.eglChooseConfig(this.display, configAttribs, 0, configs, 0, 1, numConfigs, 0);
            EGLConfig eglConfig = configs[0];
            if (eglConfig != null) {
                int[] contextAttribs = new int[]{12440, 2, 12344};
                // Sharing with sharedContext lets this context use the program, buffers and
                // textures that GrayscaleRenderer created on the render thread.
                EGLContext eglContext = EGL14.eglCreateContext(this.display, eglConfig, this.sharedContext, contextAttribs, 0);
                int[] surfaceAttribs = new int[]{12344};
                EGLSurface eglSurface = EGL14.eglCreateWindowSurface(this.display, eglConfig, encoderSurface, surfaceAttribs, 0);
                // Drawing starts only if the surface and context exist and become current on this
                // thread. Otherwise the loop is skipped, but the cleanup below still runs.
                if (!Intrinsics.areEqual(eglSurface, EGL14.EGL_NO_SURFACE)) {
                    if (!Intrinsics.areEqual(eglContext, EGL14.EGL_NO_CONTEXT)) {
                        if (EGL14.eglMakeCurrent(this.display, eglSurface, eglSurface, eglContext)) {
                            rendererValid = true;
                        }
                    }
                }

                if (rendererValid) {
                    // Nothing here sleeps, so the frame rate depends on how fast drawFrame and
                    // eglSwapBuffers return.
                    while (recorder.recording && !Thread.currentThread().isInterrupted()) {
                        recorder.renderer.drawFrame();
                        // encoderState is read again on each pass; if it, its codec or its muxer
                        // is null, draining is skipped while drawing goes on.
                        EncoderState encoder = recorder.encoderState;
                        if (encoder != null) {
                            MediaCodec encoderCodec = (MediaCodec)encoder.codec;
                            if (encoderCodec != null) {
                                MediaMuxer encoderMuxer = (MediaMuxer)encoder.muxer;
                                if (encoderMuxer != null) {
                                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                    try {
                                        // A zero timeout polls without blocking, so at most one
                                        // output buffer is handled per frame and any backlog
                                        // drains over later frames.
                                        int outputBufferIndex = encoderCodec.dequeueOutputBuffer(bufferInfo, 0L);
                                        if (outputBufferIndex != -1) {
                                            // -2 hands the codec's output format to the muxer: the
                                            // returned track index is kept and the muxer is
                                            // started, after which samples can be written.
                                            if (outputBufferIndex == -2) {
                                                MediaFormat outputFormat = encoderCodec.getOutputFormat();
                                                Intrinsics.checkNotNullExpressionValue(outputFormat, "getOutputFormat(...)");
                                                encoder.trackIndex = encoderMuxer.addTrack(outputFormat);
                                                encoderMuxer.start();
                                                encoder.muxerStarted = true;
                                            } else if (outputBufferIndex >= 0) {
                                                ByteBuffer outputBuffer = encoderCodec.getOutputBuffer(outputBufferIndex);
                                                // Codec config data is not written as a sample
                                                if ((bufferInfo.flags & 2) != 0) {
                                                    bufferInfo.size = 0;
                                                }

                                                // Samples produced before the muxer starts are
                                                // dropped but still released, so the codec gets its
                                                // output buffers back.
                                                if (bufferInfo.size != 0) {
                                                    if (encoder.muxerStarted) {
                                                        // position and limit restrict the write to the valid
                                                        // bytes; for example, offset 0 and size 4096 write
                                                        // bytes 0 to 4095.
                                                        if (outputBuffer != null) {
                                                            ((Buffer)outputBuffer).position(bufferInfo.offset);
                                                            ((Buffer)outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                                                            encoderMuxer.writeSampleData(encoder.trackIndex, outputBuffer, bufferInfo);
                                                        }

                                                    }
                                                }

                                                // Every dequeued buffer is returned; false means it
                                                // is not rendered to any surface.
                                                encoderCodec.releaseOutputBuffer(outputBufferIndex, false);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // An error while draining is printed, and the loop goes on
                                        // with the next frame.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Swapping submits the drawn frame to the encoder's input surface.
                        EGL14.eglSwapBuffers(this.display, eglSurface);
                    }
                }

                // The context and window surface are this thread's own and are released here. The
                // codec, muxer and input surface are released by GlRenderer.stopRecording.
                EGL14.eglMakeCurrent(this.display, noSurface, noSurface, rendererContext);
                if (!Intrinsics.areEqual(eglSurface, EGL14.EGL_NO_SURFACE)) {
                    EGL14.eglDestroySurface(this.display, eglSurface);
                }
                if (!Intrinsics.areEqual(eglContext, EGL14.EGL_NO_CONTEXT)) {
                    EGL14.eglDestroyContext(this.display, eglContext);
                }
            }
        }
    }
}
