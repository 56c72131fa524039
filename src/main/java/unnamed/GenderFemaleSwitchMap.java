package unnamed;

import biz.cylevik.gifteka.models.users.Gender;

/** Ordinal lookup table for switches over {@link Gender}. */
public final class GenderFemaleSwitchMap {
    /**
     * Only FEMALE is mapped, to 1; every other Gender keeps 0.
     */
    public static final int[] $SwitchMap$biz$cylevik$gifteka$models$users$Gender = new int[Gender.values().length];

    static {
        $SwitchMap$biz$cylevik$gifteka$models$users$Gender[Gender.FEMALE.ordinal()] = 1;
    }
}
