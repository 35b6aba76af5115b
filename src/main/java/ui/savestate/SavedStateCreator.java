/*
 * Serves as one Parcelable creator for four saved-state types. The kind fixed at construction
 * picks what both createFromParcel variants build and which array type newArray returns. Kind 0
 * maps to BaseSavedState, 1 to StateForeground, 2 to StateBackground, and any other value to
 * KeyState.
 */
package ui.savestate;

import android.os.Parcel;
import android.os.Parcelable;

import widget.StateForeground;

import views.KeyState;
import views.StateBackground;

/** Parcelable creator for several saved-state types, selected by kind. */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
  public final int kind;

  public SavedStateCreator(int kind) {
    this.kind = kind;
  }

  @Override
  public Object createFromParcel(
      Parcel in,
      ClassLoader loader) {
    // For kind 0 the parcel must hold a null parcelable, or this throws. On success it returns the
    // shared EMPTY_STATE instance instead of a new object.
    if (this.kind == 0) {
      if (in.readParcelable(loader) != null) {
        throw new IllegalStateException("superState must be null");
      }
      return BaseSavedState.EMPTY_STATE;
    }
    if (this.kind == 1) return new StateForeground(in, loader);
    else if (this.kind == 2) return new StateBackground(in, loader);
    return new KeyState(in, loader);
  }

  @Override
  public Object createFromParcel(Parcel in) {
    if (this.kind == 0) {
      // This behaves like the loader variant above, but reads with a null class loader.
      if (in.readParcelable(null) != null) {
        throw new IllegalStateException("superState must be null");
      }
      return BaseSavedState.EMPTY_STATE;
    }
    if (this.kind == 1) return new StateForeground(in, null);
    else if (this.kind == 2) return new StateBackground(in, null);
    return new KeyState(in, null);
  }

  @Override
  public Object[] newArray(
      int size) {
    if (this.kind == 0) return new BaseSavedState[size];
    if (this.kind == 1) return new StateForeground[size];
    else if (this.kind == 2) return new StateBackground[size];
    return new KeyState[size];
  }
}
