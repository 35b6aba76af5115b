/*
 * Saves media into the device gallery for calls that arrive over a method channel, handing the
 * actual writing to a MediaSaver. Calls named saveBytes or saveFile come in through onCall. On API
 * 28 and below, unless the caller passes requestPermission false, onCall first checks the storage
 * write permission. If that permission is missing, onCall parks the call and its result in
 * pendingCall and pendingResult and asks the activity. onPermissionResult then resumes the parked
 * save or fails it, and handleSave turns failures into the codes FILE_NOT_FOUND,
 * PERMISSION_DENIED, DISK_FULL or UNKNOWN.
 */
package bradalin.gallery;

import channels.PluginChannel;

import checks.NullChecks;

import kotlin.text.StringsKt;

import results.CallResult;

import host.HostActivity;

import calls.MethodInvocation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.media.session.PermissionHelper;

import attach.ActivityBinding;
import attach.ActivityListener;

import embedding.ActivityBindingImpl;

import engine.EngineBinding;
import engine.EnginePlugin;

import messaging.CallHandler;
import messaging.PermissionResultListener;

import java.io.IOException;
import java.util.Locale;

public final class BradaLinGalleryPlugin implements EnginePlugin, CallHandler, ActivityListener, PermissionResultListener {
    public PluginChannel channel;
    public MediaSaver saver;
    public HostActivity activity;
    /**
     * pendingResult and pendingCall hold at most one parked save: they are set together in onCall
     * and cleared together once the permission answer arrives or the request cannot be made.
     */
    public CallResult pendingResult;
    public MethodInvocation pendingCall;

    /**
     * Requires a non-null name, while albumName may be null; isVideo is true only when mediaType
     * equals "video" exactly. Method names other than saveBytes and saveFile get notImplemented,
     * and on success the path returned by MediaSaver is sent back.
     */
    public final void handleSave(MethodInvocation methodCall, CallResult result) {
        try {
            String name = (String)methodCall.getArgument("name");
            NullChecks.requireNonNull(name);
            String albumname = (String)methodCall.getArgument("albumName");
            boolean isVideo = NullChecks.areEqual(methodCall.getArgument("mediaType"), "video");
            String method = methodCall.methodName;
            String path;
            if (NullChecks.areEqual(method, "saveBytes")) {
                Object bytes = methodCall.getArgument("bytes");
                NullChecks.requireNonNull(bytes);
                MediaSaver saver = this.saver;
                if (saver == null) {
                    NullChecks.throwUninitialized("saver");
                    throw null;
                }
                path = saver.saveBytes((byte[])bytes, name, albumname, isVideo);
            } else {
                if (!NullChecks.areEqual(method, "saveFile")) {
                    result.sendNotImplemented();
                    return;
                }
                Object filePath = methodCall.getArgument("filePath");
                NullChecks.requireNonNull(filePath);
                MediaSaver saver = this.saver;
                if (saver == null) {
                    NullChecks.throwUninitialized("saver");
                    throw null;
                }
                path = saver.saveFile((String)filePath, name, albumname, isVideo);
            }
            result.sendSuccess(path);
        } catch (MediaFileNotFoundException e) {
            result.sendError("FILE_NOT_FOUND", e.getMessage(), null);
        } catch (SecurityException e) {
            result.sendError("PERMISSION_DENIED", e.getMessage(), null);
        } catch (IOException e) {
            // A null message becomes the empty string and so maps to UNKNOWN; a message such as
            // "write failed: ENOSPC" lowercases to contain "enospc" and maps to DISK_FULL.
            String message = e.getMessage();
            String lang;
            if (message != null) {
                lang = message.toLowerCase(Locale.ROOT);
                NullChecks.checkResultNotNull(lang, "toLowerCase(...)");
            } else {
                lang = "";
            }

            // A full disk is reported by its message text only
            if (!StringsKt.contains(lang, "no space", false) && !StringsKt.contains(lang, "enospc", false)) {
                result.sendError("UNKNOWN", e.getMessage(), null);
            } else {
                result.sendError("DISK_FULL", e.getMessage(), null);
            }
        } catch (Exception e) {
            // Anything else, including an argument of the wrong type failing its cast, is reported
            // as UNKNOWN.
            result.sendError("UNKNOWN", e.getMessage(), null);
        }
    }

