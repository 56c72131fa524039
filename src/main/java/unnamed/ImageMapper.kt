/*
 * Rx mapping step that converts an ImageResponse into an Image model through toModel, used by
 * BadgesPresenter.editPhoto.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.ImageResponse
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

object ImageMapper : Func1<ImageResponse, Image> {

    override fun call(response: ImageResponse): Image {
        return response.toModel()
    }
}
