/*
 * Shows one memorable date passed in by the launching intent: its title, its description, and its
 * date formatted against the current moment. When the date is archived, it also sets an archived
 * subtitle and dims the whole screen. Callers build the intent with createIntent, and the lazy
 * property reads the Parcelable back out on first use in onCreate.
 */
package biz.cylevik.gifteka.ui.profile.other.memorabledate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.MemorableDate
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R
import org.threeten.bp.LocalDateTime
import unnamed.DateFormatting

class ShowMemorableDateActivity : BaseActivity() {
    companion object {
        /**
         * The same key is used to write the extra in createIntent and to read it in the lazy
         * property, so the two must stay in sync.
         */
        private const val EXTRA_MEMORABLE_DATE = "com.gifteka.EXTRA_MEMORABLE_DATE"

        fun createIntent(context: Context,
                         memorableDate: MemorableDate): Intent {

            return Intent(context, ShowMemorableDateActivity::class.java).apply {
                putExtra(EXTRA_MEMORABLE_DATE, memorableDate)
            }
        }
    }

    /**
     * This is first evaluated in onCreate, so the screen must be started through createIntent for
     * the extra to be present.
     */
    private val memorableDate by lazy {
        intent.getParcelableExtra<MemorableDate>(EXTRA_MEMORABLE_DATE)
    }

    private lateinit var rootView: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var dateView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memorable_date)

        // The lateinit views are assigned right after setContentView and before any of them are
        // used below.
        rootView = findViewById(R.id.vgRoot)
        titleView = findViewById(R.id.tvTitle)
        descriptionView = findViewById(R.id.tvDescription)
        dateView = findViewById(R.id.tvDate)

        titleView.text = memorableDate.title
        descriptionView.text = memorableDate.description
        // LocalDateTime.now() is passed along with the date as the reference moment for
        // formatting.
        dateView.text = DateFormatting.formatDate(memorableDate.date, LocalDateTime.now())

        if (memorableDate.isArchived) {
            // The toolbar is nullable, so the subtitle appears only when one exists, but the
            // dimming is applied either way.
            toolbar?.setSubtitle(R.string.memorable_date_status_archived)
            showArchived()
        }
    }

    // Dims the whole screen for archived dates
    fun showArchived() {
        // Alpha on the root view also fades every child, so the whole layout is drawn at 37%
        // opacity.
        rootView.alpha = 0.37F
    }
}
