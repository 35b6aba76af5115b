/*
 * Describes an AES CMAC key by its size in bytes alone. create accepts only 16 or 32, and equality
 * and hashing depend solely on that size, so two instances with the same keySize are
 * interchangeable.
 */
package crypto.aescmac;

import java.security.InvalidAlgorithmParameterException;
import java.util.Objects;

import crypto.Parameters;

/** Represents the parameters for an AES CMAC key used in Prf. */
public final class AesCmacParameters extends Parameters {

  public final int keySize;

  public AesCmacParameters(int keySize) {
    this.keySize = keySize;
  }

  /** Creates a new AesCmacParameters with the specified keySize. */
  public static AesCmacParameters create(
      int keySize) throws InvalidAlgorithmParameterException {
    // Sizes are checked in bytes but the message reports bits, so a keySize of 24 produces
    // "Invalid key size 192".
    if (keySize != 16 && keySize != 32) {
      throw new InvalidAlgorithmParameterException(String.format(
          "Invalid key size %d; only 128-bit and 256-bit are supported", keySize * 8));
    }
    return new AesCmacParameters(keySize);
  }

  @Override
  public boolean hasIdRequirement() {
    // No id requirement, which matches AesCmacKey returning null for its id.
    return false;
  }

  @SuppressWarnings("AndroidJdkLibsChecker")
  @Override
  public boolean equals(Object object) {
    if (!(object instanceof AesCmacParameters)) {
      return false;
    }
    AesCmacParameters that = (AesCmacParameters) object;
    return that.keySize == keySize;
  }

  @SuppressWarnings("AndroidJdkLibsChecker")
  @Override
  public int hashCode() {
    // Hashing the class together with keySize gives a different value from hashing the int alone.
    return Objects.hash(AesCmacParameters.class, keySize);
  }

  @Override
  public String toString() {
    return "AesCmac PRF Parameters (" + this.keySize + "-byte key)";
  }
}
