/*
 * A Parcelable day-and-month birthday with an optional year and a flag for hiding the age,
 * flattened to ints for parceling.
 */
package biz.cylevik.gifteka.models.users

import android.os.Parcel
import android.os.Parcelable

/**
 * User passes month and day to LocalDateTime.of, so together they must form a real calendar date.
 */
class UserBirthday(val ageHidden: Boolean, val day: Int, val month: Int, val year: Int? = null) :
        Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (ageHidden) 1 else 0)
        dest.writeInt(day)
        dest.writeInt(month)
        // Null flag first, then the year itself
        if (year == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(year)
        }
    }

    override fun describeContents() = 0

    /**
     * Reads in writeToParcel's order: a nonzero int for ageHidden, day, month, then a year flag
     * whose zero leaves year null.
     */
    constructor(source: Parcel) : this(source.readInt() != 0, source.readInt(), source.readInt(),
            if (source.readInt() != 0) source.readInt() else null)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserBirthday> = object : Parcelable.Creator<UserBirthday> {
            override fun createFromParcel(source: Parcel): UserBirthday = UserBirthday(source)
            override fun newArray(size: Int): Array<UserBirthday?> = arrayOfNulls(size)
        }
    }


}
