/*
 * Throttles taps on a note's delete area, so onDeleteClick fires at most once in each delay
 * window.
 */
package unnamed

import android.view.View

class NoteItemClickHandler(private val delay: Long,
                           private val holder: NotesCalendarAdapter.NoteViewHolder,
                           private val adapter: NotesCalendarAdapter) : View.OnClickListener {

    private var enabled = true

    override fun onClick(view: View) {
        if (enabled) {
            enabled = false
            // The position is read at click time; RecyclerView gives NO_POSITION when the holder
            // is not bound to one.
            adapter.callback.onDeleteClick(holder.adapterPosition)
            // Taps are ignored until this delayed reset runs on the view's message queue.
            view.postDelayed({ enabled = true }, delay)
        }
    }
}
