/*
 * Retrofit calls for the calendar: entries and badge dates from a start date string, plus adding
 * and deleting notes. Dates are sent as strings that the caller formats.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Single

interface CalendarService {

    /**
     * Each returned CalendarResponse may hold an event, a user or a note, and offset and count
     * page the list.
     */
    @FormUrlEncoded
    @POST("calendar/events")
    fun loadEventsByDate(@Field("start") start: String, @Field("offset") offset: Int, @Field("count") count: Int): Single<BaseResponse<List<CalendarResponse>>>

    @FormUrlEncoded
    @POST("calendar/badges")
    fun loadBadgesByDate(@Field("start") start: String): Single<BaseResponse<List<String>>>

    @FormUrlEncoded
    @POST("calendar/addNote")
    fun addNote(@Field("date") date: String, @Field("comment") comment: String): Single<BaseResponse<NoteResponse>>

    /**
     * Deletion takes the numeric noteId from the NoteResponse that addNote returned.
     */
    @FormUrlEncoded
    @POST("calendar/deleteNote")
    fun deleteNote(@Field("noteId") noteId: Int): Single<BaseResponse<Boolean>>

}
