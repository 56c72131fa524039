/*
 * Builds a gift form map for the add and edit calls. The init block keeps each argument as a
 * property and copies it into the map under title, description, ImageId, Price or Url. Each copy
 * goes through a put that drops null values, so only supplied fields are sent.
 */
package biz.cylevik.gifteka.data.network.services

class GiftForm(
        val title: String,
        description: String?,
        imageId: Int?,
        price: String?,
        url: String?
) : HashMap<String, Any>() {
    val description: String?
    val imageId: Int?
    val price: String?
    val url: String?

    init {
        this.description = description
        this.imageId = imageId
        this.price = price
        this.url = url
        put("title", this.title)
        put("description", this.description)
        put("ImageId", this.imageId)
        put("Price", this.price)
        put("Url", this.url)
    }

    // Null values are left out of the form.
    fun put(key: String, value: Any?): Any? {
        if (value != null) {
            return super.put(key, value)
        }
        return null
    }
}
