/*
 * Media kinds with integer codes, where parse returns null for an unknown or null code.
 */
package biz.cylevik.gifteka.data.network.services

enum class ContentType(val value: Int){
    IMAGE(0), VIDEO(1), SOUND(2);

    companion object {
        fun parse(integer: Int?): ContentType? = ContentType.values().firstOrNull { integer != null && integer == it.value }
    }
}
