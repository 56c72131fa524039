/*
 * Pairs a GroupType with a selection flag for one group row.
 */
package unnamed

import biz.cylevik.gifteka.models.GroupType

class GroupItem(val groupType: GroupType, private var selected : Boolean = false)
