/*
 * Carries three account-check flags as a Parcelable so they can pass between Android components,
 * encoding each Boolean as an Int where nonzero means true.
 */
package biz.cylevik.gifteka.models

import android.os.Parcel
import android.os.Parcelable

data class CheckAccountForm(val isExist: Boolean, val isDraft: Boolean, val hasPassword: Boolean) : Parcelable {
    /**
     * Reads the flags in the same order writeToParcel writes them; reordering either side would
     * silently swap the values.
     */
    constructor(source: Parcel): this(
        source.readInt() != 0,
        source.readInt() != 0,
        source.readInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isExist) 1 else 0)
        dest.writeInt(if (isDraft) 1 else 0)
        dest.writeInt(if (hasPassword) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<CheckAccountForm> {
            override fun createFromParcel(source: Parcel) = CheckAccountForm(source)

            override fun newArray(size: Int) = Array<CheckAccountForm?>(size) { null }
        }
    }
}
