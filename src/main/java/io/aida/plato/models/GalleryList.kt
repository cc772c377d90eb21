/*
 * A list of gallery items that is sorted by natural order whenever it is built from JSON or from a
 * collection. copy and filterByTitle return new lists, and indexOfId looks an item up by id.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import java.util.Collections

class GalleryList : ArrayList<GalleryItem> {
    constructor() : super()

    /**
     * Each array entry becomes a GalleryItem; the !! throws if JsonParser.getObjectAt yields null
     * for an entry.
     */
    constructor(post: JSONArray) : super() {
        var i = 0
        val len = post.length()
        while (i < len) {
            val json = JsonParser.getObjectAt(post, i)!!
            this.add(GalleryItem(json))
            i++
        }
        Collections.sort(this)
    }

    constructor(collection: Collection<GalleryItem>) : super(collection) {
        Collections.sort(this)
    }

    fun copy(): GalleryList {
        return GalleryList(this)
    }

    fun filterByTitle(text: String): GalleryList {
        val matches = GalleryList()
        for (item in this) {
            // Case-insensitive substring match on the title, and the matches keep this list's
            // order.
            if (item.getTitle()!!.toLowerCase().contains(text.toLowerCase())) {
                matches.add(item)
            }
        }
        return matches
    }

    /**
     * When no id matches, the result is 0, the same as a match in the first position.
     */
    fun indexOfId(galleryItem: GalleryItem): Int {
        for (i in 0 until this.size) {
            if (this.get(i).getId().equals(galleryItem.getId())) {
                return i
            }
        }
        return 0
    }
}
