/*
 * Holds one User in a private field.
 */
package unnamed

import biz.cylevik.gifteka.models.users.User

class UserHolder(
    private val user: User
)
