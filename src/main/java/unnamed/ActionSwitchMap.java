/*
 * Maps each Action constant, by its ordinal, to a case label: CAMERA_IMAGE 1, GALLERY_IMAGE 2,
 * CAMERA_VIDEO 3, GALLERY_VIDEO 4, with any other constant reading 0.
 */
package unnamed;

import biz.cylevik.gifteka.ui.Action;

/** Ordinal lookup table for switches over {@link Action}. */
public final class ActionSwitchMap {
    /**
     * Sized from values(), so no ordinal throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$ui$Action = new int[Action.values().length];

    static {
        $SwitchMap$biz$cylevik$gifteka$ui$Action[Action.CAMERA_IMAGE.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$ui$Action[Action.GALLERY_IMAGE.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$ui$Action[Action.CAMERA_VIDEO.ordinal()] = 3;
        $SwitchMap$biz$cylevik$gifteka$ui$Action[Action.GALLERY_VIDEO.ordinal()] = 4;
    }
}
