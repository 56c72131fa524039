/*
 * Immutable feed count that is posted on MainApp.bus and shown by the bell.
 */
package unnamed

class NotificationCount(val value: Int)
