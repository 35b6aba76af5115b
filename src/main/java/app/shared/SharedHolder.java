package app.shared;

import app.common.Shared;

/**
 * Holds a single shared instance.
 */
public abstract class SharedHolder {

    /**
     * Created once, on first use of this class; the reference never changes.
     */
    public static final Shared instance = new Shared();

}
