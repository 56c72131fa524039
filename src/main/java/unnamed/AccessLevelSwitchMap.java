/*
 * Builds one table, once at class initialisation, that turns an AccessLevel into a small case
 * label: indexing by the constant's ordinal gives GUEST 1, SURPRISE_RECEIVER 2, PARTICIPANT 3 and
 * FULL 4.
 */
package unnamed;

import biz.cylevik.gifteka.ui.events.show.AccessLevel;

/** Ordinal lookup table for switches over {@link AccessLevel}. */
public final class AccessLevelSwitchMap {
    /**
     * The length comes from values(), so every constant's ordinal indexes in range; slots for
     * constants not set below keep the int default 0.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$ui$events$show$AccessLevel = new int[AccessLevel.values().length];

    static {
        $SwitchMap$biz$cylevik$gifteka$ui$events$show$AccessLevel[AccessLevel.GUEST.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$ui$events$show$AccessLevel[AccessLevel.SURPRISE_RECEIVER.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$ui$events$show$AccessLevel[AccessLevel.PARTICIPANT.ordinal()] = 3;
        $SwitchMap$biz$cylevik$gifteka$ui$events$show$AccessLevel[AccessLevel.FULL.ordinal()] = 4;
    }
}
