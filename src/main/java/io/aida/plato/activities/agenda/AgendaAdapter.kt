/*
 * Binds session notes to list cards, showing whichever of each note's text, local photo file and
 * local audio file are present. Holders are inflated and styled once through ColorTheme. Each bind
 * first hides all three parts and tears down any audio player left from an earlier note, then
 * shows only the parts that apply. A holder owns at most one AudioWife player, which is released
 * either on the next bind or when RecyclerView recycles the view.
 */
package io.aida.plato.activities.agenda

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.Level
import io.aida.plato.models.SessionNoteList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.util.StringUtils
import java.io.File

class AgendaAdapter(private val context: Context, level: Level,
                     notes: SessionNoteList) : RecyclerView.Adapter<AgendaAdapter.NoteViewHolder>() {
    private val layoutInflater: LayoutInflater
    private val styler: ColorTheme
    private val notes: SessionNoteList

    init {
        this.notes = notes
        this.layoutInflater = LayoutInflater.from(context)
        styler = ColorTheme(context, level)
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    /**
     * Holders are reused for other positions, so every part is hidden and any old player released
     * before the new note is applied; otherwise a card could keep a previous note's photo or audio
     * controls. A note with text and audio but no photo ends with the text and player container
     * visible and the image gone.
     */
    public override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        holder.imageView.visibility = View.GONE
        holder.textView.visibility = View.GONE
        holder.audioPlayerContainer.visibility = View.GONE
        val note = notes.get(position)
        val audioPlayer = holder.audioPlayer
        if (audioPlayer != null) {
            audioPlayer.release()
            holder.audioPlayer = null
            holder.audioPlayerContainer.removeAllViews()
        }

        if (StringUtils.hasText(note.text)) {
            holder.textView.visibility = View.VISIBLE
            holder.textView.text = note.text
        }


        if (StringUtils.hasText(note.photo)) {
            val img = File(note.photo)
            if (img.exists()) {
                holder.imageView.visibility = View.VISIBLE
                val request = Picasso.get().load(img)
                // RGB_565 decodes at 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap
                // memory but dropping alpha; a path whose file is missing leaves the image hidden.
                request.config(Bitmap.Config.RGB_565)
                request.into(holder.imageView)
            }
        }

        if (StringUtils.hasText(note.audio)) {

            val audioFile = File(note.audio)
            if (audioFile.exists()) {
                holder.audioPlayerContainer.visibility = View.VISIBLE
                // A new player is created on every bind, and its default controls are inflated
                // into the container; the reference stored on the holder is the one that later
                // release calls act on.
                val player = nl.changer.audiowife.AudioWife()
                player.init(context, Uri.fromFile(audioFile))
                player.useDefaultUi(holder.audioPlayerContainer, layoutInflater)
                holder.audioPlayer = player
            }
        }
    }

    /**
     * Frees the player as soon as RecyclerView recycles the view, rather than waiting for the
     * holder's next bind.
     */
    override fun onViewRecycled(holder: NoteViewHolder) {
        super.onViewRecycled(holder)
        val audioPlayer = holder.audioPlayer
        if (audioPlayer != null) {
            audioPlayer.release()
            holder.audioPlayer = null
            holder.audioPlayerContainer.removeAllViews()
        }
    }

    // Return a new ViewHolder element.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the list itself.
        val view = layoutInflater.inflate(R.layout.note_card, parent, false)
        return NoteViewHolder(view)
    }

    /**
     * Inner so that applyStyle can reach the adapter's styler; styling runs once per holder, not
     * on every bind.
     */
    inner class NoteViewHolder(view: View) : ViewHolderBase(view) {
        val textView: TextView
        private val card: View
        val audioPlayerContainer: LinearLayout
        val imageView: ImageView
        var audioPlayer: nl.changer.audiowife.AudioWife? = null

        init {
            card = view.findViewById(R.id.card)
            audioPlayerContainer = view.findViewById(R.id.audio_player_container)
            textView = view.findViewById(com.facebook.R.id.text)
            imageView = view.findViewById(com.facebook.R.id.image)
            applyStyle()
        }

        fun applyStyle() {
            val textViews = ArrayList<TextView>()
            textViews.add(textView)
            styler.styleCardAll(itemView, textViews, ArrayList<TextView>())
        }
    }
}
