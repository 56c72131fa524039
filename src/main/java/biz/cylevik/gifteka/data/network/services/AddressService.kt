package biz.cylevik.gifteka.data.network.services

import retrofit2.http.GET
import retrofit2.http.Query
import rx.Single

interface AddressService {

    /**
     * The absolute URL overrides the Retrofit base URL, so this goes straight to Google geocoding.
     */
    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    fun getAddressByCoordinates(@Query("key") key: String, @Query("latlng") latlng: String, @Query("language") language: String): Single<GoogleAddressResponse>

}
