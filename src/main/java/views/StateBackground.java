/*
 * Saved state whose CREATOR is a SavedStateCreator of kind 2. Its parcel carries only the super
 * state that BaseSavedState reads and writes.
 */
package views;

import android.os.Parcel;
import android.os.Parcelable;

import ui.savestate.BaseSavedState;
import ui.savestate.SavedStateCreator;

/** A saved state of kind 2 for SavedStateCreator. */
public class StateBackground extends BaseSavedState {
  public static final Parcelable.Creator<StateBackground> CREATOR = new SavedStateCreator(2);

  public StateBackground(Parcel in, ClassLoader loader) {
    super(in, loader);
  }
}
