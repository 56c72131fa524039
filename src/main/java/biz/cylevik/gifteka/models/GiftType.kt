package biz.cylevik.gifteka.models

enum class GiftType (val value: Int){
	GIFT(0),
	/**
	 * parse also maps 3 here, so after a parcel round trip a 3 reads back as 1.
	 */
	MONEY_GIFT(1);

	companion object {
		// A value of 3 is also treated as a money gift
		fun parse(int: Int?): GiftType? = values().firstOrNull { it.value == int } ?: if (int == 3) MONEY_GIFT else null
	}
}
