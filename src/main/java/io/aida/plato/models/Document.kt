/*
 * Describes a document from JSON with its URL, title, timestamp and cover images. Documents sort
 * by time. The file kind behind the is-flags is worked out once, lazily, from how the URL ends.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.util.Date

class Document(json: JSONObject) : JsonModel(json.toString()), Comparable<Document> {
    val title: String
    val documentUrl: String = JsonParser.getStringOrDefault(json, "document_url", "")
    private val time: Date
    val cover: StringList?

    private val fileType by lazy {
        when {
            listOf(".xls", ".xlsx").any { documentUrl.endsWith(it) } -> DocumentType.XLS
            listOf(".jpg", ".jpeg", ".png", ".gif").any { documentUrl.endsWith(it) } -> DocumentType.IMAGE
            listOf(".doc", ".docx", ".txt").any { documentUrl.endsWith(it) } -> DocumentType.DOC
            listOf(".ppt", ".pptx").any { documentUrl.endsWith(it) } -> DocumentType.PPT
            else -> DocumentType.PDF
        }
    }

    init {
        JsonParser.getStringOrDefault(json, "id", "")
        title = JsonParser.getStringOrDefault(json, "title", "")
        JsonParser.getBoolean(json, "can_download", false)
        // A missing time falls back to Date(0), so such documents sort before any dated one.
        time = JsonParser.getDate(json, "time", Date(0))
        cover = StringList(JsonParser.getArray(json, "cover"))
    }

    override fun compareTo(another: Document): Int {
        return time.compareTo(another.time)
    }

    /**
     * Builds a flat file name from the part of the URL starting at "documents/", turning slashes
     * into underscores. For example, ".../x/documents/a/b.pdf" gives "documents_a_b.pdf". Returns
     * null when the URL is blank or lacks that segment.
     */
    val storagePath: String?
        get() {
            var path: String? = null
            if (documentUrl.isNotBlank()) {
                val index = documentUrl.indexOf("documents/")
                if (index >= 0) path = documentUrl.substring(index, documentUrl.length).replace('/', '_')
            }
            return path
        }

    /**
     * True only when the cover list holds at least one item.
     */
    val hasCover: Boolean
        get() = cover != null && cover.getItems().size > 0

    val isDocument: Boolean
        get() = fileType == DocumentType.DOC

    val isSpreadsheet: Boolean
        get() = fileType == DocumentType.XLS

    val isImage: Boolean
        get() = fileType == DocumentType.IMAGE

    val isPdf: Boolean
        get() = fileType == DocumentType.PDF

    val isPresentation: Boolean
        get() = fileType == DocumentType.PPT

    enum class DocumentType {
        XLS, IMAGE, DOC, PPT, PDF
    }
}
