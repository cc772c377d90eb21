/*
 * Shows an editable list of strings as RecyclerView rows, each with a text field, a remove button
 * and a drag handle, and writes every edit, removal and move straight back into the `items` list.
 * Each holder keeps `itemPosition`, set on bind, as the index its text watcher and remove button
 * act on. Swipe and drag arrive through the `ItemTouchHelperAdapter` callbacks, which change the
 * list and then ask RecyclerView to rebind the affected rows so those indexes stay current.
 */
package io.aida.plato.forms

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.forms.ItemTouchHelperAdapter
import io.aida.plato.Level
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.util.ImageUtils
import java.util.Arrays
import java.util.Collections

/**
 * The `items` list is changed in place, so the list the caller passed in holds the current texts
 * after edits, removals and moves.
 */
class FreeTextFieldAdapter(private val context: Context, private var items: ArrayList<String>, private val level: Level) :
    RecyclerView.Adapter<FreeTextFieldAdapter.FreeTextViewHolder>(), ItemTouchHelperAdapter {

    private val inflater = LayoutInflater.from(context)

    private val colorTheme = ColorTheme(context,level)

    override fun onItemDismiss(position: Int, direction: Int) {
        removeItem(position)
        // Rebinds the rows that moved up, so their holders' itemPosition follows the removal.
        notifyItemRangeChanged(position, items.size - position)
    }

    inner class FreeTextViewHolder(itemView: View) : ViewHolderBase(itemView) {

        val labelEdit: EditText = itemView.findViewById(R.id.label_edit)

        private val removeButton: ImageView = itemView.findViewById(R.id.remove_button)

        /**
         * Index into `items` that this row reads and writes; if it went stale, typing would
         * overwrite a different entry.
         */
        var itemPosition: Int = 0

        private val handleView: ImageView = itemView.findViewById(R.id.handle)

        fun bindViews() {
            // Runs once per holder from `init`, not per bind: it styles the field and tints the
            // delete and handle icons with the level's theme colours.
            colorTheme.styleBackgroundTexts(Arrays.asList(labelEdit as TextView))
            removeButton.setImageBitmap(ImageUtils.createTintedBitmap(context,R.drawable.delete_black_filled,colorTheme.accentColor()))
            handleView.setImageBitmap(ImageUtils.createTintedBitmap(context,R.drawable.hamburger,colorTheme.linkColor()))
        }

        init {
            bindViews()
            removeButton.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    // `notifyDataSetChanged` rebinds every row, so each remaining holder gets its
                    // shifted `itemPosition`; for example, removing index 1 of [a, b, c] makes c's
                    // row move from 2 to 1.
                    items.removeAt(itemPosition)
                    notifyDataSetChanged()
                }

            })

            labelEdit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // This also fires when `onBindViewHolder` calls `setText`, and then it only
                    // stores the same string back into the entry being bound.
                    items[itemPosition] = editable.toString()
                }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
    }

    private fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    private fun swapItems(fromPosition: Int, toPosition: Int) {
        // Swaps two entries, for example swap(1, 2) on [a, b, c] gives [a, c, b].
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        // A payload rebinds the same two holders (the drag goes on), so their itemPosition follows.
        notifyItemChanged(fromPosition, "position")
        notifyItemChanged(toPosition, "position")
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        swapItems(fromPosition, toPosition)
        return false
    }

    override fun onBindViewHolder(holder: FreeTextViewHolder, position: Int) {
        // Must come before `setText`, because `setText` triggers the watcher, which writes to
        // `items[itemPosition]`.
        holder.itemPosition = position
        holder.labelEdit.setText(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreeTextViewHolder {
        val itemView = inflater.inflate(R.layout.user_removable_free_text_field, parent, false)
        return FreeTextViewHolder(itemView)
    }
}
