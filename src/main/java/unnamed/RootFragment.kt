/*
 * Bell toolbar fragment that always passes back as enabled to setupToolbar.
 */
package unnamed

abstract class RootFragment : BellToolbarFragment() {
    override fun isBackEnabled(): Boolean {
        return true
    }
}
