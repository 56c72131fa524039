package unnamed

/**
 * The "more" item at the end of the Facebook friends strip.
 */
class FbMoreItem
