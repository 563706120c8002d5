/*
 * Parcelable creator for FragmentState: it rebuilds an instance through the Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentState;

public final class FragmentStateCreator implements Parcelable.Creator<FragmentState> {
    @Override
    public FragmentState createFromParcel(Parcel parcel) {
        return new FragmentState(parcel);
    }

    @Override
    public FragmentState[] newArray(int size) {
        return new FragmentState[size];
    }
}
