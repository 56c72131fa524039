/*
 * Declares a stateless singleton object that has no members.
 */
package unnamed

public object EmptyObject
