/*
 * Converts a network gift preference response into a WishItemViewModel, copying its id and title.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.GiftPreferenceResponse

fun GiftPreferenceResponse.toWishItem() = WishItemViewModel(id, title)
