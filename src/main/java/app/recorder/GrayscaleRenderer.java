/*
 * Draws a single-channel frame texture as a colored image on a quad that fills the screen. The
 * vertex shader rotates, mirrors and zooms the quad's texture coordinates. The fragment shader
 * stretches the red channel into a gray range, looks it up in a gradient texture, and applies
 * brightness and contrast. setupSurface must run first on a thread with a current GL context: it
 * links the program, uploads the quad into GPU buffers and queues a TextureLoadTask for imageData.
 * Each drawFrame then runs the queued tasks, sends the current field values as uniforms, draws,
 * and on request copies the pixels into pixelBuffer.
 */
package app.recorder;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.jvm.internal.Intrinsics;
import tasks.GlTask;

public final class GrayscaleRenderer {
    /**
     * Checked at the end of each drawFrame; while it is true, every drawn frame is read back into
     * pixelBuffer and captured is set. Nothing in this class clears either flag.
     */
    public volatile boolean captureRequested;
    public volatile boolean captured;

    /**
     * Bytes handed to TextureLoadTask by setupSurface. When they are null or empty at that point
     * no upload is queued, although both texture names are still generated.
     */
    public byte[] imageData;
    /**
     * The texture coordinate is shifted so the center (0.5, 0.5) sits at the origin, multiplied by
     * the rotation matrix and then by the scale/flip matrix, and shifted back. GLSL fills a mat2
     * by columns, so the rotation maps (x, y) to (cos·x + sin·y, −sin·x + cos·y). At the default
     * 270° that is about (−y, x), and the default flips and scale make the second matrix the
     * identity, so corner (1, 1) samples about (0, 1). A scale of 2 halves the offsets from the
     * center and shows the middle half of the frame.
     */
    public final String vertexShaderSource =
            "attribute vec4 vPosition;\n" +
                    "attribute vec2 vTexCoord;\n" +
                    "varying vec2 texCoord;\n" +
                    "uniform float u_angle;\n" +
                    "uniform float u_scale;\n" +
                    "uniform float u_flipHorizontal;\n" +
                    "uniform float u_flipVertical;\n" +
                    "void main() {\n" +
                    "    gl_Position = vPosition;\n" +
                    "    vec2 center = vec2(0.5, 0.5);\n" +
                    "    // Rotation\n" +
                    "    mat2 rotationMatrix = mat2(\n" +
                    "        cos(u_angle), -sin(u_angle),\n" +
                    "        sin(u_angle), cos(u_angle)\n" +
                    "    );\n" +
                    "    // Scaling and mirroring\n" +
                    "    mat2 scalingMatrix = mat2(\n" +
                    "        1.0/u_scale * u_flipVertical, 0,\n" +
                    "        0, 1.0/u_scale * -u_flipHorizontal\n" +
                    "    );\n" +
                    "    // флип происходит относительно осей в портретном положении устройства, \n" +
                    "    // поэтому flipVertical и flipHorizontal поменены местами, \n" +
                    "    // ибо в портретном положении картинка повернута на 270 град. \n" +
                    "    // Кроме того, flipHorizontal отрицательный, \n" +
                    "    // потому что на камере картинка отражена по горизонтали\n" +
                    "    vec2 translatedCoord = vTexCoord - center; // Смещаем координаты так, чтобы центр трансформации был в (0,0)\n" +
                    "    vec2 rotatedCoord = rotationMatrix * translatedCoord; // Применяем матрицу вращения\n" +
                    "    vec2 scaledCoord = scalingMatrix * rotatedCoord; // Применяем матрицу масштабирования и отражения\n" +
                    "    texCoord = scaledCoord + center; // Возвращаем координаты обратно\n" +
                    "}";
    /**
     * Only the red channel of the frame is read. With grayMin 0.2 and grayMax 0.6, a sample of 0.4
     * becomes (0.4 − 0.2) / 0.4 = 0.5 and picks the gradient color at x = 0.5. Samples outside the
     * range clamp to the gradient's ends, and the 1e-5 floor stops equal min and max from dividing
     * by zero. Brightness is added next, then contrast scales around 0.5, so a channel of 0.7 with
     * contrast 2 becomes 0.9. Alpha comes from the gradient unchanged.
     */
    public final String fragmentShaderSource =
            "precision mediump float;\n" +
                    "varying vec2 texCoord;\n" +
                    "uniform sampler2D textureFrame;\n" +
                    "uniform sampler2D textureGradient;\n" +
                    "uniform float u_brightness;\n" +
                    "uniform float u_contrast;\n" +
                    "uniform float u_grayMin;\n" +
                    "uniform float u_grayMax;\n" +
                    "void main() {\n" +
                    "    // Читаем значение из текстуры кадра\n" +
                    "    float gray = texture2D(textureFrame, texCoord).r;\n" +
                    "    \n" +
                    "    // Нормализация диапазона яркости\n" +
                    "    gray = (gray - u_grayMin) / max(u_grayMax - u_grayMin, 1e-5);\n" +
                    "    gray = clamp(gray, 0.0, 1.0);\n" +
                    "    \n" +
                    "    vec4 color4v = texture2D(textureGradient, vec2(gray, 0.0));\n" +
                    "    \n" +
                    "    // Применяем яркость\n" +
                    "    vec3 color = color4v.rgb + vec3(u_brightness);\n" +
                    "\n" +
                    "    // Применяем контраст\n" +
                    "    color = (color - 0.5) * u_contrast + 0.5;\n" +
                    "\n" +
                    "    // Ограничиваем значения цвета в диапазоне [0, 1]\n" +
                    "    color = clamp(color, 0.0, 1.0);\n" +
                    "\n" +
                    "    gl_FragColor = vec4(color, color4v.a);\n" +
                    "}";
    /**
     * Uniform values sent on every drawFrame. angle is in radians, and scale divides the offsets
     * from the center, so values above 1 zoom in. The default flips cancel the minus sign on
     * flipHorizontal in the shader.
     */
    public float angle = (float)Math.toRadians(270.0);
    public float flipHorizontal = -1.0f;
    public float flipVertical = 1.0f;
    public float brightness;
    public float contrast = 1.0f;
    public float scale = 1.0f;
    /**
     * With the default range of 0 to 1, the normalization leaves the sample unchanged.
     */
    public float grayMin;
    public float grayMax = 1.0f;
    /**
     * The program name and the attribute and uniform locations are filled in by setupSurface and
     * read by drawFrame; until then they are 0.
     */
    public int program;
    public int positionLocation;
    public int texCoordLocation;
    public int frameTextureLocation;
    public int gradientTextureLocation;
    public int angleLocation;
    public int flipHorizontalLocation;
    public int flipVerticalLocation;
    public int brightnessLocation;
    public int contrastLocation;
    public int scaleLocation;
    public int grayMinLocation;
    public int grayMaxLocation;
    /**
     * Set by setupSurface. drawFrame reads back exactly this many pixels into pixelBuffer, which
     * setupSurface sized to match.
     */
    public volatile int viewWidth;
    public volatile int viewHeight;
    /**
     * Four vertices of five floats each: three for position, then two for texture coordinate. That
     * gives the 20-byte stride and the 12-byte texture-coordinate offset declared in drawFrame.
     * The corners span all of clip space, with UV from 0 to 1.
     */
    public final float[] vertices = new float[]{
            // позиция     UV текстурные координаты
            -1f, 1f, 0f,  0f, 1f,
            -1f, -1f, 0f,  0f, 0f,
            1f, -1f, 0f,  1f, 0f,
            1f, 1f, 0f,  1f, 1f
    };
    public final FloatBuffer vertexBuffer;
    /**
     * Two triangles, 0-1-2 and 0-2-3, which together fill the quad; drawFrame draws all six
     * indices.
     */
    public final short[] indices = new short[]{
            0, 1, 2,
            0, 2, 3
    };
    public final ShortBuffer indexBuffer;
    /**
     * Slot 0 holds the vertex buffer and slot 1 the index buffer; setupSurface fills both.
     */
    public final int[] vertexBufferIds = new int[2];
    /**
     * Slot 0 is sampled as the frame texture on unit 0 and slot 1 as the gradient on unit 1;
     * setupSurface generates both names.
     */
    public final int[] textureIds = new int[2];
    /**
     * Tasks offered from other threads and run on the GL thread at the start of drawFrame, queue 0
     * before queue 1. setupSurface puts its texture load on queue 1.
     */
    public final ConcurrentLinkedQueue[] taskQueues = new ConcurrentLinkedQueue[2];
    /**
     * Direct buffer that glReadPixels fills. It starts with zero capacity until setupSurface
     * replaces it with width × height × 4 bytes, for example 8,294,400 bytes for 1080 × 1920.
     */
    public ByteBuffer pixelBuffer;

