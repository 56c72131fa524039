/*
 * Parcelable wrapper around the list of CountryCode entries, which Gson fills from the bundled
 * countries JSON for the country picker.
 */
package biz.cylevik.gifteka.ui.auth.countries

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class CountriesModel(val countries: List<CountryCode>) : Parcelable {
    /**
     * Reads the entries into a fresh ArrayList through CountryCode.CREATOR, mirroring
     * writeTypedList in writeToParcel.
     */
    constructor(from: Parcel) : this(ArrayList<CountryCode>().apply { from.readTypedList(this, CountryCode.CREATOR) })

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(countries)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CountriesModel> = object : Parcelable.Creator<CountriesModel> {
            override fun createFromParcel(source: Parcel): CountriesModel {
                return CountriesModel(source)
            }

            override fun newArray(size: Int): Array<CountriesModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
