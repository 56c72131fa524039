/*
 * Builds four ordinal-indexed label tables in one static block: one for ActionType covering six
 * constants, and three for EventType that each cover a different subset. A caller indexes a table
 * with ordinal() and reads 1 to n for listed constants or 0 for the rest. A label means something
 * only within the table it came from.
 */
package unnamed;

import biz.cylevik.gifteka.models.event.EventType;
import biz.cylevik.gifteka.ui.events.show.info.ActionType;

/** Ordinal lookup tables for switches over {@link ActionType} and {@link EventType}. */
public final class ActionTypeEventTypeSwitchMap {
    /**
     * JOIN through DRAFT get 1 to 6 in the order written below, not in ordinal order.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$ui$events$show$info$ActionType = new int[ActionType.values().length];
    /**
     * These three fields are blank finals, so the static block must assign each exactly once; each
     * array is allocated before its entries are written, because writing first would throw
     * NullPointerException.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventType;
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventType$;
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$event$EventType$$;

    static {
        $SwitchMap$biz$cylevik$gifteka$ui$events$show$info$ActionType[ActionType.JOIN.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$ui$events$show$info$ActionType[ActionType.APPROVE_OR_DECLINE.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$ui$events$show$info$ActionType[ActionType.SEND_REQUEST.ordinal()] = 3;
        $SwitchMap$biz$cylevik$gifteka$ui$events$show$info$ActionType[ActionType.REQUEST_SENT.ordinal()] = 4;
        $SwitchMap$biz$cylevik$gifteka$ui$events$show$info$ActionType[ActionType.NONE.ordinal()] = 5;
        $SwitchMap$biz$cylevik$gifteka$ui$events$show$info$ActionType[ActionType.DRAFT.ordinal()] = 6;
        // GIFT reads 1 and MONETARY_GIFT 2; CONGRATULATION and any other constant stay 0.
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType = new int[EventType.values().length];
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType[EventType.GIFT.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType[EventType.MONETARY_GIFT.ordinal()] = 2;
        // Same as the previous table plus CONGRATULATION 3.
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType$ = new int[EventType.values().length];
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType$[EventType.GIFT.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType$[EventType.MONETARY_GIFT.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType$[EventType.CONGRATULATION.ordinal()] = 3;
        // Only GIFT is set, so MONETARY_GIFT reads 0 here though it reads 2 in the two tables
        // above.
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType$$ = new int[EventType.values().length];
        $SwitchMap$biz$cylevik$gifteka$models$event$EventType$$[EventType.GIFT.ordinal()] = 1;
    }
}
