/*
 * Shows one calendar slot for a user: the user's name and photo, the slot's time range, an invite
 * card and a delete button. In onCreate it parses the required "user" JSON argument, then either a
 * "slot" JSON into the slot field or a "slot_request" JSON. The overridden hooks initViews,
 * initViews2, initData and refresh all read these two fields. Whether the invite card and the
 * delete button show depends on the slot's date and end time compared with the current clock. The
 * click handlers open the photo modal, confirm deletion, or pass the current user and the slot to
 * AddUserToSlotModalActivity.
 */
package io.aida.plato.activities.my_calendar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.Appointment
import io.aida.plato.models.Meeting
import io.aida.plato.models.User
import io.aida.plato.ids.ResourceIds
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.SlotRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.ViewGroupUtils
import io.aida.plato.util.json.JsonParser
import java.util.Arrays
import org.threeten.bp.ZonedDateTime

class MySlotFragment : StarterFragment() {



    /**
     * Null when the fragment was opened with "slot_request" instead of "slot", so later code reads
     * it through ?. or !!.
     */
    private var slot: Meeting? = null
    /**
     * Set once in onCreate; being lateinit, any read before onCreate throws.
     */
    private lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // arguments!! throws if the fragment has no Bundle, and responseStr!! below throws if the
        // "user" key is missing.
        val arguments = arguments!!
        var responseStr = arguments.getString("user")
        user = User(JsonParser.parseObject(responseStr!!))

        responseStr = arguments.getString("slot")
        val cancel = arguments.getBoolean("cancel", false)

        // "slot" takes priority; "slot_request" is read only when "slot" is absent, and then it
        // must be present or !! throws.
        if (responseStr != null) {
            slot = Meeting(JsonParser.parseObject(responseStr))
        } else {
            responseStr = arguments.getString("slot_request")
            // The request is parsed but not used any further
            val request = Appointment(JsonParser.parseObject(responseStr!!))
        }

