/*
 * Gson factory that strips null elements from values read as a List, and hands every other type to
 * the next adapter unchanged.
 */
package biz.cylevik.gifteka.data.network

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class SkipNullableListItemsFactory: TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // getDelegateAdapter skips this factory, so wrapping the delegate does not recurse back
        // into create.
        val delegateAdapter = gson.getDelegateAdapter(this, type)

        if(type.rawType == List::class.java) {
            return object: TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T) {
                    delegateAdapter.write(out, value)
                }

                @Suppress("UNCHECKED_CAST")
                override fun read(`in`: JsonReader): T {
                    // Example: [1, null, 2] reads as [1, 2]. A JSON null list stays null, because
                    // filterNotNull is then not reached.
                    val list = delegateAdapter.read(`in`) as List<*>?

                    return list?.filterNotNull() as T
                }
            }
        }

        return delegateAdapter
    }
}
