/*
 * Short aliases for the MATCH_PARENT and WRAP_CONTENT layout sizes.
 */
package unnamed

import android.view.ViewGroup

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT
