/*
 * Builds three ordinal-indexed label tables over ContentType that all cover IMAGE, VIDEO and SOUND
 * but not with the same numbers. The first numbers them IMAGE 1, VIDEO 2, SOUND 3; the second and
 * third use IMAGE 1, SOUND 2, VIDEO 3.
 */
package unnamed;

import biz.cylevik.gifteka.data.network.services.ContentType;

/** Ordinal lookup tables for switches over {@link ContentType}. */
public final class ContentTypeOrderedSwitchMap {
    public static final int[] $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType = new int[ContentType.values().length];
    /**
     * Blank finals assigned in the static block, each allocated before its entries are written.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$;
    public static final int[] $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$$;

    static {
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType[ContentType.IMAGE.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType[ContentType.VIDEO.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType[ContentType.SOUND.ordinal()] = 3;
        // Here SOUND reads 2 and VIDEO 3, the reverse of the first table, so a label must be read
        // against the table it came from.
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$ = new int[ContentType.values().length];
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$[ContentType.IMAGE.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$[ContentType.SOUND.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$[ContentType.VIDEO.ordinal()] = 3;
        // Same contents as the previous table, but held in a separate array.
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$$ = new int[ContentType.values().length];
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$$[ContentType.IMAGE.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$$[ContentType.SOUND.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$data$network$services$ContentType$$[ContentType.VIDEO.ordinal()] = 3;
    }
}
