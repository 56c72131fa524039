/*
 * Contract that presenters call to show errors and a loading dialog.
 */
package unnamed

interface BaseView {

    fun showError(errorCode: Int, errorStr: String?, cancelable: Boolean = true)

    fun showLoadingDialog(message: String? = null)

    fun hideLoadingDialog()
}
