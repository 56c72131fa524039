/*
 * Holds one geocoding result, made of a formatted address and its address components.
 */
package biz.cylevik.gifteka.data.network.services

class GoogleAddressResults(
        val formatted_address: String,
        val address_components: List<AddressComponent>
) {
    /**
     * Scans the components in order on each read and returns the first whose isCity() is true, or
     * null when none match or the list is empty.
     */
    val firstCity: AddressComponent?
        get() {
            for (item in address_components) {
                if (item.isCity()) {
                    return item
                }
            }
            return null
        }

}
