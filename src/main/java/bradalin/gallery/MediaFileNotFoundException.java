/*
 * An IOException subclass, so callers catching IOException from saveFile also catch it.
 */
package bradalin.gallery;

import java.io.IOException;

/** The file that saveFile was asked to copy does not exist. */
public final class MediaFileNotFoundException extends IOException {
    public MediaFileNotFoundException(String message) {
        super(message);
    }
}
