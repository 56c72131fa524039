/*
 * Holds the signed-in user's profile and flattens it to and from an Android Parcel. The Parcel
 * constructor reads fields positionally, so it must mirror writeToParcel's order exactly. CREATOR
 * sends unparcelling to that constructor. Nullable gender, currency and culture are never written
 * as null. Each is replaced by its default's code, so a null gender comes back as NOT_SPECIFIED.
 */
package biz.cylevik.gifteka.models.users

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.Culture
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.content.Image
import com.gifteka.R

data class MyUser(val id: Int,
                  var phone: String?,
                  var email: String?,
                  val firstName: String?,
                  val lastName: String?,
                  val gender: Gender?,
                  val birthDate: String?,
                  val hideAge: Boolean,
                  val fbUserId: String?,
                  val photo: Image?,
                  val defaultCurrency: Currency?,
                  val includeInEmailSearch: Boolean,
                  val includeInPhoneSearch: Boolean,
                  val hasPassword: Boolean,
                  val firstLogin: Boolean,
                  val defaultCulture: Culture?,
                  val city: String?) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them, and a boolean is true for any
     * nonzero int.
     */
    protected constructor(source: Parcel) : this(
            id = source.readInt(),
            phone = source.readString(),
            email = source.readString(),
            firstName = source.readString(),
            lastName = source.readString(),
            gender = Gender.parse(source.readInt()),
            birthDate = source.readString(),
            hideAge = source.readInt() != 0,
            fbUserId = source.readString(),
            photo = source.readParcelable(Image::class.java.classLoader),
            // writeToParcel always writes the id without a presence flag
            defaultCurrency = Currency.parse(source.readInt()),
            includeInEmailSearch = source.readInt() != 0,
            includeInPhoneSearch = source.readInt() != 0,
            hasPassword = source.readInt() != 0,
            firstLogin = source.readInt() != 0,
            defaultCulture = Culture.parse(source.readInt()),
            city = source.readString()
    )

    override fun describeContents() = 0

    /**
     * Never actually null: with both names null it gives the localized not_specified string, with
     * first "Ann" and last null it gives "Ann", and with both set "Ann Lee".
     */
    val fullName: String?
        get() {
            return when {
                firstName == null && lastName == null -> MainApp.instance.resources.getString(R.string.not_specified)
                firstName != null && lastName != null -> "$firstName $lastName"
                else -> firstName ?: lastName
            }
        }

    /**
     * The field order here is the wire format, so adding or moving a field means changing the
     * Parcel constructor in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(phone)
        writeString(email)
        writeString(firstName)
        writeString(lastName)
        // A null gender is written as code 2, so reading it back yields NOT_SPECIFIED rather than
        // null.
        writeInt((gender ?: Gender.DEFAULT).value)
        writeString(birthDate)
        // Booleans are stored as 1 or 0 and read back as nonzero checks.
        writeInt((if (hideAge) 1 else 0))
        writeString(fbUserId)
        // The Parcel constructor reads this back with Image's class loader.
        writeParcelable(photo, flags)
        writeInt((defaultCurrency ?: Currency.DEFAULT_CURRENCY).id)
        writeInt((if (includeInEmailSearch) 1 else 0))
        writeInt((if (includeInPhoneSearch) 1 else 0))
        writeInt((if (hasPassword) 1 else 0))
        writeInt((if (firstLogin) 1 else 0))
        writeInt((defaultCulture ?: Culture.DEFAULT).id)
        writeString(city)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MyUser> = object : Parcelable.Creator<MyUser> {
            override fun createFromParcel(source: Parcel): MyUser {
                return MyUser(source)
            }

            override fun newArray(size: Int): Array<MyUser?> {
                return arrayOfNulls(size)
            }
        }
    }
}
