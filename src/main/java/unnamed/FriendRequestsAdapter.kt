/*
 * Holds users together with placeholder items for the incoming and outgoing request sections,
 * whose users live in two separate LimitedListAdapter instances. The incoming placeholder goes
 * first, the outgoing one comes after it, and a contacts header sits just before the first User.
 * updateSections keeps that header only while there are users and at least one request section is
 * non-empty, and it re-runs after setItems and after each request removal.
 */
package unnamed

import biz.cylevik.gifteka.models.users.User

class FriendRequestsAdapter(
    loader: LoadMoreAdapter.LoadMoreListener,
    val incomingRequestsAdapter: LimitedListAdapter,
    val outgoingRequestsAdapter: LimitedListAdapter
) : LoadMoreAdapter<Any>(loader) {

    fun addIncomingRequests(requests: List<User>) {
        if (requests.isNotEmpty()) {
            incomingRequestsAdapter.items = requests
            // The placeholder is added only when there are requests, so an empty section never
            // gets a row.
            addItem(IncomingRequestsAdapter.placeholderItem, 0)
        }
    }

    fun addOutgoingRequests(requests: List<User>) {
        if (requests.isNotEmpty()) {
            outgoingRequestsAdapter.items = requests
            // The offset is 1 when the incoming placeholder exists, which puts the outgoing
            // placeholder right after it, and otherwise 0, which puts it at the top.
            addItem(OutgoingRequestsAdapter.placeholderItem, getIncomingOffset())
        }
    }

    override fun setItems(list: List<Any>) {
        super.setItems(list)
        // The new list replaces the items, so the header is added or removed again based on the
        // new contents.
        updateSections()
    }

    private fun getIncomingOffset() = if (items.contains(IncomingRequestsAdapter.placeholderItem)) 1 else 0

    override fun clear() {
        super.clear()
        // The nested section adapters are cleared too, so isEmpty can turn true afterwards.
        incomingRequestsAdapter.clear()
        outgoingRequestsAdapter.clear()
    }

    fun removeIncomingRequest(user: User) {
        val userId = user.id
        val items = incomingRequestsAdapter.items
        val index = indexOfUser(userId, items)
        incomingRequestsAdapter.removeItemAt(index)
        // Once a section runs out of users, its placeholder row is removed from this list.
        if (incomingRequestsAdapter.isEmpty()) removeItemAt(this.items.indexOf(IncomingRequestsAdapter.placeholderItem))
        updateSections()
    }

    fun removeOutgoingRequest(user: User) {
        val userId = user.id
        val items = outgoingRequestsAdapter.items
        val index = indexOfUser(userId, items)
        outgoingRequestsAdapter.removeItemAt(index)
        if (outgoingRequestsAdapter.isEmpty()) removeItemAt(this.items.indexOf(OutgoingRequestsAdapter.placeholderItem))
        updateSections()
    }

    // Removes the item at the index of the user with the given id in the list and returns it.
    fun getItemAt(position: Int, list: List<Any>): Any? {
        return removeItemAt(indexOfUser(position, list))
    }

    private fun updateSections() {
        // For example, with users present and only outgoing requests the header is added, while
        // with no users it is removed even if requests remain.
        if (hasUsers() && (!incomingRequestsAdapter.isEmpty() || !outgoingRequestsAdapter.isEmpty())) addEmptyHeader() else removeEmptyHeader()
    }

    private fun removeEmptyHeader() {
        removeItemAt(items.indexOf(ContactsHeaderAdapter.headerItem))
    }

    private fun addEmptyHeader() {
        // The header is inserted at the first User's index, so it lands between the placeholders
        // and the users.
        if (!items.contains(ContactsHeaderAdapter.headerItem)) addItem(ContactsHeaderAdapter.headerItem, findFirstUserIndex())
    }

    /**
     * For example, for [incoming placeholder, outgoing placeholder, user] this gives 2, and with
     * no users indexOfFirst gives -1, which is raised to 0.
     */
    fun findFirstUserIndex() = items.indexOfFirst { it is User }.coerceAtLeast(0)

    /**
     * Items that are not User never match, so this returns -1 when the id is absent.
     */
    fun indexOfUser(userId: Int, users: List<Any>) = users.indexOfFirst { (it as? User)?.id == userId }

    override fun isEmpty(): Boolean {
        // The adapter counts as empty only when its own items and both request sections are empty.
        return items.isEmpty() && incomingRequestsAdapter.isEmpty() && outgoingRequestsAdapter.isEmpty()
    }

    private fun hasUsers(): Boolean {
        return items.any { it is User }
    }
}
