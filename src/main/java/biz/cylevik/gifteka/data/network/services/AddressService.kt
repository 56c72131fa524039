package biz.cylevik.gifteka.data.network.services

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url
import rx.Single

interface AddressService {

    /**
     * The absolute URL overrides the Retrofit base URL, so this goes straight to the geocoder at
     * [GEOCODER_URL].
     */
    @GET
    fun getAddressByCoordinates(@Url url: String, @Query("key") key: String, @Query("latlng") latlng: String, @Query("language") language: String): Single<GoogleAddressResponse>

    companion object {
        /** Google's geocoder; the setting gifteka.geocoder_base_url (a system property) points it elsewhere. */
        val GEOCODER_URL: String
            get() = System.getProperty("gifteka.geocoder_base_url", "https://maps.googleapis.com/") + "maps/api/geocode/json"
    }
}
