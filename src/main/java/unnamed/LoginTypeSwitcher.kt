/*
 * Switches one login field between email and phone entry by restyling the two tabs and changing
 * the hint, the keyboard type and the country-code label. setEmailMode and setPhoneMode change
 * only the appearance. switchInputMode swaps the field's text and keeps each mode's last value in
 * emailText or phoneText, so a full switch needs both a mode call and switchInputMode.
 */
package unnamed

import android.support.design.widget.TextInputLayout
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.MainApp
import com.gifteka.R

class LoginTypeSwitcher(
    vgEmailSelect: View,
    vgPhoneSelect: View,
    vEmailUnderline: View,
    vPhoneUnderline: View,
    tvCountryCode: TextView,
    etLogin: EditText,
    tilLogin: TextInputLayout
) {
    private val emailTab = vgEmailSelect
    private val phoneTab = vgPhoneSelect
    private val emailUnderline = vEmailUnderline
    private val phoneUnderline = vPhoneUnderline
    private val countryCodeView = tvCountryCode
    private val loginInput = etLogin
    private val loginLayout = tilLogin

    //Хранят значения полей ввода для переключения между ними без потери данных
    private var emailText = ""
    /**
     * The phone value starts prefilled with "+7" until the user or setPhoneNumber replaces it.
     */
    private var phoneText = "+7"

    fun setEmailMode() {
        selectEmailTab()
        loginLayout.hint = MainApp.instance.getString(R.string.enter_hint_login_email)
        loginInput.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    fun setPhoneMode() {
        selectPhoneTab()
        loginLayout.hint = MainApp.instance.getString(R.string.enter_hint_login_phone)
        loginInput.inputType = InputType.TYPE_CLASS_PHONE
    }

    /**
     * The flag names the mode being left. True stores the field into phoneText, restores emailText
     * and hides the country code; false does the reverse.
     */
    fun switchInputMode(isPhoneInputMode: Boolean) {
        if (isPhoneInputMode) {
            phoneText = loginInput.text.toString()
            loginInput.setTextAndMoveCursor(emailText)
            countryCodeView.visibility = View.GONE
        } else {
            emailText = loginInput.text.toString()
            loginInput.setTextAndMoveCursor(phoneText)
            countryCodeView.visibility = View.VISIBLE
        }
    }

    fun selectEmailTab() {
        emailUnderline.visibility = View.VISIBLE
        phoneUnderline.visibility = View.INVISIBLE
        // The inactive tab is dimmed to half opacity, and its underline is made INVISIBLE rather
        // than GONE so it keeps its space in the layout.
        phoneTab.alpha = 0.5f
        emailTab.alpha = 1f
    }

    fun selectPhoneTab() {
        emailUnderline.visibility = View.INVISIBLE
        phoneUnderline.visibility = View.VISIBLE
        phoneTab.alpha = 1f
        emailTab.alpha = 0.5f
    }

    /**
     * Replaces the stored phone value and puts it in the field at once, whatever mode is showing.
     */
    fun setPhoneNumber(phone: String) {
        phoneText = phone
        loginInput.setTextAndMoveCursor(phoneText)
    }
}
