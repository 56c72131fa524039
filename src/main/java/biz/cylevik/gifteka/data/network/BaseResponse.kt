/*
 * Envelope pairing an API result with an optional server-reported ApiException.
 */
package biz.cylevik.gifteka.data.network

class BaseResponse<out T> (val result: T, val error: ApiException?)
