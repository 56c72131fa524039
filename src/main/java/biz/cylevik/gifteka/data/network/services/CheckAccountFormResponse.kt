/*
 * Login check reply that says whether the account exists, is a draft and has a password.
 */
package biz.cylevik.gifteka.data.network.services

class CheckAccountFormResponse(val isExist: Boolean, val isDraft: Boolean, val hasPassword: Boolean)
