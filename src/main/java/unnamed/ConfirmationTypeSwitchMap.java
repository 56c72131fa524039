/*
 * Builds one table indexed by ConfirmationType ordinals that gives SMS_CODE 1, EMAIL_CODE 2 and
 * ADMIN 3, filled once when the class loads.
 */
package unnamed;

import biz.cylevik.gifteka.models.paypal.ConfirmationType;

public final class ConfirmationTypeSwitchMap {
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$paypal$ConfirmationType = new int[ConfirmationType.values().length];

    static {
        // Any other constant's slot stays 0, which matches no listed value.
        $SwitchMap$biz$cylevik$gifteka$models$paypal$ConfirmationType[ConfirmationType.SMS_CODE.ordinal()] = 1;
        $SwitchMap$biz$cylevik$gifteka$models$paypal$ConfirmationType[ConfirmationType.EMAIL_CODE.ordinal()] = 2;
        $SwitchMap$biz$cylevik$gifteka$models$paypal$ConfirmationType[ConfirmationType.ADMIN.ordinal()] = 3;
    }
}