    public GrayscaleRenderer() {
        int i = 0;
        for(int length = this.taskQueues.length; i < length; ++i) {
            this.taskQueues[i] = new ConcurrentLinkedQueue();
        }

        // Zero-size placeholder, so pixelBuffer is never null before setupSurface runs.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(0);
        Intrinsics.checkNotNullExpressionValue(byteBuffer, "allocateDirect(...)");
        this.pixelBuffer = byteBuffer;
        // GL reads these as raw native memory, so the buffer is direct and in native byte order:
        // 20 floats × 4 = 80 bytes.
        byteBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(this.vertices);
        ((Buffer) floatBuffer).position(0);
        this.vertexBuffer = floatBuffer;
        // Six shorts × 2 = 12 bytes, rewound below for the same reason.
        byteBuffer = ByteBuffer.allocateDirect(this.indices.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put(this.indices);
        ((Buffer) shortBuffer).position(0);
        this.indexBuffer = shortBuffer;
    }

    /**
     * Creates and compiles a shader of the given type. If the compile status comes back 0, it
     * reads the info log, deletes the shader and throws with that log. A GL context must be
     * current on the calling thread.
     */
    public static int compileShader(String code, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, 35713, compileStatus, 0);
        if (compileStatus[0] == 0) {
            String infoLog = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException(String.format("Could not compile shader: %s", infoLog));
        } else {
            return shader;
        }
    }

