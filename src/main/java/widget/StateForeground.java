/*
 * Saved state whose CREATOR is a SavedStateCreator of kind 1. Its parcel carries only the super
 * state that BaseSavedState reads and writes.
 */
package widget;

import android.os.Parcel;
import android.os.Parcelable;

import ui.savestate.BaseSavedState;
import ui.savestate.SavedStateCreator;

/** A saved state of kind 1 for SavedStateCreator. */
public class StateForeground extends BaseSavedState {
  public static final Parcelable.Creator<StateForeground> CREATOR = new SavedStateCreator(1);

  public StateForeground(Parcel in, ClassLoader loader) {
    super(in, loader);
  }
}
