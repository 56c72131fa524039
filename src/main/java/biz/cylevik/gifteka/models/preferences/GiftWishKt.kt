/*
 * Extension functions turn a GiftWish into a Gift, DraftGift or GiftViewModel, copying id, title,
 * description, link and image and passing null for every other constructor argument.
 */
@file:JvmName("GiftWishKt")

package biz.cylevik.gifteka.models.preferences

import biz.cylevik.gifteka.models.DraftGift
import biz.cylevik.gifteka.models.Gift

import unnamed.GiftViewModel

fun GiftWish.asGift(): Gift {
    return Gift(id, title, description, null, link, null, image, null, null, null)
}

fun GiftWish.asDraftGift(): DraftGift {
    return DraftGift(id, title, description, null, null, null, link, image)
}

fun GiftWish.asGiftViewModel(draft:Boolean) : GiftViewModel {
    return if(draft)  GiftViewModel.of(asDraftGift()) else GiftViewModel.of(asGift())
}
