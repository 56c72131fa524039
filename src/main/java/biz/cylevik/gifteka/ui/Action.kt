/*
 * Sources EmptyPhotoActivity can take an image or video from.
 */
package biz.cylevik.gifteka.ui

enum class Action {
    CAMERA_IMAGE,
    GALLERY_IMAGE,
    CAMERA_VIDEO,
    GALLERY_VIDEO
}
