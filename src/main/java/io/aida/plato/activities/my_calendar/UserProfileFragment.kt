/*
 * Shows a user's photo and name above a list of that user's appointments. Both the user and the
 * appointments come from JSON fragment arguments parsed in onCreate. initViews looks up the views,
 * and initViews2 then fills them through bindProfile, which also attaches a SlotRequestsAdapter.
 * All of these members are nullable and read with !!, so they require onCreate and initViews to
 * run before initViews2 or refresh, or a NullPointerException follows.
 */
package io.aida.plato.activities.my_calendar

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.app.R
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.models.AppointmentList
import io.aida.plato.models.User
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import io.aida.plato.ui.recycler.RecyclerViews

class UserProfileFragment: StarterFragment() {
    private var profileCard: View? = null
    private var nameView: TextView? = null
    private var profileImage: ImageView? = null
    private var slotsList: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: SlotRequestsAdapter? = null

    /**
     * Null until onCreate parses the arguments; bindProfile and the adapter depend on both values
     * being set.
     */
    private var user: User? = null
    private var slotRequests: AppointmentList? = null


    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    override fun initViews() {
        themer.styleGradientCard(requireView())

        profileCard = requireView().findViewById<View>(R.id.profile_card)
        nameView = requireView().findViewById<View>(R.id.profile_name) as TextView
        profileImage = requireView().findViewById<View>(R.id.profile_image) as ImageView
        slotsList = requireView().findViewById<View>(R.id.list) as RecyclerView
    }

    override fun refresh() {
        // Dereferences profileCard and nameView, so it must run after initViews has found them.
        themer.styleCard(profileCard!!, arrayOf<TextView>(nameView!!).asList(), ArrayList<TextView>())
    }

    override fun initViews2() {
        bindProfile()
        fadeOutProgress()
    }

    override fun initData() {

    }

    private fun bindProfile() {
        // An empty photo URL falls back to the bundled default drawable, so the image view is
        // always given something to load.
        if (StringUtils.isNotEmpty(user!!.photoUrl)) {
            Picasso.get().load(user!!.photoUrl).into(profileImage)
        } else {
            Picasso.get().load(R.drawable.profile_default).into(profileImage)
        }
        nameView!!.text = user!!.fullName



        // create the layout manager
        layoutManager = LinearLayoutManager(activity)

        // setup the Recycler view
        val hostActivity = requireActivity()
        // The adapter receives the full parsed list and the user; tapping a row hands both on to
        // the next screen.
        adapter = SlotRequestsAdapter(hostActivity, level, user!!, slotRequests!!)

        slotsList!!.layoutManager = layoutManager
        slotsList!!.setHasFixedSize(false)

        // The list is given the base class's wrapped adapter, not the raw SlotRequestsAdapter.
        val wrappedAdapter = wrapAdapter(adapter!!)
        slotsList!!.adapter = wrappedAdapter

        RecyclerViews.disableChangeAnimations(slotsList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = arguments
        // Both the "user" and "slot_requests" arguments are required; if either is missing, the !!
        // throws during onCreate.
        user = User(JsonParser.parseObject(extras!!.getString("user")!!))
        slotRequests = AppointmentList(JsonParser.parseArray(extras.getString("slot_requests")!!))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onContentShown() {

    }

    override fun getLayoutResId(): Int {
        return R.layout.slots_with_user
    }


}
