package biz.cylevik.gifteka.data.network.services

/**
 * Collected is always present; the total may be absent.
 */
class EventMoneyProgress(
    /**
     * Собрано всего
     */
    val collected: Double,
    /**
     * Нужно всего
     */
    val total: Double?
)
