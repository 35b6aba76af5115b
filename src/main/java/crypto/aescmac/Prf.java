package crypto.aescmac;

import java.security.GeneralSecurityException;

/** A Prf is a keyed PRF. */
public interface Prf {
  /**
   * Computes a pseudorandom function (PRF) of the given size.
   *
   * @param outputLength the number of pseudorandom bytes computed,
   * @return a byte[] containing the PRF output.
   * @throws GeneralSecurityException if there are problems with the PRF primitive.
   */
  byte[] compute(byte[] input, int outputLength) throws GeneralSecurityException;
}
