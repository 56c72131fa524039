/*
 * Shared constants for the network layer: timeouts in seconds, header names and values, SignalR
 * hub and event names, and PayPal return URLs built from BASE_URL.
 */
package biz.cylevik.gifteka.data.network

object NetworkConst {
    const val CONNECTION_TIMEOUT = 10L
    const val READ_TIMEOUT = 10L

    const val LOG_TAG = "Network"

    const val MIN_CHARS_TO_SEARCH = 2

    const val IMAGE_COMPRESSED_NAME = "compressedImage.jpg"
    const val IMAGE_COMPRESS_QUALITY = 85
    const val IMAGE_MAX_SIZE = 1024

    /**
     * Reads the system property on each access and falls back to the built-in default when it is
     * unset.
     */
    val BASE_URL: String
            get() = System.getProperty("gifteka.base_url", "https://service.example/")

    interface Header {
        companion object {
            const val KEY = "MobileHeaderName"
            const val VALUE = "Android"

            const val VERSION_HEADER = "ApplicationVersion"
            /**
             * Built on first access and cached from then on.
             */
            val APP_VERSION: String by lazy {
                val buildVersion = "1.0.18(18)"

                return@lazy buildVersion
            }
        }
    }

    interface SignalR {
        companion object {
            const val HUB_CHAT = "ChatHub"

            const val EVENT_NEW_MESSAGE = "onNewMessage"
            const val EVENT_MESSAGE_REMOVED = "onRemoveMessage"
        }
    }

    interface Paypal {
        companion object {
            /**
             * Both URLs are built once, when this companion is initialized, so a later change to
             * the base URL property does not reach them.
             */
            val SUCCESS_URL = BASE_URL + "Paypal/ApprovePayment"
            val FAIL_URL = BASE_URL + "Paypal/CancelPayment"
        }
    }
}
