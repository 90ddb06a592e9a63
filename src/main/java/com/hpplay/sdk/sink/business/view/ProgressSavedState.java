/*
 * Parcelable view state carrying a starting flag and a step value. They are written after the
 * parent state and read back in the same order by the private Parcel constructor, which CREATOR
 * invokes when the framework restores a view.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class ProgressSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<ProgressSavedState> CREATOR = new SavedStateCreator();
    public boolean isStarting = false;
    /**
     * Defaults to 2.0 when built from a superstate, until the view fills it in.
     */
    public float step = 2.0f;

    ProgressSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    private ProgressSavedState(Parcel parcel) {
        super(parcel);
        // The flag travels as a one-element boolean array; readBooleanArray needs the destination
        // length to match the written one, so the size must stay 1.
        boolean[] more = new boolean[1];
        parcel.readBooleanArray(more);
        if (more != null && more.length > 0) {
            isStarting = more[0];
        }
        // Read after the array, matching writeToParcel's order; swapping them would misread both
        // fields.
        step = parcel.readFloat();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeBooleanArray(new boolean[]{isStarting});
        parcel.writeFloat(step);
    }

    static class SavedStateCreator implements Parcelable.Creator<ProgressSavedState> {
        @Override
        public ProgressSavedState createFromParcel(Parcel parcel) {
            return new ProgressSavedState(parcel);
        }

        @Override
        public ProgressSavedState[] newArray(int size) {
            return new ProgressSavedState[size];
        }
    }
}
