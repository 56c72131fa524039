/*
 * Displays one article, handed over either as a parcelable extra or as an id for the presenter to
 * load. onCreate binds the views, sets up the load and error state, builds the ArticlePresenter
 * from both extras and asks it to load. The presenter then reports back through showArticle or
 * showErrorMessage, and onRetry asks it again. While the activity is started, app bar offset
 * changes recolor the toolbar text and icons whenever the collapse flag flips.
 */
package biz.cylevik.gifteka.ui.feed.article

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import biz.cylevik.gifteka.models.Article
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.events.show.EventActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import org.threeten.bp.LocalDateTime
import unnamed.ArticlePresenter
import unnamed.DateFormatting
import unnamed.DelayConfig
import unnamed.LoadStateHost
import unnamed.ViewStateSwitcher

class ArticleActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener, LoadStateHost, ArticlePresenter.ArticleView {
    companion object {
        /**
         * Fraction of the app bar's total scroll range that onOffsetChanged compares against to
         * set the collapse flag.
         */
        private val COLLAPSE_THRESHOLD = 0.01

        /**
         * Only the article extra is set, so onCreate reads the id as its default of -1.
         */
        fun createIntent(context: Context, article: Article): Intent {
            return Intent(context, ArticleActivity::class.java).apply {
                putExtra("com.gifteka.extra.ARTICLE", article)
            }
        }

        /**
         * No article extra is set here, so the presenter receives a null article together with
         * this id.
         */
        fun createIntentForId(context: Context, id: Long): Intent {
            return Intent(context, ArticleActivity::class.java).apply {
                putExtra("com.gifteka.extra.EXTRA_ARTICLE_ID", id)
            }
        }

    }

    private lateinit var vgContent: ViewGroup
    private lateinit var appBar: AppBarLayout
    private lateinit var sdvPhoto: SimpleDraweeView
    private lateinit var webView: WebView
    private lateinit var btnNavigate: Button

    /**
     * Starts false, so the first offset callback recolors the toolbar only if it computes true.
     */
    private var collapsed = false

    private val lightSecondaryColor by lazy { ContextCompat.getColor(this, R.color.light_text_secondary) }
    private val lightPrimaryColor by lazy { ContextCompat.getColor(this, R.color.light_text_primary) }

    private val darkSecondaryColor by lazy { ContextCompat.getColor(this, R.color.dark_text_secondary) }
    private val darkPrimaryColor by lazy { ContextCompat.getColor(this, R.color.dark_text_primary) }

    private val primaryColor by lazy { ContextCompat.getColor(this, R.color.indigo) }

    override lateinit var tvErrorMessage: TextView

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    override val mainView: View
        get() = vgContent

    private lateinit var presenter: ArticlePresenter

