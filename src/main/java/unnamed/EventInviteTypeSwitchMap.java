/*
 * Builds four separate ordinal-indexed tables over EventInviteType with the same contents:
 * PARTICIPANT reads 1, RECIPIENT 2, and any other constant 0. Because they are distinct arrays,
 * changing one table's entries would not change the others.
 */
package unnamed;

import biz.cylevik.gifteka.models.event.EventInviteType;

/** Ordinal lookup tables for switches over {@link EventInviteType}. */
public final class EventInviteTypeSwitchMap {
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType = new int[EventInviteType.values().length];
    /**
     * Blank finals assigned in the static block; each is allocated before its two entries are
     * written.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$;
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$$;
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$$$;

    static {
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType[EventInviteType.PARTICIPANT.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType[EventInviteType.RECIPIENT.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$ = new int[EventInviteType.values().length];
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$[EventInviteType.PARTICIPANT.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$[EventInviteType.RECIPIENT.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$$ = new int[EventInviteType.values().length];
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$$[EventInviteType.PARTICIPANT.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$$[EventInviteType.RECIPIENT.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$$$ = new int[EventInviteType.values().length];
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$$$[EventInviteType.PARTICIPANT.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventInviteType$$$[EventInviteType.RECIPIENT.ordinal()] = 2;
    }
}
