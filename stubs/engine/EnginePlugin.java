package engine;

/** Stand-in for the Flutter plugin interface, under the names the gallery plugin calls. */
public interface EnginePlugin {
    void onAttachedToEngine(EngineBinding binding);

    void onDetachedFromEngine(EngineBinding binding);
}
