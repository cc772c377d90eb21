/*
 * Fetches a summary of users who interacted with one item and shows them in a list. onCreate reads
 * the fragment arguments and picks the data source from the "type" argument. When the content is
 * shown, loadData hides the list and spins the overlay progress wheel, then asks the source for
 * the summary of the given identity. On success, setUpList builds a fresh adapter around the
 * returned users. Both callbacks change views only when isViewReady() is true, because the answer
 * can arrive after the view is gone.
 */
package io.aida.plato.activities.posts

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.activities.connects.UserListAdapter
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.AppNotification
import io.aida.plato.models.Blog
import io.aida.plato.models.Post
import io.aida.plato.models.Presentation
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.BlogInteractions
import io.aida.plato.repository2.SocialItemFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.NotificationInteractions
import io.aida.plato.repository2.PostSource
import io.aida.plato.repository2.PresentationInteractionRepository
import io.aida.plato.util.ToastUtils

class PostLikesFragment : StarterFragment() {
    private lateinit var recyclerView: RecyclerView
    /**
     * Set only by the when in onCreate, so "type" must match one of its four cases before loadData
     * runs, or this property is read before it is set.
     */
    private lateinit var dataLoader: SocialItemFeature
    private var adapter: UserListAdapter? = null

    private var type: String? = null
    private lateinit var  overlayView: View
    private var featureId: String? = null
    private var identity: String? = null
    private lateinit var progressWheel: ProgressWheel

    override fun initViews2() {
        fadeOutProgress()
    }

    override fun onContentShown() {
            loadData()
    }

    override fun initViews() {
        recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
        overlayView = requireView().findViewById(R.id.overlay)
        progressWheel = requireView().findViewById<View>(R.id.overlay_progress) as ProgressWheel
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
    }

    override fun getLayoutResId(): Int {
        return R.layout.likes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        localiser = LocalizedStringProvider(requireActivity(),level)
        // Arguments are required: a fragment created without a bundle fails here with a
        // NullPointerException.
        type = bundle!!.getString("type")
        identity = bundle.getString("identity")
        featureId = bundle.getString("feature_id")
        // The post, presentation and blog sources also require feature_id and fail on null. The
        // notification source is built without it.
        when (type) {
            Post.COMPANION.type -> dataLoader = PostSource(requireActivity(), level, featureId!!)
            AppNotification.HELPER.filter -> dataLoader = NotificationInteractions(requireActivity(), level)
            Presentation.COMPANION.type -> dataLoader = PresentationInteractionRepository(requireActivity(), level, featureId!!)
            Blog.COMPANION.type -> dataLoader = BlogInteractions(requireActivity(), level, featureId!!)
        }


    }





    private fun loadData() {
                // The list stays hidden until a success arrives, so a failed or slow load never
                // shows stale rows.
                recyclerView.visibility = View.GONE
                overlayView.visibility = View.VISIBLE
        progressWheel.spin()
        // identity is also required and must be non-null by the time content is shown.
        dataLoader.fetchSummary(identity!!, object:LoadCallback<UserList>(){
            override fun onSuccess(data: UserList) {
                if (isViewReady()) {
                    recyclerView.visibility = View.VISIBLE
                    overlayView.visibility = View.GONE
                    setUpList(data)
                }
            }

            // The loaders report a failure with null errors.
            override fun onFailure(errors: MutableList<String>?) {
                if (isViewReady()) {
                    // The list stays GONE after a failure, so the screen shows only the toast and
                    // an empty area.
                    overlayView.visibility = View.GONE
                    ToastUtils.show(activity, localiser.getString("global.message.error"))
                }
            }
        })

    }

    override fun initData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun setUpList(userList: UserList) {
        val layoutManager = LinearLayoutManager(activity)
        // Each load builds a new adapter from the full UserList rather than updating an existing
        // one.
        adapter = UserListAdapter(requireActivity(), userList, level, null, true)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        // The wrapped adapter is what the RecyclerView displays; the field keeps the unwrapped
        // one.
        recyclerView.adapter = wrapAdapter(adapter!!)
    }




}
