/*
 * Wraps a ByteBlock and keeps the same reference it was given.
 */
package secrets;

import bytes.ByteBlock;

/** Secret key material. */
public final class SecretData {
  public final ByteBlock value;

  public SecretData(ByteBlock value) {
    this.value = value;
  }
}
