/*
 * Saved state whose CREATOR is a SavedStateCreator of kind 3. Its parcel carries only the super
 * state that BaseSavedState handles.
 */
package views;

import android.os.Parcel;
import android.os.Parcelable;

import ui.savestate.BaseSavedState;
import ui.savestate.SavedStateCreator;

/** A saved state of kind 3 for SavedStateCreator. */
public class KeyState extends BaseSavedState {
  public static final Parcelable.Creator<KeyState> CREATOR = new SavedStateCreator(3);

  public KeyState(Parcel in, ClassLoader loader) {
    super(in, loader);
  }
}
