/*
 * Binds a user's appointments into RecyclerView rows. Each row shows the appointment end time and
 * a confirmed or requested label, with a matching icon. Both icons are tinted with the theme
 * accent colour once, when the adapter is built, and every row reuses them. Clicking a row opens
 * ConfirmMeetingModalActivity. The user and that row's appointment are passed to it as strings,
 * and the current activity is then finished.
 */
package io.aida.plato.activities.my_calendar

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.app.R
import io.aida.plato.models.Appointment
import io.aida.plato.models.AppointmentList
import io.aida.plato.models.User
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.util.DateUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder

class SlotRequestsAdapter(private val context: Activity,
                          private val level: Level,
                          private val user: User,
                          private val slotRequests: AppointmentList):
    RecyclerView.Adapter<SlotRequestsAdapter.SlotRequestViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val helper = ColorTheme(context, level)
    private var translator = LocalizedStringProvider(context, level)

    /**
     * Built once per adapter rather than per bind, so scrolling does not re-tint bitmaps.
     */
    private val confirmedIcon = ImageUtils.tintedBitmap(context,
        R.drawable.modal_ok,
        helper.accentColor)

    private val pendingIcon = ImageUtils.tintedBitmap(context,
        R.drawable.pending_black,
        helper.accentColor)

    override fun getItemCount(): Int {
        return slotRequests.size
    }

    override fun onBindViewHolder(holder: SlotRequestViewHolder, position: Int) {
        // The holder keeps the bound appointment so that onClick can pass it on; rebinding a
        // recycled holder replaces it.
        holder.slotRequest =
            slotRequests[position]

        // any status other than 0 is shown as confirmed
        if (holder.slotRequest!!.status != 0) {
            // Any non-zero status, such as 1 or 2, takes this branch, while 0 shows the requested
            // label. The "\r\n" puts the label on a line below the formatted time.
            holder.titleView.text = DateUtils.formatDayMonthTime(holder.slotRequest!!.endTime) + "\r\n" + translator.getString("appointment.labels.appointment_confirmed")
            holder.statusIcon.setImageBitmap(confirmedIcon)

        } else {
            holder.titleView.text = DateUtils.formatDayMonthTime(holder.slotRequest!!.endTime) + "\r\n" + translator.getString("appointment.labels.appointment_requested")
            holder.statusIcon.setImageBitmap(pendingIcon)

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotRequestViewHolder {
        return SlotRequestViewHolder(
            inflater.inflate(
                R.layout.slot_request,
                parent,
                false
            )
        )
    }

    inner class SlotRequestViewHolder(view: View): ViewHolderBase(view), View.OnClickListener {

        val titleView: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        val statusIcon: ImageView = view.findViewById<View>(R.id.meeting_status_icon) as ImageView

        var slotRequest: Appointment? = null

        /**
         * The click listener and theming are applied once, when the holder is created, not on
         * every bind.
         */
        init {
            itemView.setOnClickListener(this)
            applyTheme()
        }

        override fun applyTheme() {
            helper.styleCardAll(itemView, arrayOf(titleView).asList(), ArrayList())
        }

        /**
         * slotRequest is read with !!, which relies on onBindViewHolder having set it before the
         * row can be clicked.
         */
        override fun onClick(v: View) {
            val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            // The user and appointment are passed as their toString output. The receiving activity
            // gets them under the keys "user" and "slot_request".
            builder.put("user", user.toString())
            builder.put("slot_request", slotRequest!!.toString())
            builder.build()
            context.startActivity(intent)
            // The current activity is closed after the modal is started, so backing out of the
            // modal does not return here.
            context.finish()
        }
    }
}
