package biz.cylevik.gifteka.data.network.services

/**
 * Progress of an event; both values are always present.
 */
class EventProgress(
    /**
     * Зарезервировано подарков
     */
    val reserved: Int,
    /**
     * Собрано средств
     */
    val collectedTotal: Double)
