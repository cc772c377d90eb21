package io.aida.plato.activities.workforce.target_ach_focus

import android.os.Bundle
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ArgumentsHelper

/**
 * Modal hosting a WorkerTargetFocusFragment, where a manager sets the targets of the
 * subordinates for one month. "feature_id", "period", "period_label" and the optional "worker"
 * are passed through from the intent; the fragment saves each field itself and closes the modal
 * after the last one.
 */
class WorkerSetTargetsModalActivity : ModalActivity() {

    private var targetsFragment: WorkerTargetFocusFragment? = null

    override val modalTitle: String
        get() = extras!!.getString("period_label", "")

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
        targetsFragment!!.loadContent()
    }

    private fun createFragment(): WorkerTargetFocusFragment {
        val fragment = WorkerTargetFocusFragment()
        val arguments = Bundle()
        ArgumentsHelper.putLevel(arguments, level)
        arguments.putString("feature_id", extras!!.getString("feature_id"))
        arguments.putString("period", extras!!.getString("period"))
        arguments.putString("period_label", extras!!.getString("period_label"))
        arguments.putString("worker", extras!!.getString("worker"))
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
