/*
 * Example: " Image/JPEG " becomes "image/jpeg"; Locale.ROOT keeps the lower-casing independent of
 * the device locale.
 */
package media;

import java.util.Locale;

/** Text helpers for metadata. */
public final class TextUtil {
  private TextUtil() {}

  /** A MIME type trimmed and lower-cased. */
  public static String normalize(String mimeType) {
    return mimeType.trim().toLowerCase(Locale.ROOT);
  }
}
