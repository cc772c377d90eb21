package io.aida.plato.activities.posts

import android.view.ViewGroup
import android.widget.EditText
import de.greenrobot.event.EventBus
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.Post
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PostManager
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser

/**
 * Edits the text of one of the user's posts. The intent carries the post as "post" (its JSON)
 * and its feature as "feature_id". The action button saves; on success a PostEvent with the
 * updated post is posted and the modal closes.
 */
class EditPostModalActivity : ModalActivity() {

    private lateinit var post: Post
    private lateinit var featureId: String
    private lateinit var textInput: EditText

    override val modalTitle: String
        get() = localiser.getString("timeline.labels.message")

    override val layoutResId: Int
        get() = R.layout.feature_modal

    override fun initViews() {
        post = Post(JsonParser.parseObject(extras!!.getString("post")))
        featureId = extras!!.getString("feature_id")!!
        textInput = EditText(this)
        textInput.setText(post.getText())
        textInput.setSelection(textInput.text.length)
        findViewById<ViewGroup>(R.id.fragment_container).addView(textInput,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun initData() {
    }

    override fun refresh() {
        themer.styleEditTexts(listOf(textInput))
    }

    override fun onAction() {
        PostManager(this, featureId, level).editPost(textInput.text.toString(), post, object : LoadCallback<Post>() {
            override fun onSuccess(updated: Post) {
                markReady()
                EventBus.getDefault().post(PostEvent(updated.toString(), Post.typeName()))
                dismiss()
            }

            override fun onFailure(errors: List<String>?) {
                markReady()
                ToastUtils.showErrorToast(this@EditPostModalActivity, localiser.getString("post.message.error"))
            }
        })
    }
}
