/*
 * Mutable state of one recording; stopRecording stops the muxer only when muxerStarted is set,
 * then releases each part.
 */
package encoder;

import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.view.Surface;

/** One recording's encoder, its input surface and the muxer that writes the file. */
public final class EncoderState {
    public MediaCodec codec;
    public Surface inputSurface;
    public MediaMuxer muxer;
    public int trackIndex;
    public boolean muxerStarted;
}
