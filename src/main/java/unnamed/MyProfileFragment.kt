/*
 * Profile screen with a collapsing app bar holding avatar and balance above a tabbed ViewPager.
 * onViewCreated binds the views, links pager and tabs, picks the currency and starts two balance
 * sources: BalancePresenter results through showBalance, and bus updates that carry their own
 * currency. While the fragment is resumed, app bar offsets resize the pager to the space under the
 * header and toggle the header overlay and the toolbar title. The tour, charge and photo
 * activities report back through onActivityResult under the companion's request codes. A picked
 * photo is previewed and handed to MainActivity for upload.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.paypal.ApprovePayment
import biz.cylevik.gifteka.ui.EmptyPhotoActivity
import biz.cylevik.gifteka.ui.apptour.AppTourActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import biz.cylevik.gifteka.ui.settings.SettingsActivity
import biz.cylevik.gifteka.ui.settings.paypal.charge.ChargeMoneyActivity

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

import java.io.File
import java.net.URI

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class MyProfileFragment : BellToolbarFragment(), AppBarLayout.OnOffsetChangedListener, BalancePresenter.BalanceView {
    /**
     * All lateinit views are set in onViewCreated; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appbar: AppBarLayout
    private lateinit var sdvAvatar: SimpleDraweeView
    private lateinit var tvBalance: TextView
    private lateinit var btnChargeMoney: Button

    private lateinit var vgCollapsing: ViewGroup
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    /**
     * Built with childFragmentManager, so the tab fragments are nested in this fragment's
     * lifecycle.
     */
    private lateinit var tabsAdapter: ProfileTabsAdapter

    /**
     * Starts false; onOffsetChanged updates it and setToolbarTitle reads it.
     */
    private var collapsed: Boolean = false
    /**
     * Last file picked for the avatar, set in onFilePicked and written out by onSaveInstanceState.
     */
    private var uploadFile: File? = null

    /**
     * Set once in onViewCreated and used for every presenter load, the charge screen and
     * showBalance.
     */
    private lateinit var currentCurrency: Currency

    private lateinit var presenter: BalancePresenter

    /**
     * Set by observeBalanceUpdates and released in onDestroy.
     */
    private var balanceSubscription: Subscription? = null

    /**
     * Lazy because resources and context are only usable once the fragment is attached; each value
     * is read once.
     */
    private val profileAvatarSize: Int by lazy { resources.getDimensionPixelSize(R.dimen.profile_avatar_size) }
    private val screenHeight: Int by lazy { getScreenHeight(requireContext()) }
    /**
     * 0 when the platform has no status_bar_height dimension, so the pager height sum then
     * subtracts nothing for it.
     */
    private val statusBarHeight: Int by lazy { getStatusBarHeight3() }
    private val mainBottomMenuHeight: Int by lazy { resources.getDimensionPixelSize(R.dimen.main_bottom_menu_height) }

    /**
     * Same string that onOffsetChanged puts back into the toolbar when the overlay is hidden.
     */
    override fun getTitle() = getString(R.string.profile_title)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached here; the fragment manager adds the returned view to container.
        return inflater.inflate(R.layout.fragment_my_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindBellView(view)

        // this.view is the view just passed in; an id absent from the layout makes the cast throw,
        // since null can't become these non-null types.
        appbar = this.view?.findViewById<View>(R.id.appbar) as AppBarLayout
        sdvAvatar = this.view?.findViewById<View>(R.id.sdvAvatar) as SimpleDraweeView
        viewPager = this.view?.findViewById<View>(R.id.viewPager) as ViewPager
        tabLayout = this.view?.findViewById<View>(R.id.tabLayout) as TabLayout
        tvBalance = this.view?.findViewById<View>(R.id.tvBalance) as TextView
        btnChargeMoney = this.view?.findViewById<View>(R.id.btnChargeMoney) as Button
        vgCollapsing = this.view?.findViewById<View>(R.id.vgCollapsing) as ViewGroup

        // The fragment is the presenter's BalanceView, so loaded balances come back through
        // showBalance.
        presenter = BalancePresenter(this)

        tabsAdapter = ProfileTabsAdapter(childFragmentManager, requireContext())

        viewPager.adapter = tabsAdapter
        // Tabs are built from the adapter, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager)

        bindClickListeners()
        // Falls back to the default currency when no user is signed in.
        currentCurrency = AuthManager.getCurrentUser()?.defaultCurrency ?: Currency.DEFAULT_CURRENCY
        // The presenter load and the bus subscription both write tvBalance, so whichever arrives
        // last is shown.
        presenter.loadConvertedBalance(currentCurrency)
        observeBalanceUpdates()
    }

    override fun setToolbarTitle(title: String) {
        // Keeps the toolbar title blank while the flag set in onOffsetChanged is true, so callers
        // can't override that state.
        if (collapsed) {
            super.setToolbarTitle("")
        } else {
            super.setToolbarTitle(title)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so offset callbacks arrive only while the fragment
        // is resumed.
        appbar.addOnOffsetChangedListener(this)
    }

    override fun onPause() {
        appbar.removeOnOffsetChangedListener(this)
        super.onPause()
    }

    override fun onDestroy() {
        presenter.clearSubscriptions()
        // The bus subscription made in onViewCreated is released here together with the
        // presenter's subscriptions.
        balanceSubscription?.unsubscribe()
        balanceSubscription = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved as a file Uri only when a file has been picked.
        uploadFile?.let { outState.putParcelable(ARG_UPLOAD_FILE_URI, Uri.fromFile(it)) }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The items added here are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.profile_menu, menu)
    }

    /**
     * Handled ids return true; any other id returns the parent's answer.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                startActivity(SettingsActivity.createIntent(requireContext()))
            }
            // The tour runs for a result; an OK result reloads the balance.
            R.id.action_about -> startActivityForResult(AppTourActivity.createIntent(requireContext()), REQUEST_CODE_START_TOUR)
            // Only a recipient is set, so subject and body open empty.
            R.id.action_feedback -> Mailer.sendEmail(requireContext(), "feedback@app.example")
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every non-OK result is ignored, including a cancelled photo pick or charge.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Request codes not listed below are ignored.
        when (requestCode) {
            REQUEST_CODE_START_TOUR -> {
                presenter.loadConvertedBalance(currentCurrency)
            }

            REQUEST_CODE_CHARGE_MONEY -> {
                // Without the payment extra, nothing is shown and the balance is not reloaded.
                val payment = data?.getParcelableExtra<ApprovePayment>(ChargeMoneyActivity.extraOutPaymentKey) ?: return
                // The message is built now, while data is at hand, and only shown once the
                // fragment is resumed.
                val message: String = if (payment.completed) {
                    // A completed payment must carry currency, amount and fee; the non-null
                    // assertions throw otherwise.
                    getString(R.string.charge_money_dialog_success_message, payment.currency!!.format(payment.amount!!), payment.currency!!.format(payment.fee!!)) +
                            getString(R.string.charge_money_dialog_success_message_transaction_completed)
                } else {
                    getString(R.string.charge_money_dialog_success_message_transaction_not_completed)
                }
                // onActivityResult runs before the fragment is resumed; nothing runs here when
                // dataBaseActivity is null.
                dataBaseActivity?.runWhenResumed {
                    // The reload runs for both outcomes, so the balance also refreshes when the
                    // transaction isn't completed.
                    presenter.loadConvertedBalance(currentCurrency)

                    // OK only closes the dialog; the neutral button asks the presenter to refund
                    // this payment's id.
                    AlertDialog.Builder(requireContext())
                            .setTitle(R.string.charge_money_dialog_success_title)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .setNeutralButton(R.string.charge_money_dialog_action_refund) { _, _ ->
                                presenter.refundMoney(payment.paymentId)
                                // The refund action is tracked in the same tap handler, right
                                // after refundMoney is called.
                                val title = getString(R.string.analytics_action_payments_refund_money)
                                trackAction(title)
                            }.show()
                }
            }

            REQUEST_CODE_IMAGE_PICK -> {
                // Camera and gallery picks both arrive here under the same request code.
                val uris = EmptyPhotoActivity.getResultFileUris(data)
                // Only the first returned file is used; an empty result changes nothing.
                if (uris.isNotEmpty()) {
                    // The Uri's string is parsed as a java.net.URI; File(URI) throws
                    // IllegalArgumentException unless it is an absolute file: URI with a path.
                    onFilePicked(File(URI(uris[0].toString())))
                }
            }
        }
    }

    /**
     * Both handlers lead to onActivityResult: the avatar through the photo dialog, and charging
     * under REQUEST_CODE_CHARGE_MONEY.
     */
    private fun bindClickListeners() {
        sdvAvatar.setOnClickAction { showPhotoDialog() }
        btnChargeMoney.setOnClickAction {
            // The qualifier makes this the fragment's startActivityForResult, so the result
            // returns to this fragment's onActivityResult; the charge screen gets the current
            // currency's id.
            this@MyProfileFragment.startActivityForResult(
                    ChargeMoneyActivity.newIntent(requireContext(), currentCurrency.id),
                    REQUEST_CODE_CHARGE_MONEY
            )
        }
    }

    private fun showPhotoDialog() {
        val items = resources.getStringArray(R.array.photo_dialog_options)
        AlertDialog.Builder(requireActivity())
                .setItems(items, object : DialogInterface.OnClickListener {
                    // These indices must match the order of the items in photo_dialog_options.
                    private val cameraIndex = 0
                    private val galleryIndex = 1
                    private val cancelIndex = 2

                    override fun onClick(dialog: DialogInterface, which: Int) {
                        when {
                            // Camera and gallery intents share REQUEST_CODE_IMAGE_PICK, so
                            // onActivityResult treats both alike.
                            which == cameraIndex -> startActivityForResult(EmptyPhotoActivity.createCameraImageIntent(requireContext()), REQUEST_CODE_IMAGE_PICK)
                            which == galleryIndex -> startActivityForResult(EmptyPhotoActivity.createGalleryImageIntent(requireContext()), REQUEST_CODE_IMAGE_PICK)
                            // Any index other than these three does nothing.
                            which == cancelIndex -> dialog.dismiss()
                        }
                    }
                }).show()
    }

    private fun onFilePicked(file: File) {
        uploadFile = file
        Log.d(TAG, "onFilePicked:: isAdded = $isAdded")
        // The preview is loaded only while attached, but the upload is still requested.
        if (isAdded) {
            // The preview is resized to the avatar dimension in both directions.
            sdvAvatar.loadFileResized(file, profileAvatarSize, profileAvatarSize)
        }
        (activity as MainActivity).uploadAvatar(file)
    }

    /**
     * A null image passes a null url to loadUrlResized; while detached, the call is skipped.
     */
    fun setAvatar(image: Image?) {
        if (isAdded) {
            sdvAvatar.loadUrlResized(image?.large, profileAvatarSize, profileAvatarSize)
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Stretch the pager over the screen space left below the visible part of the header
        val headerBottom = getViewHeight(appBarLayout) - Math.abs(verticalOffset)
        // Example: screen 1920, status bar 72, bottom menu 168, app bar 600 scrolled by 200 gives
        // headerBottom 400 and a pager height of 1920 - 72 - 168 - 400 = 1280.
        val pagerHeight = screenHeight - statusBarHeight - mainBottomMenuHeight - headerBottom
        // Layout params are only reset when the height actually differs, so a callback that
        // doesn't change the height causes no extra layout pass.
        if (Math.abs(viewPager.height - pagerHeight) > 0) {
            val params = viewPager.layoutParams
            params.height = pagerHeight
            Log.d(TAG, "pagerHeight = $pagerHeight")
            viewPager.layoutParams = params
            viewPager.requestLayout()
        }

        // The ratio is 0 with the header fully expanded and 1 when fully scrolled away; with a
        // zero scroll range and zero offset it is NaN, which makes the comparison below false.
        val percentage = (Math.abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange).toDouble()
        // The flag is true while less than 35% of the scroll range is used.
        val collapse = percentage < 0.35

        // Only a change of state touches visibility and the title, not every offset callback.
        if (collapsed != collapse) {
            collapsed = collapse
            if (collapsed) {
                vgCollapsing.visibility = View.VISIBLE
                // The title is cleared on the toolbar directly, not through setToolbarTitle.
                toolbar?.setTitle("")
            } else {
                // INVISIBLE keeps the overlay's space in the layout, unlike GONE.
                vgCollapsing.visibility = View.INVISIBLE
                toolbar?.setTitle(getString(R.string.profile_title))
            }
        }
    }

    /**
     * A null view counts as height 0.
     */
    private fun getViewHeight(view: View?): Int = view?.height ?: 0

    /**
     * Read once through the lazy statusBarHeight, so offset callbacks don't repeat the lookup.
     */
    fun getStatusBarHeight3(): Int {
        // Looked up by name from the platform resources; 0 is used when the dimension isn't found.
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var result = 0
        if (resId > 0) {
            result = resources.getDimensionPixelSize(resId)
        }
        return result
    }

    private fun observeBalanceUpdates() {
        // Bus updates carry their own currency, unlike showBalance, which formats with
        // currentCurrency.
        balanceSubscription = MainApp.bus
                .observe(SettingsActivity.BalanceUpdate::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { balance -> setBalanceText(balance.amount, balance.currency) }
    }

    private fun setBalanceText(balance: Double, currency: Currency) {
        tvBalance.text = currency.format(balance)
    }

    /**
     * Called by the presenter; the amount is formatted with currentCurrency, the currency that
     * loadConvertedBalance was asked for.
     */
    override fun showBalance(balance: Double) {
        setBalanceText(balance, currentCurrency)
    }

    companion object {
        private val TAG = MyProfileFragment::class.java.simpleName

        /**
         * Bundle key for the picked file's Uri in onSaveInstanceState.
         */
        private const val ARG_UPLOAD_FILE_URI = "ARG_UPLOAD_FILE_URI"
        /**
         * Request codes must stay distinct and fit in 16 bits for fragment startActivityForResult.
         */
        private const val REQUEST_CODE_START_TOUR = 89
        private const val REQUEST_CODE_CHARGE_MONEY = 111
        private const val REQUEST_CODE_IMAGE_PICK = 222


        /**
         * Takes no arguments; the user's currency comes from AuthManager in onViewCreated.
         */
        fun newInstance(): MyProfileFragment {
            return MyProfileFragment()
        }
    }
}
