package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.gifteka.R

class CategoriesDelegate(context: Context,
                         internal val callback: Callback) :
        BaseItemAdapter<CategoriesDelegate.Item, Any, CategoriesDelegate.CategoryHolder>() {

    interface Callback {
        fun onTextChanged(text: String)

        fun onSubmit(text: String)
    }

    private val inflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            createHolder(parent)

    override fun isForViewType(item: Any, items: List<Any>, i: Int): Boolean = item is Item

    fun createHolder(parent: ViewGroup): CategoryHolder {
        val view = inflater.inflate(R.layout.item_categories_delegate, parent, false)
        return CategoryHolder(view)
    }

    /**
     * Clearing fires the text watcher with empty text, which hides the clear button.
     */
    internal fun clearText(editText: EditText) {
        editText.setText(null as CharSequence?)
    }

    override fun onBindViewHolder(holder: CategoryHolder, item: Item) {
        // The previous bind's watcher goes first, so it no longer writes into its own item.
        holder.textWatcher?.let { holder.titleField.removeTextChangedListener(it) }

        // Each bind creates a new listener, so the click lock belongs to that bind only.
        holder.clearButton.setOnClickListener(DelayedClickListener(DelayConfig.delay, holder, this, item))
        holder.titleField.setOnEditorActionListener(EditorActionListener(holder, this, item))

        // The watcher runs on every change, including clearText and the setText below. It reports
        // the text to the callback, shows the clear button only while text is non-empty, and
        // stores the text on the Item so a later bind restores it.
        holder.textWatcher = holder.titleField.setTextWatcher {
            setOnTextChangedListener { s, i1, i2, i3 ->
                callback.onTextChanged(s.toString())
                if (s!!.isNotEmpty()) {
                    holder.clearButton.visibility = View.VISIBLE
                } else {
                    holder.clearButton.visibility = View.GONE
                }

                item.title = s.toString()
            }
        }
        holder.titleField.setText(item.title, TextView.BufferType.EDITABLE)
    }

    class Item {
        var title: String? = null
    }

    class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clearButton = itemView.findViewById<ImageView>(R.id.ivClear)
        val titleField = itemView.findViewById<EditText>(R.id.etTitle)
        var textWatcher: TextWatcherBuilder? = null
    }
}
