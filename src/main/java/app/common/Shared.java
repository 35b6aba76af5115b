package app.common;

/** The app's one shared object, held by app.shared.SharedHolder. */
public final class Shared {
}
