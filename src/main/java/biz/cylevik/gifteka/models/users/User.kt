/*
 * A Parcelable user profile whose equality and hash rest on id alone, with helpers that turn
 * optional name, city and birthday fields into display text or the not_specified string resource.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order: gender
 * travels as a presence flag plus its value, and image, relation and birthday travel as nested
 * Parcelables.
 */
package biz.cylevik.gifteka.models.users

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.event.EventRelation
import com.gifteka.R
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

data class User(val id: Int,
                val firstName: String? = null,
                val lastName: String? = null,
                val photo: Image? = null,
                val gender: Gender? = null,
                val relation: Relation? = null,
                var eventRelation: EventRelation? = null,
                val city: String? = null,
                val userBirthday: UserBirthday? = null) : Parcelable
{
    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeInt(id)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeParcelable(photo, flags)
        // Null flag first, then the gender value itself
        gender?.value.let {
            if (it == null)
            {
                dest.writeInt(0)
                return@let
            }
            dest.writeInt(1)
            dest.writeInt(it)
        }
        dest.writeParcelable(relation, flags)
        dest.writeParcelable(eventRelation, flags)
        dest.writeString(city)
        dest.writeParcelable(userBirthday, flags)
    }

    override fun describeContents() = 0

    // Joins both names with a space when both exist, returns whichever one is present when only
    // one is, and the not_specified text when neither is.
    fun getFullName(): String? {
        return if (firstName == null && lastName == null) {
            MainApp.instance.resources.getString(R.string.not_specified)
        } else if (firstName != null && lastName != null) {
            "$firstName $lastName"
        } else firstName ?: lastName
    }

    // Hash and equality use only id, so two User objects with the same id but different names are
    // equal in sets and maps.
    override fun hashCode(): Int {
        return id
    }

    override fun equals(other: Any?): Boolean {
        if (other !is User) return false
        return other.id == this.id
    }

    // With the age shown and a year known, 5 March 1990 formats as "05 Mar 1990"; otherwise day
    // and month are placed in HIDDEN_YEAR and formatted without a year, giving "05 Mar". No
    // birthday at all yields not_specified.
    fun getFormattedBirthDate(): String? {
        val date = userBirthday?.let {
            if (!it.ageHidden && it.year != null)
                getLocalDateOf(it.year, it.month, it.day).format(fullBirthFormatter)
            else getLocalDateOf(
                    HIDDEN_YEAR,
                    it.month,
                    it.day).format(birthFormatter)
        }
        return date ?: MainApp.instance.getString(R.string.not_specified)
    }

    private fun getLocalDateOf(year: Int, month: Int, day: Int): LocalDateTime {
        return LocalDateTime.of(year, month, day, 0, 0,0,0)
    }

    fun getFormattedCity(): String {
        return city ?: MainApp.instance.getString(R.string.not_specified)
    }


    companion object
    {
        // 2000 is a leap year, so a 29 February birthday still forms a valid date when the year is
        // hidden.
        private const val HIDDEN_YEAR = 2000
        private val fullBirthFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy")
        private val birthFormatter = DateTimeFormatter.ofPattern("dd MMM")

        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User>
        {
            override fun createFromParcel(source: Parcel): User = User(source)
            override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
        }
    }

    // Reads in writeToParcel's order; for gender a zero flag hands null to Gender.parse, otherwise
    // the following int is passed.
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readParcelable<Image>(Image::class.java.classLoader),
            Gender.parse(source.readInt()
                    .let { if (it != 0) source.readInt() else null }),
            source.readParcelable<Relation>(Relation::class.java.classLoader),
            source.readParcelable<EventRelation>(EventRelation::class.java.classLoader),
            source.readString(),
            source.readParcelable<UserBirthday>(UserBirthday::class.java.classLoader)
    )
}
