package host;

import android.app.Activity;
import android.os.Bundle;
import attach.ActivityListener;
import embedding.ActivityBindingImpl;
import engine.EngineBinding;
import engine.EnginePlugin;
import io.flutter.embedding.engine.renderer.TextureRegistry;
import java.util.ArrayList;
import java.util.List;
import messaging.PermissionResultListener;

/**
 * Stand-in for the Flutter activity and its engine: one messenger that routes calls by channel
 * name, a texture registry, the plugin bindings. configureEngine registers the plugins; the
 * activity-aware ones are then attached, permission results go to the binding's listeners, and
 * every plugin is detached when the activity is destroyed.
 */
public class HostActivity extends Activity {
    public final Messenger messenger = new Messenger();
    public final TextureRegistry textureRegistry = new TextureRegistry();
    public ActivityBindingImpl activityBinding;
    private EngineBinding engineBinding;
    public final List<Object> plugins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engineBinding = new EngineBinding(messenger, getApplicationContext(), textureRegistry);
        activityBinding = new ActivityBindingImpl(this);
        configureEngine();
        for (Object plugin : plugins) {
            if (plugin instanceof ActivityListener) {
                ((ActivityListener) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    /** The hook where a subclass registers its plugins with addPlugin. */
    protected void configureEngine() {
    }

    /**
     * A plugin added after onCreate never gets onAttachedToActivity in this stub, while Flutter
     * attaches a plugin added later to the current activity.
     */
    public final void addPlugin(Object plugin) {
        plugins.add(plugin);
        if (plugin instanceof EnginePlugin) {
            ((EnginePlugin) plugin).onAttachedToEngine(engineBinding);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PermissionResultListener listener : activityBinding.permissionListeners) {
            // This stub stops at the first listener that returns true, while Flutter's binding
            // offers the result to every listener.
            if (listener.onPermissionResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        for (Object plugin : plugins) {
            if (plugin instanceof ActivityListener) {
                ((ActivityListener) plugin).onDetachedFromActivity();
            }
            if (plugin instanceof EnginePlugin) {
                ((EnginePlugin) plugin).onDetachedFromEngine(engineBinding);
            }
        }
        plugins.clear();
        activityBinding.permissionListeners.clear();
        super.onDestroy();
    }
}
