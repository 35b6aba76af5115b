/*
 * Sequential reader over one byte array; each read advances the position by the bytes it took.
 */
package util;

import java.nio.charset.Charset;

/** Reads big-endian values from a byte array, front to back. */
public final class ByteReader {
  private final byte[] data;
  private int position;

  public ByteReader(byte[] data) {
    this.data = data;
  }

  public int readInt() {
    // Example: bytes 00 00 01 02 give 258; the 0xFF masks stop sign extension of bytes above 0x7F.
    // With fewer than four bytes left, it throws before position moves.
    int value = (data[position] & 0xFF) << 24
        | (data[position + 1] & 0xFF) << 16
        | (data[position + 2] & 0xFF) << 8
        | (data[position + 3] & 0xFF);
    position += 4;
    return value;
  }

  public String readString(int length, Charset charset) {
    String value = new String(data, position, length, charset);
    position += length;
    return value;
  }

  public void readBytes(byte[] into, int offset, int length) {
    System.arraycopy(data, position, into, offset, length);
    position += length;
  }
}
