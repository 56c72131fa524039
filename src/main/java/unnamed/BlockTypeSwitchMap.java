/*
 * Holds three lookup tables, each indexed by a BlockType constant's ordinal, that turn BLACK_LIST
 * into 1 and IGNORE_LIST into 2 so callers can branch on a small fixed integer instead of the
 * ordinal. The static initializer fills all three once, with the same contents, and any constant
 * not listed keeps the default 0.
 */
package unnamed;

import biz.cylevik.gifteka.ui.settings.blocklist.BlockListActivity;

public final class BlockTypeSwitchMap {
    /**
     * Sized from values().length so every constant's ordinal is a valid index.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType = new int[BlockListActivity.BlockType.values().length];
    public static final int[] $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType$;
    public static final int[] $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType$$;

    static {
        // Keying by ordinal keeps the mapping right if the constants are reordered: if IGNORE_LIST
        // had ordinal 0, slot 0 would hold 2.
        $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType[BlockListActivity.BlockType.BLACK_LIST.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType[BlockListActivity.BlockType.IGNORE_LIST.ordinal()] = 2;
        // Created here, after the first table is filled, with the same length and entries.
        $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType$ = new int[BlockListActivity.BlockType.values().length];
        $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType$[BlockListActivity.BlockType.BLACK_LIST.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType$[BlockListActivity.BlockType.IGNORE_LIST.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType$$ = new int[BlockListActivity.BlockType.values().length];
        $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType$$[BlockListActivity.BlockType.BLACK_LIST.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$ui$settings$blocklist$BlockListActivity$BlockType$$[BlockListActivity.BlockType.IGNORE_LIST.ordinal()] = 2;
    }
}
