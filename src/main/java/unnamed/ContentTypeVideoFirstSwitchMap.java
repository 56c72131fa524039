/*
 * Builds three ordinal-indexed label tables over ContentType with different coverage: IMAGE 1 and
 * VIDEO 2; IMAGE 1, VIDEO 2 and SOUND 3; and VIDEO 1 and IMAGE 2. Constants a table leaves out
 * read 0 from it.
 */
package unnamed;

import biz.cylevik.gifteka.data.network.services.ContentType;

/** Ordinal lookup tables for switches over {@link ContentType}. */
public final class ContentTypeVideoFirstSwitchMap {
    /**
     * SOUND is not set in this table, so it reads 0.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType = new int[ContentType.values().length];
    public static final int[] $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$;
    public static final int[] $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$$;

    static {
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType[ContentType.IMAGE.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType[ContentType.VIDEO.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$ = new int[ContentType.values().length];
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$[ContentType.IMAGE.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$[ContentType.VIDEO.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$[ContentType.SOUND.ordinal()] = 3;
        // Puts VIDEO first: VIDEO reads 1 and IMAGE 2, swapped relative to the first table, and
        // SOUND reads 0.
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$$ = new int[ContentType.values().length];
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$$[ContentType.VIDEO.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$$[ContentType.IMAGE.ordinal()] = 2;
    }
}
