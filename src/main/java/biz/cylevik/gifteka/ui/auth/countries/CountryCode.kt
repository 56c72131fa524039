/*
 * Holds one country's code and display name and makes the pair Parcelable, so it can travel in an
 * Intent extra as the picker's result.
 */
package biz.cylevik.gifteka.ui.auth.countries

import android.os.Parcel
import android.os.Parcelable

data class CountryCode(val code: String, val name: String) : Parcelable {
    /**
     * Fields are read in the order writeToParcel writes them, code first and then name; swapping
     * either side would mix up the two values.
     */
    constructor(from: Parcel) : this(
        from.readString(),
        from.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CountryCode> = object : Parcelable.Creator<CountryCode> {
            override fun createFromParcel(source: Parcel): CountryCode {
                return CountryCode(source)
            }

            override fun newArray(size: Int): Array<CountryCode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
