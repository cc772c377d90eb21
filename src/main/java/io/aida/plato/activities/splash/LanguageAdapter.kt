/*
 * Lists the available languages as themed cards and marks each row whose language matches
 * selectedLanguage with a tinted check icon. Tapping a row makes its code the selection and
 * rebinds every row so the check moves. The owner reads the choice back through selectedLanguage,
 * which only the holders' click handler can change.
 */
package io.aida.plato.activities.splash

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.Language
import io.aida.plato.models.LanguageList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils

class LanguageAdapter(
    private val context: Context,
    private val level: Level,
    private val languages: LanguageList,
    selectedLanguage: String
) :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    /**
     * Starts with the constructor's value; the private setter limits changes to taps on a row.
     */
    var selectedLanguage: String = selectedLanguage
        private set

    private val inflater: LayoutInflater

    private val themeHelper: ColorTheme
    private val checkIcon: Bitmap

    init {
        inflater = LayoutInflater.from(context)
        themeHelper = ColorTheme(context, level)

        // The check icon is tinted once in the link colour and shared by every row.
        checkIcon = ImageUtils.tintedBitmap(context, R.drawable.modal_ok, themeHelper.linkColor())
    }

    override fun getItemCount(): Int = languages.size

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        // The language is stored on the holder so its click handler knows which code to select;
        // binding sets it before the row can be tapped.
        holder.language = languages[position]
        holder.title.text = holder.language.name
        themeHelper.styleCardAll(
            holder.itemView,
            listOf(holder.title),
            ArrayList()
        )
        // Both branches set visibility, because a recycled row otherwise keeps the previous row's
        // check state.
        if (holder.language.hasLanguageCode(selectedLanguage)) {
            holder.selectedIcon.visibility = View.VISIBLE
            holder.selectedIcon.setImageBitmap(checkIcon)
        } else {
            holder.selectedIcon.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val itemView = inflater.inflate(R.layout.language_thumbnail, parent, false)
        return LanguageViewHolder(itemView)
    }

    inner class LanguageViewHolder(view: View) : ViewHolderBase(view), View.OnClickListener {
        lateinit var language: Language

        val title: TextView = view.findViewById(R.id.title)
        val selectedIcon: ImageView = view.findViewById(R.id.selected)


        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            selectedLanguage = language.code
            // Rebinding all rows clears the old check and shows the new one; a finer notify call
            // would need the old selection's position.
            notifyDataSetChanged()
        }

    }
}