    /**
     * Binds textureId on the active unit and replaces its level-0 image with width × height pixels
     * from data, using format as both the internal and the source format. It then sets four
     * texture parameters. The texture stays bound afterwards.
     */
    public static void uploadTexture(int width, int height, int format, int textureId, byte[] data) {
        GLES20.glBindTexture(3553, textureId);
        GLES20.glTexImage2D(3553, 0, format, width, height, 0, format, 5121, ByteBuffer.wrap(data));
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glTexParameteri(3553, 10240, 9729);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
    }

    public final void drawFrame() {
        // Run the GL tasks queued from other threads before drawing
        for(int i = 0; i < this.taskQueues.length; ++i) {
            // Tasks run in the order they were offered. A task that throws ends drawFrame before
            // anything is drawn.
            synchronized(this.taskQueues[i]) {
                while(!this.taskQueues[i].isEmpty()) {
                    GlTask task = (GlTask)this.taskQueues[i].poll();
                    if (task != null) {
                        task.run();
                    }
                }
            }
        }

        GLES20.glClear(16384);
        GLES20.glUseProgram(this.program);
        // Every uniform is re-sent each frame, so a changed field value shows up in a later frame
        // without any other call.
        GLES20.glUniform1f(this.angleLocation, this.angle);
        GLES20.glUniform1f(this.flipHorizontalLocation, this.flipHorizontal);
        GLES20.glUniform1f(this.flipVerticalLocation, this.flipVertical);
        GLES20.glUniform1f(this.brightnessLocation, this.brightness);
        GLES20.glUniform1f(this.contrastLocation, this.contrast);
        GLES20.glUniform1f(this.scaleLocation, this.scale);
        GLES20.glUniform1f(this.grayMinLocation, this.grayMin);
        GLES20.glUniform1f(this.grayMaxLocation, this.grayMax);
        // A sampler uniform takes a texture-unit index, so the frame texture goes on unit 0 and
        // the gradient on unit 1, matching the shader's two samplers.
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.textureIds[0]);
        GLES20.glUniform1i(this.frameTextureLocation, 0);
        GLES20.glActiveTexture(33985);
        GLES20.glBindTexture(3553, this.textureIds[1]);
        GLES20.glUniform1i(this.gradientTextureLocation, 1);
        GLES20.glBindBuffer(34962, this.vertexBufferIds[0]);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        // Stride 20 and offsets 0 and 12 follow the five-float vertex layout: three position
        // floats, then two texture-coordinate floats.
        GLES20.glVertexAttribPointer(this.positionLocation, 3, 5126, false, 20, 0);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 20, 12);
        GLES20.glBindBuffer(34963, this.vertexBufferIds[1]);
        // Draws the six indices from the bound index buffer; offset 0 refers to that GPU buffer,
        // not to indexBuffer in client memory.
        GLES20.glDrawElements(4, this.indices.length, 5123, 0);
        // Attributes and bindings are reset, so the next frame, or another thread drawing with a
        // shared context, starts with nothing bound.
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glBindBuffer(34962, 0);
        GLES20.glBindBuffer(34963, 0);
        GLES20.glBindTexture(3553, 0);
        // Copy the rendered frame into pixelBuffer when a capture was requested
        if (this.captureRequested) {
            // Reads the whole view, four bytes per pixel, into pixelBuffer. Callers swap buffers
            // only after drawFrame returns, so this reads the frame just drawn.
            GLES20.glReadPixels(0, 0, this.viewWidth, this.viewHeight, 6408, 5121, this.pixelBuffer);
            this.captured = true;
        }

    }

    /**
     * Must run on the thread that holds the current GL context, and before the first drawFrame,
     * because drawFrame uses the program, locations and buffer names set here.
     */
    public final void setupSurface(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.pixelBuffer = ByteBuffer.allocateDirect(this.viewWidth * this.viewHeight * 4);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        int vertexShader = compileShader(this.vertexShaderSource, 35633);
        int fragmentShader = compileShader(this.fragmentShaderSource, 35632);
        this.program = GLES20.glCreateProgram();
        GLES20.glAttachShader(this.program, vertexShader);
        GLES20.glAttachShader(this.program, fragmentShader);
        // Attribute indices bound before linking take effect at link time, which fixes vPosition
        // at 0 and vTexCoord at 1.
        GLES20.glBindAttribLocation(this.program, 0, "vPosition");
        GLES20.glBindAttribLocation(this.program, 1, "vTexCoord");
        GLES20.glLinkProgram(this.program);
        this.positionLocation = GLES20.glGetAttribLocation(this.program, "vPosition");
        this.texCoordLocation = GLES20.glGetAttribLocation(this.program, "vTexCoord");
        this.frameTextureLocation = GLES20.glGetUniformLocation(this.program, "textureFrame");
        this.gradientTextureLocation = GLES20.glGetUniformLocation(this.program, "textureGradient");
        this.angleLocation = GLES20.glGetUniformLocation(this.program, "u_angle");
        this.flipHorizontalLocation = GLES20.glGetUniformLocation(this.program, "u_flipHorizontal");
        this.flipVerticalLocation = GLES20.glGetUniformLocation(this.program, "u_flipVertical");
        this.brightnessLocation = GLES20.glGetUniformLocation(this.program, "u_brightness");
        this.contrastLocation = GLES20.glGetUniformLocation(this.program, "u_contrast");
        this.scaleLocation = GLES20.glGetUniformLocation(this.program, "u_scale");
        this.grayMinLocation = GLES20.glGetUniformLocation(this.program, "u_grayMin");
        this.grayMaxLocation = GLES20.glGetUniformLocation(this.program, "u_grayMax");
        // A location of -1 means the name is not an active variable of the linked program. A
        // missing one throws before any buffer or texture is created.
        if (this.positionLocation == -1) {
            throw new RuntimeException("Could not get attrib location for vPosition");
        } else if (this.texCoordLocation == -1) {
            throw new RuntimeException("Could not get attrib location for vTexCoord");
        } else if (this.frameTextureLocation == -1) {
            throw new RuntimeException("Could not get uniform location for textureFrame");
        } else if (this.gradientTextureLocation == -1) {
            throw new RuntimeException("Could not get uniform location for textureGradient");
        } else if (this.angleLocation == -1) {
            throw new RuntimeException("Could not get uniform location for u_angle");
        } else if (this.flipHorizontalLocation == -1) {
            throw new RuntimeException("Could not get uniform location for u_flipHorizontal");
        } else if (this.flipVerticalLocation == -1) {
            throw new RuntimeException("Could not get uniform location for u_flipVertical");
        } else if (this.brightnessLocation == -1) {
            throw new RuntimeException("Could not get uniform location for u_brightness");
        } else if (this.contrastLocation == -1) {
            throw new RuntimeException("Could not get uniform location for u_contrast");
        } else if (this.grayMinLocation == -1) {
            throw new RuntimeException("Could not get uniform location for u_grayMin");
        } else if (this.grayMaxLocation == -1) {
            throw new RuntimeException("Could not get uniform location for u_grayMax");
        } else {
            int[] bufferIds = this.vertexBufferIds;
            GLES20.glGenBuffers(2, bufferIds, 0);
            GLES20.glBindBuffer(34962, bufferIds[0]);
            Buffer buffer = this.vertexBuffer;
            // capacity counts elements, not bytes, so the sizes are 20 × 4 = 80 bytes of vertices
            // and 6 × 2 = 12 bytes of indices, copied into GPU memory here.
            GLES20.glBufferData(34962, buffer.capacity() * 4, buffer, 35044);
            GLES20.glBindBuffer(34963, bufferIds[1]);
            buffer = this.indexBuffer;
            GLES20.glBufferData(34963, buffer.capacity() * 2, buffer, 35044);
            // Unbinds both, so the buffers are bound only while drawFrame draws.
            GLES20.glBindBuffer(34962, 0);
            GLES20.glBindBuffer(34963, 0);
            // Two texture names are generated whether or not imageData is set.
            GLES20.glGenTextures(2, this.textureIds, 0);
            byte[] data = this.imageData;
            // Null or empty imageData ends setup here, so no texture load is queued.
            if (data == null) {
                return;
            }

            if (data.length == 0) {
                return;
            }

            Intrinsics.checkNotNull(data);
            this.imageData = data;
            // The texture upload runs on the GL thread at the next frame
            TextureLoadTask loadTask = new TextureLoadTask(this, data);
            // Queue 1 is drained during the next drawFrame, before that frame is drawn.
            synchronized(this.taskQueues[1]) {
                this.taskQueues[1].offer(loadTask);
            }

        }
    }
}
