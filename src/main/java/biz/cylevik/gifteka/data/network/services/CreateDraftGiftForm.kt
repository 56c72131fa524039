/*
 * Collects draft gift fields into a map under server key names, for example amount under Price,
 * for use as a form body.
 */
package biz.cylevik.gifteka.data.network.services

class CreateDraftGiftForm(
    val title: String,
    val description: String?,
    val imageId: Int?,
    val amount: String?,
    val currency: Int?,
    val url: String?,
    val draftEventId: Int?
) : HashMap<String, Any?>(){
    /**
     * These calls go through the put override below, so null fields stay out of the map, while
     * title is always added.
     */
    init {
        put("title", title)
        put("description", description)
        put("ImageId", imageId)
        put("Price", amount)
        put("Currency", currency)
        put("Url", url)
        put("DraftEventId", draftEventId)
    }

    // Null values are skipped and never stored in the form
    override fun put(key: String, value: Any?): Any? {
        if(value != null) {
            return super.put(key, value)
        }
        return null
    }
}