   @Override
   public final boolean onPermissionResult(int requestcodePermission, String[] permissions, int[] grantResults) {
      NullChecks.checkParameter(permissions, "permissions");
      NullChecks.checkParameter(grantResults, "grantResults");
      boolean okRequest;
      // Only the request code that onCall uses is claimed, and only while a call is parked; every
      // other case returns false.
      if((29741 == requestcodePermission) && (this.pendingCall != null)){
         if(null != this.pendingResult){
            // A value of 0 is PERMISSION_GRANTED; an empty grantResults array, as for a cancelled
            // request, counts as denied.
            if((grantResults.length != 0) && (grantResults[0] == 0)){
               this.handleSave(this.pendingCall, this.pendingResult);
            } else {
               (this.pendingResult).sendError("PERMISSION_DENIED", "Storage permission denied by user", null);
            }

            // Unparking here lets a later save start its own permission request instead of being
            // rejected as already pending.
            this.pendingResult = null;
            this.pendingCall = null;
            okRequest = true;
      } else {
         okRequest = false;
      }
      } else {
         okRequest = false;
      }
      return okRequest;
   }

   @Override
   public final void onAttachedToActivity(ActivityBinding binding) {
      NullChecks.checkParameter(binding, "binding");
      // Registering as a permission listener on the binding is what routes onPermissionResult to
      // this plugin; the activity is kept for permission checks and requests.
      this.activity = (HostActivity)((ActivityBindingImpl)binding).activity;
      ActivityBindingImpl activityBinding = (ActivityBindingImpl)binding;
      activityBinding.permissionListeners.add(this);
   }

   @Override
   public final void onAttachedToEngine(EngineBinding binding) {
      NullChecks.checkParameter(binding, "binding");
      // The channel name must match the one the calling side uses.
      this.channel = new PluginChannel(binding.messenger, "just_save_gallery", 26);
      this.channel.setCallHandler(this);
      Context context = binding.appContext;
      NullChecks.checkResultNotNull(context, "getApplicationContext(...)");
      // The saver gets the application context, which outlives any single activity.
      this.saver = new MediaSaver(context, 0);
   }

   @Override
   public final void onDetachedFromActivity() {
      // With no activity, any save that still needs the permission fails with "No activity
      // available to request permission".
      this.activity = null;
   }

   @Override
   public final void onDetachedFromActivityForConfigChanges() {
      // The activity stays null until onReattachedToActivityForConfigChanges supplies the new one.
      this.activity = null;
   }

   @Override
   public final void onDetachedFromEngine(EngineBinding binding) {
      NullChecks.checkParameter(binding, "binding");
      PluginChannel channel = this.channel;
      if (channel == null) {
         NullChecks.throwUninitialized("channel");
         throw null;
      } else {
         // Removing the handler stops the channel from delivering further calls to this plugin.
         channel.setCallHandler(null);
      }
   }

   @Override
   public final void onReattachedToActivityForConfigChanges(ActivityBinding binding) {
      NullChecks.checkParameter(binding, "binding");
      // The new binding gets the listener added again so that permission answers keep arriving.
      this.activity = (HostActivity)((ActivityBindingImpl)binding).activity;
      ActivityBindingImpl activityBinding = (ActivityBindingImpl)binding;
      activityBinding.permissionListeners.add(this);
   }

   @Override
   public final void onCall(MethodInvocation call, CallResult result) {
      NullChecks.checkParameter(call, "call");
      String method = call.methodName;
      if (NullChecks.areEqual(method, "saveBytes") || NullChecks.areEqual(method, "saveFile")) {
         boolean requirePermission = true;
         // When requestPermission is absent it defaults to true; passing false skips the
         // permission check even on old API levels.
         Boolean requested = (Boolean)call.getArgument("requestPermission");
         if (requested != null) {
            requirePermission = requested;
         }

         // Only Android 9 and below need the storage write permission
         if (Build.VERSION.SDK_INT <= 28 && requirePermission) {
            HostActivity act = this.activity;
            // When there is no activity the permission cannot be checked, so it counts as not
            // granted.
            boolean granted = act != null
                  && PermissionHelper.checkPermission(act, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;

            if (!granted) {
               // While a request is pending, its call keeps the one answer, so a second call fails.
               if (this.pendingResult != null) {
                  result.sendError("PERMISSION_DENIED", "A storage permission request is already pending", null);
                  return;
               }
               // The call is parked before asking, so the answer in onPermissionResult can finish
               // it.
               this.pendingResult = result;
               this.pendingCall = call;
               act = this.activity;
               if (act != null) {
                  PermissionHelper.askPermissions(act, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 29741);
               } else {
                  // The request cannot be made here, so the call fails at once and is unparked to
                  // avoid blocking later saves.
                  result.sendError("PERMISSION_DENIED", "No activity available to request permission", null);
                  this.pendingResult = null;
                  this.pendingCall = null;
               }

               return;
            }
         }

         // This is reached on API 29 and above, when the permission is already granted, or when
         // the caller opted out of the check.
         this.handleSave(call, result);
      } else {
         result.sendNotImplemented();
      }
   }
}