        // requireActivity throws unless the fragment is attached, which holds during onCreate.
        userService = UserApi(requireActivity(), level)
    }


    override fun initViews() {

        // The cast throws if the appbarlayout view is not a ViewGroup.
        val framelayout = requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        ViewGroupUtils.adjustLayout(framelayout)
    }

    override fun initViews2() {

        // The views are filled before fadeOutProgress is called.
        updateViews()
        fadeOutProgress()
    }

    private fun updateViews() {

        val profileName = requireView().findViewById<TextView>(ResourceIds.profile_name)
        profileName.text = user.fullName

        // An empty or missing photo URL loads the bundled default drawable instead.
        if (StringUtils.isNotEmpty(user.photoUrl)) {
            Picasso.get().load(user.photoUrl).into(requireView().findViewById<CircleImageView>(ResourceIds.profile_image))

        } else {
            Picasso.get().load(R.drawable.profile_default).into(requireView().findViewById<CircleImageView>(ResourceIds.profile_image))
        }

        // Copies the mutable field to a local so the smart cast to non-null holds inside the
        // block.
        val slot = this.slot
        if (slot != null) {

            val time = requireView().findViewById<TextView>(ResourceIds.time)
            time.text = slot.timeRangeText

            val timeIcon = requireView().findViewById<ImageView>(ResourceIds.time_icon)
            val originalBitmap = ImageUtils.getTintedBitmap(activity, R.drawable.agenda, themer.accentColor)
            timeIcon.setImageBitmap(originalBitmap)
        }

        val now = ZonedDateTime.now()
        val addUserCard = requireView().findViewById<RelativeLayout>(ResourceIds.add_user_card)
        // With no slot, slotDate equals now, the strict > is false and the card is hidden; a slot
        // dated tomorrow shows it, and one dated an hour ago hides it.
        val slotDate = slot?.date ?: now
        addUserCard.visibility = if (slotDate > now) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun initData() {

        val profileImage = requireView().findViewById<CircleImageView>(ResourceIds.profile_image)

        profileImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Taps do nothing when the user has no photo URL.
                if (StringUtils.isNotEmpty(user.photoUrl)) {
                    val intent = Intent(activity, ShowImageModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.put("url", user.photoUrl)
                    builder.build()
                    startActivity(intent)
                }
            }
        })

        val deleteButton: Button = requireView().findViewById(ResourceIds.delete_btn)

        deleteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Only the dialog's onSuccess runs the repository call; its onFailure is empty, so
                // the screen stays as it is.
                ConfirmDialog.show(activity, level, localiser.getString("appointment.labels.delete"), localiser.getString("appointment.message.confirm_delete"), object : LoadCallback<Boolean>() {
                    override fun onSuccess(aBoolean: Boolean) {

                        val repository = SlotRepository(context!!, level)
                        // slot!! throws when there is no slot, but in that case refresh has set
                        // the button to GONE, because endTime falls back to now.
                        repository.getSlot(slot!!, object : LoadCallback<Meeting>() {
                            override fun onFailure(errors: List<String>) {

                                ToastUtils.showErrorToast(activity, localiser.getString("appointment.message.delete_error"));
                            }

                            override fun onSuccess(data: Meeting) {

                                ToastUtils.showInfoToast(activity, localiser.getString("appointment.message.delete_success"));

                                // Success closes the host activity; failure only shows an error
                                // toast and leaves the screen open.
                                activity?.finish()
                            }
                        })
                    }

                    override fun onFailure(errors: List<String>) {

                    }
                })

            }
        })

        val addUserCard: RelativeLayout = requireView().findViewById(ResourceIds.add_user_card)

        addUserCard.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {

                val intent = Intent(activity, AddUserToSlotModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                // The "user" extra is the current user from a new UserApi, not the user passed in
                // this fragment's arguments.
                builder.put("user", UserApi(requireActivity(), level).currentUser.toString())
                builder.put("slot", slot.toString())
                builder.build()
                activity?.startActivity(intent)
                // The host activity finishes right after starting the modal, so leaving the modal
                // does not come back to this screen.
                activity?.finish()
            }
        })
    }

    override fun onContentShown() {

    }

    override fun getLayoutResId(): Int = R.layout.my_slot

    override fun refresh() {

        // Each card is styled with its text views in the first list and an empty second list.
        themer.styleGradientCard(requireView())

        val appbarlayout = requireView().findViewById<AppBarLayout>(ResourceIds.appbarlayout)
        themer.styleCard(appbarlayout, Arrays.asList(requireView().findViewById<TextView>(ResourceIds.profile_name)), ArrayList<TextView>())

        val timeCard = requireView().findViewById<RelativeLayout>(ResourceIds.time_card)
        themer.styleCardAll(timeCard, Arrays.asList(requireView().findViewById<TextView>(ResourceIds.time)), ArrayList<TextView>())

        val addUserCard = requireView().findViewById<RelativeLayout>(ResourceIds.add_user_card)
        themer.styleCardAll(addUserCard, Arrays.asList(requireView().findViewById<TextView>(ResourceIds.add_user)), ArrayList<TextView>())

        val deleteButton = requireView().findViewById<Button>(ResourceIds.delete_btn)
        // The delete button is both the styled target and the only member of the list.
        themer.applySecondaryStyle(deleteButton,
                listOf(requireView().findViewById<Button>(ResourceIds.delete_btn)))

        val now = ZonedDateTime.now()
        // Delete stays visible until the slot's end time passes, while the invite card uses
        // slot.date; with no slot both compare now against now and are hidden.
        val endTime = slot?.endTime ?: now
        if (endTime > now) {
            deleteButton.visibility = View.VISIBLE
        } else {
            deleteButton.visibility = View.GONE
        }
        deleteButton.text = localiser.getString("appointment.labels.delete")


        val addUser = requireView().findViewById<TextView>(ResourceIds.add_user)
        addUser.setTextColor(themer.accentColor)
        addUser.text = localiser.getString("appointment.labels.invite")

        val accept = requireView().findViewById<ImageView>(ResourceIds.add_user_icon)
        // The invite icon is tinted with the accent colour, the same way as the time icon in
        // updateViews.
        val originalBitmap = ImageUtils.getTintedBitmap(activity, R.drawable.invite, themer.accentColor)
        accept.setImageBitmap(originalBitmap)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
