/*
 * Entry activity whose engine setup registers the texture, camera and gallery plugins, in that
 * order, through HostActivity's addPlugin.
 */
package app;

import app.recorder.TexturePlugin;
import bradalin.gallery.BradaLinGalleryPlugin;
import camera.CameraPlugin;
import host.HostActivity;

/** The app's one activity: the Flutter host with the three plugins registered. */
public final class MainActivity extends HostActivity {
    @Override
    protected void configureEngine() {
        addPlugin(new TexturePlugin());
        addPlugin(new CameraPlugin());
        addPlugin(new BradaLinGalleryPlugin());
    }
}
