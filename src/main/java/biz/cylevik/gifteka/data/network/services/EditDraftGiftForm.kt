/*
 * Builds the field map for DraftGiftService.edit, putting each argument under its server key and
 * leaving out null arguments.
 */
package biz.cylevik.gifteka.data.network.services

class EditDraftGiftForm(
    val giftId: Int?,
    val title: String,
    val description: String?,
    val imageId: Int?,
    val price: String?,
    val currency: Int?,
    val url: String?, val eventId: Int?
) : HashMap<String, Any>() {

    init {
        put("GiftId", giftId)
        put("title", title)
        put("description", description)
        put("ImageId", imageId)
        put("Price", price)
        put("Currency", currency)
        put("Url", url)
        put("EventId", eventId)
    }

    // Skips null values instead of storing them
    fun put(key: String, value: Any?): Any? {
        return if (value != null) {
            super.put(key, value)
        } else {
            null
        }
    }
}
