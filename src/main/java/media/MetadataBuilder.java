/*
 * Mutable holder that MetadataEntry implementations fill. putPicture returns the builder for
 * chaining, and a later call replaces the earlier picture.
 */
package media;

/** Collects the metadata that entries write into it. */
public final class MetadataBuilder {
  public byte[] picture;
  public int pictureType;

  /** Keeps the picture bytes and its picture type. */
  public MetadataBuilder putPicture(byte[] picture, int pictureType) {
    this.picture = picture;
    this.pictureType = pictureType;
    return this;
  }
}
