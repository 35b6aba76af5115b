/*
 * Holds a byte array by reference; the constructor does not copy it.
 */
package bytes;

/** A block of bytes. */
public final class ByteBlock {
  public final byte[] data;

  public ByteBlock(byte[] data) {
    this.data = data;
  }
}
