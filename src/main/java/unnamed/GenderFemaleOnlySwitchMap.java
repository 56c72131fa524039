package unnamed;

import biz.cylevik.gifteka.models.users.Gender;

/** Ordinal lookup table for switches over {@link Gender}. */
public final class GenderFemaleOnlySwitchMap {
    /**
     * Same content as the other Gender table but a separate array, with FEMALE as 1.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$users$Gender = new int[Gender.values().length];

    static {
        $SwitchMap$biz$cylevik$gifteka$models$users$Gender[Gender.FEMALE.ordinal()] = 1;
    }
}
