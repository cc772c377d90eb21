/*
 * onCreate builds a WorkerTargetsFragment, copies the level and the extras into its arguments, and
 * puts it into fragment_container. It then hides the action button. onResume asks the fragment to
 * load its content each time the modal comes to the front. The fragment field is set in onCreate,
 * which runs before onResume, so the non-null assertion in onResume holds.
 */
package io.aida.plato.activities.workforce.target_ach_focus

import android.os.Bundle
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ArgumentsHelper

/**
 * Modal hosting a WorkerTargetsFragment for one subordinate, so a manager can look at that
 * worker's targets and achievements. "worker" (the user's JSON), "feature_id" and "period" are
 * passed through from the intent.
 */
class WorkerTargetAchWorkforceModalActivity : ModalActivity() {

    private var targetsFragment: WorkerTargetsFragment? = null

    override val modalTitle: String
        get() = ""

    override val layoutResId: Int
        get() = R.layout.feature_modal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transaction = supportFragmentManager.beginTransaction()
        targetsFragment = createFragment()
        transaction.replace(R.id.fragment_container, targetsFragment!!)
        transaction.commit()
        hideActionButton()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not just the first, so the content is reloaded after the
        // modal returns from another screen.
        targetsFragment!!.loadContent()
    }

    private fun createFragment(): WorkerTargetsFragment {
        val fragment = WorkerTargetsFragment()
        val arguments = Bundle()
        ArgumentsHelper.putLevel(arguments, level)
        // extras!! throws if the intent carried no extras. A missing key gives null, which is
        // stored in the arguments as null.
        arguments.putString("feature_id", extras!!.getString("feature_id"))
        arguments.putString("worker", extras!!.getString("worker"))
        arguments.putString("period", extras!!.getString("period"))
        fragment.arguments = arguments
        return fragment
    }

    override fun onAction() {
        markReady()
    }

    override fun initViews() {
    }

    override fun initData() {
    }

    override fun refresh() {
    }
}
