/*
 * Presents either a gift or a draft gift through one set of read-only properties and carries it
 * between Android components as a Parcelable. The of() factories fill exactly one of the two
 * slots. writeToParcel and the parcel constructor store both slots in the same order, so a round
 * trip restores them.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.DraftGift
import biz.cylevik.gifteka.models.Gift
import biz.cylevik.gifteka.models.GiftType
import biz.cylevik.gifteka.models.content.Image

// Wraps either a published gift or a draft; values are taken from the gift first and fall back to the draft.
class GiftViewModel private constructor(val gift: Gift? = null, private val draftGift: DraftGift? = null) : Parcelable {
    /**
     * Reads the gift and then the draft, in the order writeToParcel writes them, and either one
     * may come back null.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable<Gift>(Gift::class.java.classLoader),
            parcel.readParcelable<DraftGift>(DraftGift::class.java.classLoader)) {
    }

    /**
     * Returns true only when the gift is absent and a draft is present, so an instance holding
     * neither is not a draft.
     */
    fun isDraft(): Boolean {
        return gift == null && draftGift != null
    }

    /**
     * If neither a gift nor a draft is set, the !! on draftGift throws.
     */
    val id: Int
        get() = if (gift != null) gift.id else draftGift!!.id

    /**
     * A null field on the gift falls back to the draft's value.
     */
    val title: String?
        get() = if (gift != null) gift.title ?: draftGift?.title else draftGift?.title

    val description: String?
        get() = if (gift != null) gift.description ?: draftGift?.description else draftGift?.description


    /**
     * For a draft, the price comes from its amount field.
     */
    val price: Double?
        get() = if (gift != null) gift.price ?: draftGift?.amount else draftGift?.amount

    val currency: Currency?
        get() = if (gift != null) gift.currency ?: draftGift?.currency else draftGift?.currency


    val type: GiftType?
        get() = if (gift != null) gift.type ?: draftGift?.type else draftGift?.type

    val url: String?
        get() = if (gift != null) gift.url ?: draftGift?.url else draftGift?.url

    val image: Image?
        get() = if (gift != null) gift.image ?: draftGift?.image else draftGift?.image

    /**
     * Writes the image into each object that is present, so the image getter sees it whether it
     * reads from the gift or falls back to the draft.
     */
    fun setImage(image: Image?) {
        gift?.image = image
        draftGift?.image = image
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(gift, flags)
        parcel.writeParcelable(draftGift, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GiftViewModel) return false

        if (gift != other.gift) return false
        if (draftGift != other.draftGift) return false

        return true
    }

    override fun hashCode(): Int {
        var result = gift?.hashCode() ?: 0
        result = 31 * result + (draftGift?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GiftViewModel(gift=$gift, draftGift=$draftGift)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GiftViewModel> {
            override fun createFromParcel(parcel: Parcel): GiftViewModel {
                return GiftViewModel(parcel)
            }

            override fun newArray(size: Int): Array<GiftViewModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * of() sets only one slot, so falling back from a gift's null field to the draft only
         * takes effect for instances read from a parcel that holds both.
         */
        fun of(gift: Gift): GiftViewModel {
            return GiftViewModel(gift = gift)
        }

        fun of(draftGift: DraftGift): GiftViewModel {
            return GiftViewModel(draftGift = draftGift)
        }
    }
}
