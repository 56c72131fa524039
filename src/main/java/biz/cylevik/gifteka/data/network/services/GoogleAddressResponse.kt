/*
 * Holds a geocoding reply: a status, an optional error message and the list of results.
 */
package biz.cylevik.gifteka.data.network.services

class GoogleAddressResponse(
        val error_message: String?,
        val status: String?,
        val results: List<GoogleAddressResults>
)
