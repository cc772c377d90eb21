package io.aida.plato.exhibitor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.ChoiceCollection
import io.aida.plato.models.Document
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.StringUtils

/**
 * An exhibitor's documents as thumbnails with their titles. A tap opens the document's address in
 * the viewer app for it (a browser for web pages).
 */
class DocumentAdapter(private val context: Context, private val documents: ChoiceCollection, level: Level) : RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val helper: ColorTheme = ColorTheme(context, level)

    override fun getItemCount(): Int = documents.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        return DocumentViewHolder(inflater.inflate(R.layout.gallery_item_thumbnail, parent, false))
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val document = documents[position]
        holder.document = document
        holder.title.text = document.title
        if (document.hasCover) {
            holder.cover.visibility = View.VISIBLE
            holder.cover.setCover(document.cover)
        } else {
            holder.cover.visibility = View.GONE
        }
    }

    inner class DocumentViewHolder(view: View) : ViewHolderBase(view) {
        val cover: CoverImageView = itemView.findViewById(R.id.image)
        val title: TextView = itemView.findViewById(R.id.title)
        var document: Document? = null

        init {
            helper.styleCard(itemView.findViewById(R.id.title_card), listOf(title), ArrayList())
            itemView.setOnClickListener {
                val url = document?.documentUrl
                if (StringUtils.isNotEmpty(url)) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
        }
    }
}
