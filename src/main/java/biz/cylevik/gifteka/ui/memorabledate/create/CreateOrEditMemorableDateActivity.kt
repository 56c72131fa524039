/*
 * Screen that creates a new memorable date or edits an existing one, choosing the mode by whether
 * the launching intent carries a MemorableDate extra. The form collects a title, a description and
 * a day, and hands them to a presenter picked for the mode. The presenter answers through the
 * MemorableView callbacks. After a save the activity may add a calendar event and then finishes
 * with RESULT_OK; onSkipTour instead finishes with code 100 and returns the original extra.
 * Launcher builds both kinds of intent and reads that extra back from a result.
 */
package biz.cylevik.gifteka.ui.memorabledate.create

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import biz.cylevik.gifteka.models.MemorableDate
import biz.cylevik.gifteka.ui.base.BaseActivity

import com.gifteka.R

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

import unnamed.CreateMemorablePresenter
import unnamed.DateFormatting
import unnamed.EditMemorablePresenter
import unnamed.MemorablePresenter
import unnamed.addEventToCalendar
import unnamed.hideKeyboard
import unnamed.setOnClickAction
import unnamed.setTextAndMoveCursor
import unnamed.toStartOfDayZoned

class CreateOrEditMemorableDateActivity : BaseActivity(), DatePickerDialog.OnDateSetListener,
        MemorablePresenter.MemorableView {


    private lateinit var etTitle: EditText
    private lateinit var etDescription: EditText
    private lateinit var vgDate: ViewGroup
    private lateinit var tvDate: TextView
    private lateinit var switchAddToCalendar: SwitchCompat
    private lateinit var vgActionAdd: ViewGroup
    private lateinit var tvAction: TextView

    private lateinit var presenter: MemorablePresenter

    /**
     * Localized long date style, so the shown text follows the device locale rather than a fixed
     * pattern.
     */
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
    /**
     * Defaults to today so create mode shows a date before the picker is opened; edit mode
     * overwrites it in populateForm.
     */
    private var selectedDate: LocalDate = LocalDate.now()

    /**
     * Lazy so the intent is read only once the activity has one; null when launched through
     * intentForCreate, which puts no extra.
     */
    private val memorableDate: MemorableDate? by lazy {
        intent.getParcelableExtra<MemorableDate>("com.gifteka.EXTRA_MEMORABLE_DATE")
    }

    private val isEditMode: Boolean by lazy {
        memorableDate != null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_memorable_date)

        etTitle = findViewById(R.id.etTitle) as EditText
        etDescription = findViewById(R.id.etDescription) as EditText
        vgDate = findViewById(R.id.vgDate) as ViewGroup
        tvDate = findViewById(R.id.tvDate) as TextView
        switchAddToCalendar = findViewById(R.id.switchAddToCalendar) as SwitchCompat
        vgActionAdd = findViewById(R.id.vgAction) as ViewGroup
        tvAction = findViewById(R.id.tvAction) as TextView

        // Listeners are set before presenter is assigned, which works because clicks are delivered
        // only after onCreate returns, and both branches assign it.
        setClickListeners()

        if (isEditMode) {

            tvAction.text = getString(R.string.memorable_date_create_action_save)

            // isEditMode is true only when memorableDate is non-null, so these !! calls do not
            // throw.
            populateForm(memorableDate!!)

            presenter = EditMemorablePresenter(this, memorableDate!!.id)
        } else {
            tvAction.text = getString(R.string.memorable_date_create_action_add)

            updateDateText(selectedDate)

            presenter = CreateMemorablePresenter(this)
        }
    }

    override fun onDestroy() {
        // Clears the presenter's subscriptions while the views still exist, before the base class
        // tears the activity down.
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    private fun setClickListeners() {
        vgDate.setOnClickAction { showDatePicker() }
        vgActionAdd.setOnClickAction { submitForm() }
    }

    private fun updateDateText(date: LocalDate) {
        tvDate.text = date.format(dateFormatter)
    }

    private fun populateForm(date: MemorableDate) {
        etTitle.setTextAndMoveCursor(date.title)
        etDescription.setTextAndMoveCursor(date.description)
        // The stored date is parsed with its zone and reduced to a calendar day, since the picker
        // and submit path work only on LocalDate.
        selectedDate = DateFormatting.parseToZone(date.date).toLocalDate()
        updateDateText(selectedDate)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_memorable_date, menu)

        val deleteItem = menu.findItem(R.id.action_remove)
        // Tints the remove icon indigo; the ?. calls skip the tint if the item or its icon is
        // absent.
        deleteItem?.icon?.setColorFilter(ContextCompat.getColor(this, R.color.indigo), PorterDuff.Mode.SRC_IN)

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val deleteItem = menu.findItem(R.id.action_remove)
        // Hides the remove action in create mode, where there is nothing to delete and the
        // presenter is not an EditMemorablePresenter.
        deleteItem.isVisible = isEditMode

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_remove -> {
                removeDate()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The remove item is visible only in edit mode (see onPrepareOptionsMenu), and in edit mode
     * the presenter is always an EditMemorablePresenter.
     */
    private fun removeDate() {
        (presenter as EditMemorablePresenter).deleteMemorableDate()
    }


    private fun submitForm() {
        val title = etTitle.text.toString()
        val description = etDescription.text.toString()

        // The day is widened to its start in a zone before saving; completion arrives later
        // through showMemorableDate, not here.
        presenter.saveMemorableDate(title, description, selectedDate.toStartOfDayZoned())
    }

    private fun showDatePicker() {
        // DatePickerDialog uses zero-based months, so March (monthValue 3) is passed as 2;
        // onDateSet adds the 1 back.
        DatePickerDialog(this, this,
                selectedDate.year,
                selectedDate.monthValue - 1,
                selectedDate.dayOfMonth)
                .show()
    }

    override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Convert the picker's zero-based month back: a picked month of 11 becomes December (12).
        selectedDate = LocalDate.of(year, month + 1, dayOfMonth)
        updateDateText(selectedDate)
    }


    override fun showMemorableDate(memorableDate: MemorableDate) {
        Log.d(TAG, "isChecked = ${switchAddToCalendar.isChecked}")
        // The calendar event is built from the current form fields and selectedDate, not from the
        // MemorableDate the presenter returned.
        if (switchAddToCalendar.isChecked) {
            val title = etTitle.text.toString()
            val description = etDescription.text.toString()
            val success = addEventToCalendar(date = selectedDate,
                    title = title,
                    description = description)
            // A failed calendar insert only shows a toast; the activity still sets its result and
            // finishes below.
            if (!success) {
                Toast.makeText(this, R.string.memorable_date_error_not_found_calendar_app, Toast.LENGTH_LONG).show()
            }
        }

        hideKeyboard()
        setResult(RESULT_OK)
        finish()
    }

    override fun onSkipTour() {
        hideKeyboard()
        val data = Intent()
        // In create mode memorableDate is null, so the extra carries null; callers read it with
        // extractMemorableDate.
        data.putExtra("com.gifteka.EXTRA_MEMORABLE_DATE", memorableDate)
        // Result code 100 lets the caller tell a skipped tour apart from a RESULT_OK save.
        setResult(100, data)
        finish()
    }

    companion object Launcher {
        private val TAG = "___" + CreateOrEditMemorableDateActivity::class.java.simpleName


        /**
         * Puts no extra, so the activity opens in create mode.
         */
        fun intentForCreate(context: Context): Intent {
            return Intent(context, CreateOrEditMemorableDateActivity::class.java)
        }

        /**
         * Stores the date under the same key that memorableDate reads, which puts the activity in
         * edit mode.
         */
        fun intentForEdit(context: Context, memorableDate: MemorableDate): Intent {
            return Intent(context, CreateOrEditMemorableDateActivity::class.java)
                    .putExtra("com.gifteka.EXTRA_MEMORABLE_DATE", memorableDate)
        }

        /**
         * Returns null for a null intent or one without the extra, such as an onSkipTour result
         * from create mode.
         */
        fun extractMemorableDate(intent: Intent?): MemorableDate? {
            return intent?.getParcelableExtra("com.gifteka.EXTRA_MEMORABLE_DATE")
        }
    }
}
