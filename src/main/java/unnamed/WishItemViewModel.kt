/*
 * Holds a wish item's id and optional title for lists and makes it Parcelable, so it can be
 * written into a Parcel and rebuilt from one.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class WishItemViewModel(
    val id: Int,
    val title: String?
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them: the id as an int, then the title as a
     * nullable string.
     */
    protected constructor(from: Parcel) : this(
        from.readInt(),
        from.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WishItemViewModel> {
            override fun createFromParcel(source: Parcel): WishItemViewModel = WishItemViewModel(source)
            override fun newArray(size: Int): Array<WishItemViewModel?> = arrayOfNulls(size)
        }
    }
}
