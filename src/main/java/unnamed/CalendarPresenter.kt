/*
 * Loads calendar data for a CalendarView and hands the results back to it on the main thread.
 * Month picks from selectMonth go through a debounced subject into loadBadges. loadBadges fetches
 * a month's event dates, shifts past-year dates forward and caches them through MonthEventsStorer
 * before showing them. loadEvents fetches one page of a day's items, and deleteNote and addNote
 * change notes. Every request reports failure through view.showError. A failure that is not an
 * ApiException is logged and replaced by code -1 with a generic localized message.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.CalendarService
import biz.cylevik.gifteka.data.network.services.NoteResponse
import biz.cylevik.gifteka.models.CalendarItem
import biz.cylevik.gifteka.models.Note
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit
import rx.Subscription
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class CalendarPresenter: BasePresenter<CalendarPresenter.CalendarView> {

    private var badgesSubscription: Subscription? = null
    /**
     * Receives every month the user picks; only the debounced stream subscribed in the constructor
     * reads from it.
     */
    private val monthSelectedSubject: BehaviorSubject<Date> = BehaviorSubject.create()

    private val calendarService = RestApi.createService(CalendarService::class.java)

    /**
     * Produces the month key, such as "03-2021", that is sent as the request parameter and used as
     * the MonthEventsCache key, so both must keep this pattern.
     */
    private val monthFormatter = SimpleDateFormat("MM-yyyy", Locale.getDefault())
    private val dayFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    constructor(view: CalendarView): super(view) {
        // The debounce drops months that are followed by another pick within 600 ms, so fast
        // scrolling through months loads only the month the user stops on.
        val monthSubscription = monthSelectedSubject
            .debounce(600, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                loadBadges(it)
            }
        addSubscription(monthSubscription)
    }

    fun selectMonth(date: Date) {
        monthSelectedSubject.onNext(date)
    }

    fun loadBadges(date: Date) {
        // Cancels any badge request still running, so a slower reply for an earlier month cannot
        // overwrite the badges of the month now selected.
        badgesSubscription?.unsubscribe()
        view.showLoadingDialog()
        val paramMonth = monthFormatter.format(date)
        // map runs before doOnSuccess, so the cache receives the year-adjusted dates under the
        // same month key that was sent to the server.
        val single = calendarService.loadBadgesByDate(paramMonth)
            .subscribeOn(Schedulers.io())
            .compose(networkTransformer())
            .map { adjustDates(it, date) }
            .doOnUnsubscribe { view.hideLoadingDialog() }
            .doOnSuccess(MonthEventsStorer(paramMonth))
            .observeOn(AndroidSchedulers.mainThread())
        val subscription = single.subscribe(object : SingleSubscriber<List<String>>() {
            override fun onSuccess(value: List<String>?) {
                view.showBadges(value ?: Collections.emptyList())
            }

            override fun onError(error: Throwable) {
                if (error is ApiException) {
                    view.showError(error.code, error.message)
                } else {
                    Log.d("Network", error.message, error)
                    val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                    view.showError(apiException.code, apiException.message)
                }
            }
        })
        // Kept only so the next loadBadges call can cancel this request.
        badgesSubscription = subscription
    }

    // Dates from earlier years are moved forward by the whole-year difference
    private fun adjustDates(dates: List<String>, startDate: Date): List<String> {
        // The reference point is one month after the requested date, which is the end of the
        // requested month when the date is its first day.
        val endDate = ZonedDateTime.ofInstant(DateTimeUtils.toInstant(startDate), ZoneId.systemDefault()).plusMonths(1)
        val result = mutableListOf<String>()
        for (date in dates) {
            val eventDate = ZonedDateTime.parse(date)
            // Counts whole years only and is negative when the event lies at least a full year
            // before endDate. An event 1 year 10 months before endDate gives -1 and moves forward
            // one year, ending up ten months before endDate.
            val diffInYears = ChronoUnit.YEARS.between(endDate, eventDate)
            if (diffInYears < 0) {
                val adjustedDate = eventDate.plusYears(Math.abs(diffInYears))
                result.add(adjustedDate.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
            } else {
                // Events less than a full year before endDate, or after it, keep their original
                // string unchanged.
                result.add(date)
            }
        }
        return result
    }

    /**
     * Requests pages of 10 items, with page 0 as the default; a null body becomes an empty list
     * before it reaches the view.
     */
    fun loadEvents(date: Date, page: Int = 0) {
        val paramDate = dayFormatter.format(date)
        // The result of subscribe is not stored, so loadBadges cannot cancel this request.
        val single = calendarService.loadEventsByDate(paramDate, page, 10)
            .subscribeOn(Schedulers.io())
            .compose(networkTransformer())
            .map(CalendarResponseMapper)
            .observeOn(AndroidSchedulers.mainThread())
        single.subscribe(object : SingleSubscriber<List<CalendarItem>?>() {
            override fun onSuccess(value: List<CalendarItem>?) {
                view.showEvents(value ?: Collections.emptyList())
            }

            override fun onError(error: Throwable) {
                if (error is ApiException) {
                    view.showError(error.code, error.message)
                } else {
                    Log.d("Network", error.message, error)
                    val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                    view.showError(apiException.code, apiException.message)
                }
            }
        })
    }

    /**
     * The loading dialog is shown before the call and hidden through doOnUnsubscribe when the
     * subscription ends. The view gets only the id back, because the response value is ignored.
     */
    fun deleteNote(id: Int) {
        view.showLoadingDialog()
        val single = calendarService.deleteNote(id)
            .subscribeOn(Schedulers.io())
            .compose(networkTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnUnsubscribe { view.hideLoadingDialog() }
        single.subscribe(object : SingleSubscriber<Boolean?>() {
            override fun onSuccess(value: Boolean?) {
                view.onNoteDeleted(id)
            }

            override fun onError(error: Throwable) {
                if (error is ApiException) {
                    view.showError(error.code, error.message, false)
                } else {
                    Log.d("Network", error.message, error)
                    val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                    view.showError(apiException.code, apiException.message, false)
                }
            }
        })
    }

    /**
     * The date is sent as a "yyyy-MM-dd" day string. The NoteResponse the server returns is turned
     * into a Note for the view.
     */
    fun addNote(date: Date, text: String) {
        view.showLoadingDialog()
        val paramDate = dayFormatter.format(date)
        val single = calendarService.addNote(paramDate, text)
            .subscribeOn(Schedulers.io())
            .compose(networkTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnUnsubscribe { view.hideLoadingDialog() }
        single.subscribe(object : SingleSubscriber<NoteResponse>() {
            override fun onSuccess(value: NoteResponse?) {
                view.showNote(value!!.toModel())
            }

            override fun onError(error: Throwable) {
                if (error is ApiException) {
                    view.showError(error.code, error.message, false)
                } else {
                    Log.d("Network", error.message, error)
                    val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                    view.showError(apiException.code, apiException.message, false)
                }
            }
        })
    }

    /**
     * Callbacks that the presenter invokes on the main thread; showError and the loading dialog
     * methods come from BaseView.
     */
    interface CalendarView: BaseView {
        fun showBadges(badges: List<String>)
        fun showNote(note: Note)
        fun showEvents(items: List<CalendarItem>)
        fun onNoteDeleted(id: Int)
    }

    companion object
}
