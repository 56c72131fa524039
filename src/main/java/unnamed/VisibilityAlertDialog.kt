/*
 * Dialog that lets the user pick visibility options from a checkbox list and returns their ids to
 * the listener when OK is pressed. The builder puts either preselected ids or a preferences type
 * into the fragment arguments. With ids, the list is shown checked right away. Otherwise a
 * presenter loads the selection from the server while a progress bar is shown. The adapter reports
 * selection changes so that OK is enabled only while something is selected.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar

import biz.cylevik.gifteka.models.preferences.Visibility

import com.gifteka.R

class VisibilityAlertDialog : BaseDialogFragment<VisibilityAlertDialog.VisibilityCallback>(), VisibilityAdapter.SelectionListener,
    VisibilityPresenter.VisibilityView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar

    private lateinit var adapterDelegate: VisibilityAdapter

    companion object {
        private val TAG: String = VisibilityAlertDialog::class.java.simpleName
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(activity)
        val root = inflater.inflate(R.layout.dialog_visibility, null)
        val builder = createDialogBuilder()
            .setView(root)

        recyclerView = root.findViewById(R.id.recyclerView)
        progressBar = root.findViewById(R.id.progressBar)

        // Must run before either branch below, because both use the lateinit adapterDelegate.
        setupRecyclerView()

        val args = arguments
        var checkedItems: ArrayList<Int>? = null
        if (args != null) {
            checkedItems = args.getIntegerArrayList("ARG_CHECKED_ITEMS")
        }
        if (checkedItems == null) {
            // no preselected items were passed, so they are loaded from the server
            showProgress()
            // Bundle.getInt returns 0 when the key is missing, and the presenter treats 0 as the
            // likes type.
            val type = arguments!!.getInt("ARG_PREFERENCES_TYPE")
            VisibilityPresenter(this, type).loadVisibilities()
        } else {
            showList()
            adapterDelegate.selectVisibilities(checkedItems)
        }
        return builder.create()
    }

    private fun setupRecyclerView() {
        val adapter = BaseListAdapter<Visibility>()
        // Rows always show Visibility.ORDERED in that order; selection never changes the items,
        // only the checked state.
        adapter.setItems(Visibility.ORDERED)
        adapterDelegate = VisibilityAdapter(adapter, requireContext(), this)
        val manager = adapter.delegatesManager
        manager.addDelegate(adapterDelegate)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    private fun showProgress() {
        // INVISIBLE rather than GONE keeps the list's space in the layout while the progress bar
        // shows.
        recyclerView.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
    }

    private fun showList() {
        recyclerView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    /**
     * Presenter success path: swaps the progress bar for the list and checks the loaded ids.
     */
    override fun onVisibilitiesLoaded(visibilities: List<Int>) {
        showList()
        adapterDelegate.selectVisibilities(visibilities)
    }

    /**
     * No-op because loading is shown by the dialog's own progress bar.
     */
    override fun showLoadingDialog(message: String?) {}

    override fun hideLoadingDialog() {}

    /**
     * Shows the list again, still unchecked, so the user can choose manually after a failed load,
     * and shows the message as a toast.
     */
    override fun showError(code: Int, message: String?, clientLocked: Boolean) {
        showList()
        activity?.showToastMessage(message!!)
    }

    override fun onSelectionChanged(hasSelection: Boolean) {
        // Assumes the dialog made by createDialogBuilder is a support AlertDialog, so that its OK
        // button can be reached.
        val dialog = dialog as AlertDialog
        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.isEnabled = hasSelection
    }

    override fun onPositiveClick() {
        super.onPositiveClick()
        dismiss()
        // selectedIds is read after dismiss; it comes from adapter state, not from views, so it is
        // still available.
        listener.onVisibilitiesSelected(adapterDelegate.selectedIds)
    }

    override fun onNegativeClick() {
        super.onNegativeClick()
        dismiss()
    }

    interface VisibilityCallback {
        fun onVisibilitiesSelected(visibilities: ArrayList<Int>)
    }

    /**
     * The two public methods choose which branch onCreateDialog takes. withCheckedItems fills
     * ARG_CHECKED_ITEMS, and withPreferencesType leaves that key unset, which triggers a server
     * load.
     */
    class VisibilityDialogBuilder(context: Context) :
        BaseDialogBuilder<VisibilityDialogBuilder>(context) {

        private fun putCheckedItems(visibilities: ArrayList<Int>) {
            arguments.putIntegerArrayList("ARG_CHECKED_ITEMS", visibilities)
        }

        /**
         * Both entry points share this setup: cancelable, a fixed title, and OK and Cancel
         * buttons, before the fragment is created with the filled arguments.
         */
        private fun buildDialog(): VisibilityAlertDialog {
            setCancelable(true)
            setTitle(R.string.wishes_visibility_title)
            setPositiveButtonText(android.R.string.ok)
            setNegativeButtonText(android.R.string.cancel)
            return createFragment(VisibilityAlertDialog::class.java)
        }

        fun withCheckedItems(checkedItems: ArrayList<Int>): VisibilityAlertDialog {
            putCheckedItems(checkedItems)
            return buildDialog()
        }

        fun withPreferencesType(type: Int): VisibilityAlertDialog {
            arguments.putInt("ARG_PREFERENCES_TYPE", type)
            return buildDialog()
        }
    }
}
