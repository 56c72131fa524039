/*
 * Maps EventStatus by ordinal to the labels CANCELED 1 and ARCHIVED 2, filled once at class
 * initialisation; every other status, such as ACTIVE, reads 0.
 */
package unnamed;

import biz.cylevik.gifteka.models.event.EventStatus;

/** Ordinal lookup table for switches over {@link EventStatus}. */
public final class ArchivedCanceledEventStatusSwitchMap {
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventStatus = new int[EventStatus.values().length];

    static {
        $SwitchMap$biz$cylevik$gifteka$models$event$EventStatus[EventStatus.CANCELED.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventStatus[EventStatus.ARCHIVED.ordinal()] = 2;
    }
}
