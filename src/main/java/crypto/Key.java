/*
 * Abstract base that concrete keys extend with their parameters and id requirement.
 */
package crypto;

/** A key: its parameters, and the id it must carry (null when it needs none). */
public abstract class Key {
  public abstract Parameters getParameters();

  public abstract Integer getIdRequirementOrNull();
}