    /**
     * One shared white filter, applied to both the navigation icon and the share menu icon.
     */
    private val whiteFilter = PorterDuffColorFilter(
            Color.WHITE, PorterDuff.Mode.SRC_IN)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article)
        vgContent = findViewById<View>(R.id.vgContent) as ViewGroup
        webView = findViewById(R.id.webview)
        appBar = findViewById(R.id.appBar)
        sdvPhoto = findViewById(R.id.sdvPhoto)
        btnNavigate = findViewById(R.id.btnNavigate)
        showDefaultState()
        // Runs before switchToLoad so that the load and error views are set up when the loading
        // state is first shown.
        bindLoadAndError(this, this)
        presenter = ArticlePresenter(this,
                intent.getParcelableExtra("com.gifteka.extra.ARTICLE"),
                intent.getLongExtra("com.gifteka.extra.EXTRA_ARTICLE_ID", -1L))
        // The loading state is shown first; showArticle switches to the main content and
        // showErrorMessage switches back.
        switchToLoad(false)
        presenter.loadArticle()
        configureWebView()
        // The double-bang operators throw if the base activity has no toolbar or the toolbar has
        // no navigation icon.
        toolbar!!.navigationIcon!!.setColorFilter(whiteFilter)
    }

    private fun configureWebView() {
        webView.apply {
            webViewClient = WebViewClient()
            settings.useWideViewPort
            settings.loadsImagesAutomatically = true
            settings.javaScriptEnabled = true
            settings.defaultTextEncodingName = "UTF-8"
            // isNestedScrollingEnabled is a View property from API 21 onward, so the call is
            // skipped on older releases.
            if(android.os.Build.VERSION.SDK_INT >= 21)
                isNestedScrollingEnabled = false
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so offset callbacks only reach a started
        // activity.
        appBar.addOnOffsetChangedListener(this)
    }

    override fun onStop() {
        appBar.removeOnOffsetChangedListener(this)
        super.onStop()
    }

    override fun showArticle(article: Article) {
        switchToMain()
        supportActionBar!!.apply {
            title = article.title
            subtitle = DateFormatting.formatDate(article.publishDate, LocalDateTime.now())
        }
        sdvPhoto.setImageURI(article.preview?.middle)

        article.apply {
            // The navigate button is hidden when the article has no linked event and is given a
            // click listener otherwise.
            if (eventId == null) {
                btnNavigate.visibility = View.GONE
            } else {
                // Inside apply, this is the article, which is passed to the listener along with
                // the activity and the configured delay.
                btnNavigate.setOnClickListener(NavigateClickListener(DelayConfig.delay, this@ArticleActivity, this))
            }
        }

        // The description is put into the formatted string resource, and the resulting HTML is
        // loaded straight into the WebView.
        webView.loadData(getString(R.string.article_webview_html, article.description), "text/html; charset=utf-8", null)
    }

    class NavigateClickListener(
            private val delay: Long,
            private val activity: ArticleActivity,
            private val article: Article
    ): View.OnClickListener {

        private var clickEnabled: Boolean = true

        fun setClickEnabled(boolean: Boolean) {
            this.clickEnabled = boolean
        }

        override fun onClick(view: View) {
            // Further clicks are ignored until the delay has passed
            if (clickEnabled) {
                clickEnabled = false
                activity.startActivity(EventActivity.createIntentBuilder(activity)
                        .withEventId(article.eventId!!)
                        .build())
                activity.finish()
                // Posting on the clicked view re-enables clicks after the delay in milliseconds,
                // even though the activity has just been finished.
                view.postDelayed(object:Runnable {
                    override fun run() {
                        setClickEnabled(true)
                    }
                }, delay)
            }
        }

    }

    override fun showErrorMessage(errorMessage: String?) {
        tvErrorMessage.text = errorMessage
        switchToLoad()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.feed_article_menu, menu)
        menu.findItem(R.id.action_share).icon.setColorFilter(whiteFilter)
        return true
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Float division of the offset magnitude by the range. With a range of 400, an offset of
        // -3 gives 0.0075, which is below 0.01, so the flag is true and light colors are used. An
        // offset of -200 gives 0.5, so the flag is false and dark text with indigo icons is used.
        // If the range is 0, the result is NaN or infinity, and the flag is false.
        val collapsed = Math.abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange < COLLAPSE_THRESHOLD
        // Colors are reapplied only when the flag changes, not on every scroll callback.
        if (this.collapsed != collapsed) {
            this.collapsed = collapsed
            if (collapsed) {
                toolbar?.apply {
                    setTitleTextColor(lightPrimaryColor)
                    setSubtitleTextColor(lightSecondaryColor)
                    navigationIcon?.setColorFilter(lightPrimaryColor, PorterDuff.Mode.SRC_IN)
                    overflowIcon?.setColorFilter(lightPrimaryColor, PorterDuff.Mode.SRC_IN)
                }
            } else {
                toolbar?.apply {
                    setTitleTextColor(darkPrimaryColor)
                    setSubtitleTextColor(darkSecondaryColor)
                    navigationIcon?.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
                    overflowIcon?.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs each time the menu is prepared, so the share item inflated in onCreateOptionsMenu
        // is kept hidden.
        menu.findItem(R.id.action_share).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                // The activity is passed to the presenter as the context for sharing, and true
                // marks the item as handled.
                presenter.shareArticle(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRetry() {
        presenter.loadArticle()
    }
}
