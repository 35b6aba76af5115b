package crypto.aescmac;

import java.security.GeneralSecurityException;

import bytes.ByteBlock;
import crypto.Parameters;
import secrets.SecretData;

/** Represents an AES CMAC key for Prf. */
public final class AesCmacKey extends android.support.v4.media.session.b_2 {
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
    if (parameters.keySize != ((ByteBlock) keyData.value).data.length) {
      throw new GeneralSecurityException("Key size mismatch");
    }
    return new AesCmacKey(parameters, keyData);
  }

  @Override
  public Parameters C() {
    return parameters;
  }

  @Override
  public Integer z() {
    return null;
  }
}
