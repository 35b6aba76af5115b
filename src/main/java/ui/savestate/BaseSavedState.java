/*
 * Parcelable base whose parcel holds just the super state. writeToParcel writes it with
 * writeParcelable, and the Parcel constructor reads it back from the same position.
 */
package ui.savestate;

import android.os.Parcel;
import android.os.Parcelable;

/** A saved state that holds the state of its super class; EMPTY_STATE holds none. */
public class BaseSavedState implements Parcelable {
  public static final BaseSavedState EMPTY_STATE = new BaseSavedState();
  public static final Parcelable.Creator<BaseSavedState> CREATOR = new SavedStateCreator(0);

  public final Parcelable superState;

  private BaseSavedState() {
    this.superState = null;
  }

  protected BaseSavedState(Parcel in, ClassLoader loader) {
    this.superState = in.readParcelable(loader);
  }

  @Override
  public int describeContents() {
    // 0 means the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(superState, flags);
  }
}
