package crypto;

/** The parameters of a key, without its secret material. */
public abstract class Parameters {
  /** Whether keys with these parameters must carry an id. */
  public abstract boolean hasIdRequirement();
}
