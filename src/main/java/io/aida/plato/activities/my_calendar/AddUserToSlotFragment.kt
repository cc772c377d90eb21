/*
 * Lets the user search for people and invite one of them to a meeting slot that arrives as a JSON
 * argument. onCreate parses the slot and creates the search controller, initViews2 builds an empty
 * user list adapter, and initData attaches the search listener that fills that adapter from
 * UserApi.searchUsers. The lateinit usersAdapter is read by the listener, so initViews2 must have
 * run before any text change arrives, or the access throws. When the adapter reports a selected
 * user through UserSelectCallback, a confirm dialog is shown. Its callback calls
 * SlotRepository.inviteUser and either closes the host activity or shows an error toast.
 */
package io.aida.plato.activities.my_calendar

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import io.aida.plato.activities.connects.UserListAdapter
import io.aida.plato.app.R
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.models.Appointment
import io.aida.plato.models.Meeting
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.SlotRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.ViewGroupUtils
import io.aida.plato.util.json.JsonParser
import io.aida.plato.ui.recycler.RecyclerViews
import kotlinx.android.synthetic.main.add_user_to_slot.*

class AddUserToSlotFragment : StarterFragment() {
    private lateinit var searchableComponent: SearchController

    // Holds the most recent search text, so search responses for older text can be recognised and
    // ignored.
    private var latestQuery = ""

    private lateinit var usersAdapter: UserListAdapter

    private lateinit var slot: Meeting

    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    override fun initData() {
        searchableComponent.attach(activity, view, themer, false, 1000, object: SearchListener() {
            override fun onTextChanged(s: String) {
                latestQuery = s
                // The list is cleared on every change, so earlier results never stay visible while
                // a new search runs or when the text is too short to search.
                usersAdapter.setUsers(UserList())
                usersAdapter.notifyDataSetChanged()
                // Only text of three or more characters reaches the API: "ab" leaves the list
                // empty, while "abc" starts a search.
                if (s.length > 2) {
                    UserApi(requireActivity(), level).searchUsers(s, object: LoadCallback<UserList>() {
                        override fun onSuccess(users: UserList) {
                            // Drops stale responses: if "abc" is answered after the user has typed
                            // "abcd", latestQuery is "abcd" and the result is discarded.
                            if (s != latestQuery) return
                            usersAdapter.setUsers(users)
                            usersAdapter.notifyDataSetChanged()
                        }

                        override fun onFailure(errors: MutableList<String>?) {
                            if (s != latestQuery) return
                            ToastUtils.showInfoToast(activity, translator.getString("appointment.message.error"))
                        }

                    })
                }
            }

            override fun onDismiss() {
            }

            override fun onClear() {
                // Clearing goes through onTextChanged with an empty string, so latestQuery resets,
                // the list empties and no search is made because the length is 0.
                onTextChanged("")
            }

        })
    }

    override fun initViews2() {

        val layoutManager = LinearLayoutManager(activity)

        // setup the Recycler view
        val hostActivity = requireActivity()
        val users = UserList()
        val userSelectCallback = UserSelectCallback()
        usersAdapter = UserListAdapter(hostActivity, users, level, userSelectCallback, true)

        list.layoutManager = layoutManager
        list.setHasFixedSize(true)

        list.adapter = wrapAdapter(usersAdapter)

        fadeOutProgress()


    }

    override fun initViews() {
        RecyclerViews.disableChangeAnimations(list)
        val appbarlayout = requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        ViewGroupUtils.configureAppBar(appbarlayout)
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchableComponent = SearchController()
        // The "slot" argument is required; if it is missing, the !! throws while the fragment is
        // being created. Every later invite uses this parsed slot.
        slot = Meeting(JsonParser.parseObject(arguments?.getString("slot")!!))
    }

    override fun onContentShown() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.add_user_to_slot
    }

    // Receives the user picked in the list and asks for confirmation before any invite is sent.
    inner class UserSelectCallback: LoadCallback<User>() {
        override fun onFailure(errors: MutableList<String>?) {
            TODO("not implemented")
        }

        override fun onSuccess(user: User) {

            ConfirmDialog.show(activity, level,
                translator.getString("appointment.labels.invite"),
                translator.getString("appointment.message.confirm_invite") +
                        " ${user.fullName}?",
                InviteConfirmCallback(user)
            )

        }

        /**
         * Keeps the chosen user so the invite can be sent once the dialog reports back.
         */
        inner class InviteConfirmCallback(private val user: User): LoadCallback<Boolean>() {
            override fun onSuccess(confirmed: Boolean) {
                confirmInvite(confirmed)
            }

            override fun onFailure(errors: MutableList<String>?) {
            }

            fun confirmInvite(confirmed: Boolean) {
                val hostActivity= requireActivity()
                // Sends the invite for the slot parsed in onCreate, using only the chosen user's
                // id.
                SlotRepository(hostActivity, level).inviteUser(slot, user.id, null, object: IndexedCallback<Appointment>() {
                    override fun onSuccess(i: Int, appointment: Appointment) {
                        ToastUtils.showErrorToast(activity, translator.getString("appointment.message.invite_success"))
                        // On success the host activity is closed, which ends the invite flow.
                        activity?.finish()
                    }

                    override fun onFailure(statusCode: Int, errors: MutableList<String>?) {
                        val platoApp = level.createDatabase(requireActivity()).platoApp
                        // The validation message is chosen only for status 400 when validation is
                        // enabled in the app config. For example, 400 with validation disabled, or
                        // 500, both fall through to the generic message.
                        if (statusCode == 400 && platoApp.appConfig.isValidationEnabled) {
                            ToastUtils.showInfoToast(getActivity(), translator.getString("appointment.message.validation_error_invite"));
                        } else {
                            ToastUtils.showInfoToast(getActivity(), translator.getString("appointment.message.error"));
                        }
                    }

                })
            }

        }

    }
}
