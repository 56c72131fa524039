/*
 * Address part from a geocoder reply; isCity is true only for a "locality" type and false when
 * types is null.
 */
package biz.cylevik.gifteka.data.network.services

class AddressComponent(
    val short_name: String,
    val types: List<String>?
) {
    fun isCity() = types?.any { it == "locality" } ?: false
}
