package unnamed;

import biz.cylevik.gifteka.models.event.EventStatus;

/** Ordinal lookup table for switches over {@link EventStatus}. */
public final class ActiveEventStatusSwitchMap {
    /**
     * Only ACTIVE is mapped, to 1; every other EventStatus keeps 0.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventStatus = new int[EventStatus.values().length];

    static {
        $SwitchMap$biz$cylevik$gifteka$models$event$EventStatus[EventStatus.ACTIVE.ordinal()] = 1;
    }
}
