/*
 * Builds two ordinal-indexed tables over the app tour router's States. The first gives ten states
 * the labels 1 to 10 in the order START, GIFTS, GIFTS_SKIP, LIKES, LIKES_SKIP, FRIENDS,
 * FRIENDS_SKIP, PROFILE, PASSWORD, END. The second gives only GIFTS, LIKES, FRIENDS and PASSWORD
 * the labels 1 to 4. Any state a table leaves out reads 0 from it.
 */
package unnamed;

import biz.cylevik.gifteka.ui.apptour.AppTourRouter;

/** Ordinal lookup tables for switches over {@link AppTourRouter.States}. */
public final class AppTourStatesSwitchMap {
    public static final int[] $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States = new int[AppTourRouter.States.values().length];
    /**
     * Blank final assigned in the static block; its array must be created before the entries below
     * are set.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States$;

    static {
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States[AppTourRouter.States.START.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States[AppTourRouter.States.GIFTS.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States[AppTourRouter.States.GIFTS_SKIP.ordinal()] = 3;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States[AppTourRouter.States.LIKES.ordinal()] = 4;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States[AppTourRouter.States.LIKES_SKIP.ordinal()] = 5;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States[AppTourRouter.States.FRIENDS.ordinal()] = 6;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States[AppTourRouter.States.FRIENDS_SKIP.ordinal()] = 7;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States[AppTourRouter.States.PROFILE.ordinal()] = 8;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States[AppTourRouter.States.PASSWORD.ordinal()] = 9;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States[AppTourRouter.States.END.ordinal()] = 10;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States$ = new int[AppTourRouter.States.values().length];
        // Labels follow the write order here, not the first table: PASSWORD reads 9 in the first
        // table but 4 here, while START, the *_SKIP states, PROFILE and END read 0.
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States$[AppTourRouter.States.GIFTS.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States$[AppTourRouter.States.LIKES.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States$[AppTourRouter.States.FRIENDS.ordinal()] = 3;
        $SwitchMap$biz$cylevik$gifteka$ui$apptour$AppTourRouter$States$[AppTourRouter.States.PASSWORD.ordinal()] = 4;
    }
}
