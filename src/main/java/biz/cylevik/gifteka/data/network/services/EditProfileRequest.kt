/*
 * Builds the field map for a profile edit. Only FirstName is always present, and every nullable
 * argument that is null is left out.
 */
package biz.cylevik.gifteka.data.network.services

class EditProfileRequest(
    firstName: String,
    lastName: String?,
    gender: Long?,
    birthday: String?,
    hideAge: Boolean?,
    includeInEmailSearch: Boolean?,
    includeInPhoneSearch: Boolean?,
    city: String?
) : HashMap<String, Any>() {

    /**
     * Shorthand for changing only the name: all other fields are null and so are omitted from the
     * map.
     */
    constructor(firstName: String, lastName: String?) : this(firstName, lastName, null, null, null, null, null, null)

    init {
        put("FirstName", firstName)
        put("LastName", lastName)
        put("Gender", gender)
        birthday?.let {  put("Birthday", birthday) }
        put("HideAge", hideAge)
        put("IncludeInEmailSearch", includeInEmailSearch)
        put("IncludeInPhoneSearch", includeInPhoneSearch)
        put("City", city)
    }

    // Skips null values instead of storing them
    fun put(key: String, value: Any?) {
        if (value != null) {
            super.put(key, value)
        }
    }
}
