/*
 * Maps EventUserType by ordinal to OWNER 1, RECIPIENT 2 and SIMPLE 3; the table is filled once at
 * class initialisation, and any constant not listed reads 0.
 */
package unnamed;

import biz.cylevik.gifteka.models.event.EventUserType;

/** Ordinal lookup table for switches over {@link EventUserType}. */
public final class EventUserTypeSwitchMap {
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventUserType = new int[EventUserType.values().length];

    static {
        $SwitchMap$biz$cylevik$gifteka$models$event$EventUserType[EventUserType.OWNER.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventUserType[EventUserType.RECIPIENT.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventUserType[EventUserType.SIMPLE.ordinal()] = 3;
    }
}
