/*
 * Shows a month calendar with dots on days that have items, and below it a paged list of one day's
 * notes, events and users. The fragment is the view for CalendarPresenter. It calls selectMonth at
 * start and on every month scroll, and the presenter answers through showBadges. It calls
 * loadEvents on a day click, a refresh, a load-more, a retry and the first badge load, and the
 * presenter answers through showEvents or showErrorMessage. The shared selectedDate is null when
 * no day is chosen, and that blocks refresh, paging and adding notes. Notes are added through a
 * TextInputDialog and deleted through the presenter, which calls back to showNote and
 * onNoteDeleted.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.CalendarItem
import biz.cylevik.gifteka.models.Note
import biz.cylevik.gifteka.ui.events.show.EventActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.github.sundeepk.compactcalendarview.domain.Event
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

class CalendarFragment : RootFragment(), CompactCalendarView.CompactCalendarViewListener,
	LoadMoreAdapter.LoadMoreListener, TextInputDialog.TextInputListener, LoadStateHost,
	CalendarPresenter.CalendarView, EventsCalendarAdapter.EventItemClickListener,
	NotesCalendarAdapter.NoteActionListener, CalendarUserAdapter.OnUserSelectedListener {

	/**
	 * Lazy because requireContext throws before the fragment is attached; it is first read on a
	 * day click.
	 */
	private val selectedDayColor : Int by lazy { ContextCompat.getColor(requireContext(), R.color.indigo) }
	/**
	 * LLLL is the standalone month name, so the toolbar shows the month followed by the four-digit
	 * year.
	 */
	private val dateFormat = SimpleDateFormat("LLLL yyyy", Locale.getDefault())

	private lateinit var presenter: CalendarPresenter
	private lateinit var calendarView: CompactCalendarView
	private lateinit var srlItems : SwipeRefreshLayout
	private lateinit var rvItems : RecyclerView
	/**
	 * Created along with the fragment, with this fragment as the LoadMoreListener; the row
	 * delegates are registered in onCreate.
	 */
	private val adapter = LoadMoreAdapter<Any>(this)

	/**
	 * Starts at today so the first badge load also loads today's list. Null means no day is
	 * selected.
	 */
	private var selectedDate : Date? = Date()
	/**
	 * Makes sure the automatic load of selectedDate in showBadges happens only once, after the
	 * first month's badges arrive.
	 */
	private var initialSelectionPending : Boolean = true


	override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

	override lateinit var tvErrorMessage: TextView

	override val mainView: SwipeRefreshLayout
		get() = srlItems


	override fun getTitle() = getString(R.string.calendar_title)

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
	                          savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_calendar, container, false)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setHasOptionsMenu(true)
		presenter = CalendarPresenter(this)
		adapter.delegatesManager.addDelegate(NotesCalendarAdapter(requireContext(), this))
				.addDelegate(EventsCalendarAdapter(requireContext(), this))
				.addDelegate(CalendarUserAdapter(requireContext(), this))
		// Cleared on every fragment creation; onNoteDeleted also removes single entries from it.
		MonthEventsCache.clear()
		activity?.hideKeyboard()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Reads through this.view, which at this point is the view passed in; each cast throws if
		// the layout lacks that id.
		calendarView = this.view?.findViewById<View>(R.id.calendarView) as CompactCalendarView
		srlItems = this.view?.findViewById<View>(R.id.srlItems) as SwipeRefreshLayout
		rvItems = this.view?.findViewById<View>(R.id.rvItems) as RecyclerView
		 showDefaultState()
		 bindLoadAndError(this, requireActivity())
		 switchToMain(false)
		 setupRecyclerView()
		 calendarView.setLocale(TimeZone.getDefault(), Locale.getDefault())
		 // Any locale whose week does not start on Sunday is shown Monday-first, so a
		 // Saturday-first locale also gets Monday.
		 calendarView.setFirstDayOfWeek(if (GregorianCalendar().firstDayOfWeek != Calendar.SUNDAY) Calendar.MONDAY else Calendar.SUNDAY)
		 calendarView.setListener(this)

		// Выставляем стартовые параметры
		srlItems.setOnRefreshAction {
			// No request is made without a day, so the spinner has to be stopped here, because no
			// showEvents call will arrive.
			if (selectedDate == null) {
				srlItems.isRefreshing = false
			} else {
				presenter.loadEvents(selectedDate!!)
			}
		}
		val startDate = Date()
		updateToolbarTitle(startDate)
		// Загружаем данные
		presenter.selectMonth(startDate)
		setScreenName(getString(R.string.analytics_screen_calendar))
	}

	private fun setupRecyclerView() {
		rvItems.layoutManager = LinearLayoutManager(context)
		rvItems.adapter = adapter
	}

	/**
	 * @param dateClicked Нажатая дата
	 */
	override fun onDayClick(dateClicked: Date) {
		// Paging is stopped and the list cleared before the new request, so rows of the previous
		// day don't mix with the new day.
		adapter.stopLoadMore()
		calendarView.setCurrentSelectedDayBackgroundColor(selectedDayColor)
		selectedDate = dateClicked
		adapter.clear()
		switchToLoad()
		presenter.loadEvents(dateClicked)
	}

	/**
	 * Показывает сообщение об ошибке
	 *
	 * @param error сообщение об ошибке
	 */
	override fun showErrorMessage(error: String?) {
		tvErrorMessage.text = error
		switchToError()
	}

	override fun onMonthScroll(firstDayOfNewMonth: Date) {
		adapter.stopLoadMore()
		// Scrolling back to the current month selects today again. Any other month leaves no
		// selection, and colour 0 makes the selected-day highlight transparent until the user taps
		// a day.
		if (isInCurrentMonth(firstDayOfNewMonth)) {
			selectedDate = Date()
		} else {
			selectedDate = null
		}
		updateToolbarTitle(firstDayOfNewMonth)
		presenter.selectMonth(firstDayOfNewMonth)
		calendarView.setCurrentSelectedDayBackgroundColor(0)
	}

	private fun updateToolbarTitle(date : Date) {
		toolbar?.title = dateFormat.format(date)
	}

	/**
	 * Добавляет точки на календарь на даты со списками событий
	 *
	 * @param dates массив временных меток типа [org.threeten.bp.ZonedDateTime]
	 */
	override fun showBadges(dates: List<String>) {
		for (isoDate in dates) {
			addEventDot(isoDate, true)
		}
		// Only the first call of showBadges triggers this load; later months wait for a day click.
		if (initialSelectionPending && selectedDate != null) {
			initialSelectionPending = false
			presenter.loadEvents(selectedDate!!)
		}
	}

	/**
	 * Adds at most one green dot per day, so repeated badges or new notes never stack dots.
	 */
	private fun addEventDot(datetime: String, isoZoned: Boolean) {
		val epochMilli = toEpochMillis(datetime, isoZoned)
		val eventsOnDate = calendarView.getEvents(epochMilli)
		if (eventsOnDate.isEmpty()) {
			val ev1 = Event(Color.GREEN, epochMilli)
			calendarView.addEvent(ev1, true)
		}
	}

	/**
	 * A zoned string keeps its own offset; a local string is read in the device zone.
	 */
	private fun toEpochMillis(datetime: String, isoZoned: Boolean): Long {
		return if (isoZoned) {
			ZonedDateTime.parse(datetime).toInstant().toEpochMilli()
		} else {
			val localDateTime = LocalDateTime.parse(datetime)
			val zonedDateTime = localDateTime.atZone(ZoneId.systemDefault())
			zonedDateTime.toInstant().toEpochMilli()
		}
	}

	/**
	 * Проверяет, находится ли передаваемая дата в том же месяце что и текущая дата
	 *
	 * @return true, если даты находятся в одном месяце
	 */
	private fun isInCurrentMonth(date: Date): Boolean {
		// Both the given date and now are compared in the system zone, by month and year only.
		val dateTime = LocalDateTime.ofInstant(DateTimeUtils.toInstant(date), ZoneId.systemDefault())
		val now = LocalDateTime.now()
		return dateTime.month == now.month && dateTime.year == now.year
	}

	override fun showEvents(items: List<CalendarItem>) {
		// A pull-to-refresh reply replaces the list. Otherwise items are appended, which serves
		// later pages and the day-click load, since onDayClick already cleared the list.
		if (srlItems.isRefreshing) {
			srlItems.isRefreshing = false
			adapter.stopLoadMore()
			adapter.clear()
		}
		switchToMain()
		adapter.addItems(items)
	}

	override fun onDeleteClick(index: Int) {
		// The index comes from the row delegate; the cast throws if that row is not a
		// CalendarItem.
		val item = adapter.items[index] as CalendarItem
		val note = item.note
		if (note != null) presenter.deleteNote(note.id)
	}

	override fun onNoteDeleted(id: Int) {
		// Finds the row by note id; rows that are not CalendarItem, or that have no note, never
		// match.
		val index = adapter.items.indexOfFirst loop@ {
			val calendarItem = it as? CalendarItem ?: return@loop false
			val hasNote = calendarItem.note != null
			hasNote && (calendarItem.note!!.id == id)
		}
		if (index == -1) return
		val item = adapter.getItem(index) as CalendarItem?
		adapter.removeItemAt(index)
		// The day's dot and cache entry are removed only when no more pages can load and no
		// CalendarItem is left. note!! holds because the match above needed a note.
		if (!adapter.canLoadMore() && adapter.items.none { it is CalendarItem } && item != null) {
			val milli = toEpochMillis(item.note!!.date, true)
			calendarView.removeEvents(milli)
			MonthEventsCache.removeMonthEvent(item.note!!.date)
		}
	}

	override fun onItemClick(position: Int) {
		val event = adapter.items[position] as CalendarItem
		startActivity(EventActivity.createIntentBuilder(requireContext())
				.withEvent(event.event!!)
				.build())
	}

	override fun onUserClick(position: Int) {
		val event = adapter.items[position] as CalendarItem
		startActivity(OtherUserProfileActivity
				.createIntent(requireContext(), event.user!!))
	}

	override fun onLoadMore(page: Int) {
		// Pages load only for a selected day; the adapter's page number is passed through.
		if (selectedDate != null) presenter.loadEvents(selectedDate!!, page)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.calendar_menu, menu)
		super.onCreateOptionsMenu(menu, inflater)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.action_add) {
			if (selectedDate == null) {
				activity?.showToast(
						R.string.events_calendar_note_add_need_select_day)
			} else {
				TextInputDialog.TextInputDialogBuilder(context)
						.setTitle(R.string.event_calendar_item_action_add_title)
						.setTargetFragment(this)
						.setNegativeButtonText(android.R.string.cancel)
						.setPositiveButtonText(android.R.string.ok)
						.build()
						.show(childFragmentManager, null)
			}
			// The click is consumed even when only the toast is shown.
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onRetry() {
		// Retry always reloads today, whatever day or month is selected.
		presenter.loadEvents(Date())
	}

	override fun onTextEntered(isAccepted: Boolean, requestCode: Int, value: String?,
	                           extra: Bundle?) {
		// selectedDate!! depends on the dialog being opened only when a day is selected, as
		// onOptionsItemSelected ensures.
		if (isAccepted) presenter.addNote(selectedDate!!, value!!)
	}

	override fun showNote(calendarNote: Note) {
		activity?.hideKeyboard()
		// Adds a dot only if the note's day has none yet.
		addEventDot(calendarNote.date, true)
		adapter.addItem(CalendarItem(note = calendarNote))
		rvItems.scrollToPosition(0)
	}

	override fun onDestroyView() {
		// Subscriptions are cleared before the views go away, so presenter callbacks no longer
		// reach this fragment's views.
		presenter.clearSubscriptions()
		super.onDestroyView()
	}

	companion object {
		private val TAG = CalendarFragment::class.java.simpleName

		fun newInstance(): CalendarFragment {
			return CalendarFragment()
		}
	}

}
