package host;

import android.app.Activity;
import android.os.Bundle;
import attach.ActivityListener;
import e3.a_2;
import e3.b_2;
import embedding.ActivityBindingImpl;
import engine.EngineBinding;
import engine.EnginePlugin;
import io.flutter.embedding.engine.renderer.j_2;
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
    public final j_2 textureRegistry = new j_2();
    public ActivityBindingImpl activityBinding;
    private a_2 binding;
    private EngineBinding engineBinding;
    public final List<Object> plugins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = new a_2(getApplicationContext(), messenger, textureRegistry);
        engineBinding = new EngineBinding(messenger, getApplicationContext());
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

    public final void addPlugin(Object plugin) {
        plugins.add(plugin);
        if (plugin instanceof b_2) {
            ((b_2) plugin).onAttachedToEngine(binding);
        }
        if (plugin instanceof EnginePlugin) {
            ((EnginePlugin) plugin).onAttachedToEngine(engineBinding);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PermissionResultListener listener : activityBinding.permissionListeners) {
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
            if (plugin instanceof b_2) {
                ((b_2) plugin).onDetachedFromEngine(binding);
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
