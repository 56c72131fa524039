/*
 * Carries a server error code and the raw message, and turns the code into a localized,
 * user-facing message when that message is read. Codes with a branch below map to specific string
 * resources. Every other code, including RUNTIME_ERROR and listed ones such as
 * ALREADY_HAVE_ENTITY, falls back to the generic form error text. BaseResponse carries one of
 * these when the server reports an error, and Core builds RUNTIME_ERROR instances for failures
 * outside the API.
 */
package biz.cylevik.gifteka.data.network

import biz.cylevik.gifteka.MainApp
import com.gifteka.R

/**
 * originalMessage goes to the RuntimeException constructor, but message is overridden below. So
 * message returns the localized text, while originalMessage keeps the raw one.
 */
class ApiException(val code: Int = RUNTIME_ERROR,
                   val originalMessage: String = "Unknown error"): RuntimeException(originalMessage) {

    companion object ErrorCodes {
        const val RUNTIME_ERROR                = -1
        const val INVALID_INPUT                = 2
        const val INVALID_FACEBOOK_USER_ID     = 7
        const val ALREADY_HAVE_ENTITY          = 5
        const val YOU_IN_BLACK_LIST            = 18
        const val PHONE_ALREADY_BINDED         = 24
        const val FACEBOOK_ALREADY_BOUND       = 73
        const val INVALID_CONFIRM_KEY          = 23
        const val EMAIL_ALREADY_BINDED         = 25
        const val YOU_DONT_HAVE_ACCESS         = 40
        const val DRAFT_INVITE_ALREADY_EXIST   = 107
        const val CODE_ALREADY_SENT            = 75

        const val NOT_ENOUGH_MONEY             = 12002

        // ban
        const val USER_BANNED                  = 15001
        const val EVENT_BANNED                 = 15002
        const val YOU_BANNED                   = 15003
    }

    override val message: String get() {
        val resId = when(code) {
            INVALID_INPUT -> R.string.enter_error
            YOU_IN_BLACK_LIST -> R.string.enter_you_in_black_list
            PHONE_ALREADY_BINDED -> R.string.error_phone_already_binded
            FACEBOOK_ALREADY_BOUND -> R.string.error_facebook_already_binded
            INVALID_CONFIRM_KEY -> R.string.enter_wrong_confirm_code
            EMAIL_ALREADY_BINDED -> R.string.error_email_already_binded
            YOU_DONT_HAVE_ACCESS -> R.string.error_you_have_no_access
            DRAFT_INVITE_ALREADY_EXIST -> R.string.event_draft_invite_group_already_exist
            CODE_ALREADY_SENT -> R.string.withdrawal_confirmation_resend_error

            NOT_ENOUGH_MONEY -> R.string.enter_not_enough_money

            // ban
            USER_BANNED -> R.string.error_user_banned
            EVENT_BANNED -> R.string.error_event_banned
            YOU_BANNED -> R.string.error_you_banned

            else -> R.string.data_form_error_message
        }
        // Reads resources through the application singleton, so message can only be read once
        // MainApp.instance is set.
        return MainApp.instance.getString(resId)
    }
}
