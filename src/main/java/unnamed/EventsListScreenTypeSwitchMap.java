/*
 * Builds two ordinal-indexed tables over the events list fragment's ScreenType with the same
 * contents, MY 1 and OF_USER 2, each filled once at class initialisation. Any other constant reads
 * 0.
 */
package unnamed;

import biz.cylevik.gifteka.ui.events.list.RealEventsListFragment.Companion.ScreenType;

/** Ordinal lookup tables for switches over the events list screen type. */
public final class EventsListScreenTypeSwitchMap {
    public static final int[] $SwitchMap$biz$cylevik$gifteka$ui$events$list$RealEventsListFragment$Companion$ScreenType = new int[ScreenType.values().length];
    /**
     * Blank final, so the static block must create its array before writing MY and OF_USER into
     * it.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$ui$events$list$RealEventsListFragment$Companion$ScreenType$;

    static {
        $SwitchMap$biz$cylevik$gifteka$ui$events$list$RealEventsListFragment$Companion$ScreenType[ScreenType.MY.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$ui$events$list$RealEventsListFragment$Companion$ScreenType[ScreenType.OF_USER.ordinal()] = 2;
        // A separate array from the first, though it holds the same labels.
        $SwitchMap$biz$cylevik$gifteka$ui$events$list$RealEventsListFragment$Companion$ScreenType$ = new int[ScreenType.values().length];
        $SwitchMap$biz$cylevik$gifteka$ui$events$list$RealEventsListFragment$Companion$ScreenType$[ScreenType.MY.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$ui$events$list$RealEventsListFragment$Companion$ScreenType$[ScreenType.OF_USER.ordinal()] = 2;
    }
}
