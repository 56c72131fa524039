/*
 * Converts a MyUser to a User and splits the birth date string into day, month and year.
 */
package biz.cylevik.gifteka.models.users

import unnamed.DateFormatting

fun MyUser.asUser() = User(
    id = this.id,
    firstName = this.firstName,
    lastName = this.lastName,
    photo = this.photo,
    gender = this.gender,
    userBirthday = this.birthDate?.let {
        with(DateFormatting.parseToZone(it)) {
            UserBirthday(false, dayOfMonth, monthValue, year)
        }
    },
    city = this.city
)
