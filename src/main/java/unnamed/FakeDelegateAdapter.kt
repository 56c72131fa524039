/*
 * A list delegate that takes every String item in a mixed list and shows it with a fixed
 * placeholder layout. The string's content is never displayed, because binding does nothing.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gifteka.R

class FakeDelegateAdapter(context: Context) : BaseItemAdapter<String, Any, FakeDelegateAdapter.FakeViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): FakeViewHolder {
        return FakeViewHolder(inflater.inflate(R.layout.item_fake_delegate, parent, false))
    }

    /**
     * Nothing is bound, so every String row looks the same.
     */
    override fun onBindViewHolder(holder: FakeViewHolder, item: String) {}

    /**
     * Any String matches, whatever its value or position.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean = item is String

    class FakeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val fakeContainer: ViewGroup = itemView.findViewById(R.id.vgFake)
    }
}
