/*
 * Rebuilds ExtendableSavedState objects from a Parcel, passing the given class loader, or null
 * when none is given, plus a null third argument, and supplies typed arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.stateful.ExtendableSavedState;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<ExtendableSavedState> {

  @Override
  public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
    return new ExtendableSavedState(parcel, loader, null);
  }

  @Override
  public ExtendableSavedState createFromParcel(Parcel parcel) {
    return new ExtendableSavedState(parcel, null, null);
  }

  @Override
  public ExtendableSavedState[] newArray(int size) {
    return new ExtendableSavedState[size];
  }
}
