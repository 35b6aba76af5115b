/*
 * Holds an AES CMAC key as its parameters plus secret bytes. create checks the key length before
 * building the key, while the public constructor skips that check. The key never requires an id.
 */
package crypto.aescmac;

import java.security.GeneralSecurityException;

import crypto.Key;
import crypto.Parameters;
import secrets.SecretData;

/** Represents an AES CMAC key for Prf. */
public final class AesCmacKey extends Key {
  public final AesCmacParameters parameters;
  public final SecretData keyData;

  public AesCmacKey(AesCmacParameters parameters, SecretData keyData) {
    this.parameters = parameters;
    this.keyData = keyData;
  }

  /** Creates a new AesCmac key from keyData. */
  public static AesCmacKey create(
      AesCmacParameters parameters, SecretData keyData)
      throws GeneralSecurityException {
    // For example, parameters for 32 bytes combined with 16 bytes of data throw here.
    if (parameters.keySize != keyData.value.data.length) {
      throw new GeneralSecurityException("Key size mismatch");
    }
    return new AesCmacKey(parameters, keyData);
  }

  @Override
  public Parameters getParameters() {
    return parameters;
  }

  @Override
  public Integer getIdRequirementOrNull() {
    return null;
  }
}
