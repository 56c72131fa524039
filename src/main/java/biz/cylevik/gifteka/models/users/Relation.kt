/*
 * Holds the friendship and blocking state between users and parcels it. Five booleans are written
 * as 1 or 0. The optional group type follows as a presence flag, and its value comes after only
 * when the flag is set. The Parcel constructor reads everything back in that order.
 */
package biz.cylevik.gifteka.models.users

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.models.GroupType

data class Relation(var hasIncomingRequest: Boolean,
                    var hasOutgoingRequest: Boolean,
                    var isFriend: Boolean,
                    var inBlackList: Boolean,
                    var inIgnoreList: Boolean,
                    val friendsGroupType: GroupType?) : Parcelable {

    /**
     * Uses the non-short-circuiting Boolean infix or, and is true if either flag is set.
     */
    val isFriendOrHasOutgoingRequest: Boolean
        get() = isFriend or hasOutgoingRequest

    constructor(source: Parcel) : this(
            hasIncomingRequest = source.readInt() != 0,
            hasOutgoingRequest = source.readInt() != 0,
            isFriend = source.readInt() != 0,
            inBlackList = source.readInt() != 0,
            inIgnoreList = source.readInt() != 0,
            friendsGroupType = GroupType.parse(if (source.readInt() != 0) source.readInt() else null)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt((if (hasIncomingRequest) 1 else 0))
        writeInt((if (hasOutgoingRequest) 1 else 0))
        writeInt((if (isFriend) 1 else 0))
        writeInt((if (inBlackList) 1 else 0))
        writeInt((if (inIgnoreList) 1 else 0))
        val intValue = friendsGroupType?.value
        // A missing group type takes one int and a present one takes two, which matches the
        // reader's conditional read.
        if (intValue == null) writeInt(0) else with(dest) {
            writeInt(1)
            writeInt(intValue)
        }
        Unit
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Relation> = object : Parcelable.Creator<Relation> {
            override fun createFromParcel(source: Parcel): Relation {
                return Relation(source)
            }

            override fun newArray(size: Int): Array<Relation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
