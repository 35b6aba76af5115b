/*
 * Holds one embedded picture from media metadata. parse reads it from a ByteReader as a fixed run
 * of ints and length-prefixed text and bytes. writeTo hands only the image bytes and picture type
 * on to a MetadataBuilder. equals and hashCode cover every field and compare the image bytes by
 * content.
 */
package metadata.picture;

import media.MetadataBuilder;
import media.MetadataEntry;
import media.TextUtil;

import util.ByteReader;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A picture metadata entry.
 */
public final class PictureFrame implements MetadataEntry {
  public final String mimeType;
  public final String description;
  public final int pictureType;
  public final int width;
  public final int height;
  public final int colorDepth;
  public final int colorCount;
  public final byte[] pictureData;

  public PictureFrame(
      int pictureType,
      String mimeType,
      String description,
      int width,
      int height,
      int colorDepth,
      int colorCount,
      byte[] pictureData) {
    this.pictureType = pictureType;
    this.mimeType = mimeType;
    this.description = description;
    this.width = width;
    this.height = height;
    this.colorDepth = colorDepth;
    this.colorCount = colorCount;
    this.pictureData = pictureData;
  }

  /**
   * Fields are read in strict order: type, MIME length and text, description length and text,
   * width, height, color depth, color count, then data length and data. Each length int sizes the
   * read that follows it.
   */
  public static PictureFrame parse(ByteReader data) {
    int pictureType = data.readInt();
    int mimeTypeLength = data.readInt();
    // The MIME type is decoded as US-ASCII and normalized, while the description is decoded as
    // UTF-8 and kept as read.
    String mimeType = TextUtil.normalize(data.readString(mimeTypeLength, StandardCharsets.US_ASCII));

    int descriptionLength = data.readInt();
    String description = data.readString(descriptionLength, StandardCharsets.UTF_8);

    int width = data.readInt();
    int height = data.readInt();
    int colorDepth = data.readInt();
    int colorCount = data.readInt();
    int pictureDataLength = data.readInt();
    // The array is sized straight from the read length, so a negative length makes this allocation
    // throw NegativeArraySizeException.
    byte[] pictureData = new byte[pictureDataLength];
    data.readBytes(pictureData, 0, pictureDataLength);

    return new PictureFrame(
        pictureType,
        mimeType,
        description,
        width,
        height,
        colorDepth,
        colorCount,
        pictureData);
  }

  @Override
  public void writeTo(MetadataBuilder builder) {
    // The MIME type, description, dimensions and color values are not passed to the builder.
    builder.putPicture(pictureData, pictureType);
  }

  @Override
  public boolean equals(Object arg) {
    if (this == arg) {
      return true;
    }
    if (arg == null || getClass() != arg.getClass()) {
      return false;
    }

    PictureFrame other = (PictureFrame) arg;
    // Two frames parsed from identical input are equal even though their byte arrays are distinct
    // objects.
    return pictureType == other.pictureType
        && mimeType.equals(other.mimeType)
        && description.equals(other.description)
        && width == other.width
        && height == other.height
        && colorDepth == other.colorDepth
        && colorCount == other.colorCount
        && Arrays.equals(pictureData, other.pictureData);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + pictureType;
    result = 31 * result + mimeType.hashCode();
    result = 31 * result + description.hashCode();
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + colorDepth;
    result = 31 * result + colorCount;
    result = 31 * result + Arrays.hashCode(pictureData);
    return result;
  }

  @Override
  public String toString() {
    return "Picture: mimeType=" + mimeType + ", description=" + description;
  }
}
