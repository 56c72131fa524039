/*
 * Maps EventType by ordinal to GIFT 1, MONETARY_GIFT 2 and CONGRATULATION 3, with any other
 * constant reading 0.
 */
package unnamed;

import biz.cylevik.gifteka.models.event.EventType;

/** Ordinal lookup table for switches over {@link EventType}. */
public final class EventTypeSwitchMap {
    /**
     * Sized from values(), so every ordinal indexes in range.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventType = new int[EventType.values().length];

    static {
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType[EventType.GIFT.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType[EventType.MONETARY_GIFT.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType[EventType.CONGRATULATION.ordinal()] = 3;
    }
}
