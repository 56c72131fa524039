/*
 * Carries a gift preference's id, optional title and type across Android Parcel boundaries;
 * writeToParcel and the Parcel constructor must handle the fields in the same order: id, title,
 * type.
 */
package biz.cylevik.gifteka.models.preferences

import android.os.Parcel
import android.os.Parcelable

data class GiftPreference (
    val id: Int,
    val title: String?,
    val type: Int) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiftPreference> =
            object : Parcelable.Creator<GiftPreference> {
                override fun createFromParcel(source: Parcel) =
                    GiftPreference(source)

                override fun newArray(size: Int) = arrayOfNulls<GiftPreference>(size)
            }
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so reordering either side
     * would assign values to the wrong fields.
     */
    protected constructor(from: Parcel) : this(id = from.readInt(), title = from.readString(), type = from.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(id)
        .also { dest.writeString(title) }
        .also { dest.writeInt(type) }

    override fun describeContents() = 0
}
