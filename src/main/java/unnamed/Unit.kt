package unnamed

/**
 * The type with only one value: the Unit object.
 */
public object Unit {
    /**
     * The text matches the standard library's Unit, not this package's name.
     */
    override fun toString() = "kotlin.Unit"
}
