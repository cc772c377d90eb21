package io.aida.plato.activities.profile

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.activities.splash.SplashRouter
import io.aida.plato.base.StarterFragment
import io.aida.plato.forms.FieldsAdapter
import io.aida.plato.forms.FormItem
import io.aida.plato.forms.FormItemList
import io.aida.plato.models.NamedGroupList
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.RegistrationField
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.ToastUtils
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Lets the user edit the profile fields the organisation asks for: first name, the visible,
 * user-editable default fields and the additional user fields. Saving sends the profile to the
 * server. Opened with "post_login" set, a successful save continues the start flow to the main
 * screen; otherwise the modal closes.
 */
class EditProfileFragment : StarterFragment() {

    private var postLogin = false
    private lateinit var organisation: PlatoApp
    private var user: User? = null
    private var fields = FormItemList()
    private lateinit var fieldsList: RecyclerView
    private lateinit var saveButton: Button
    private var saving = false
    /** The day as the date picker gives it. */
    private val dayFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)

    override fun getLayoutResId(): Int {
        return R.layout.edit_profile
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postLogin = requireArguments().getBoolean("post_login", false)
        organisation = level.createDatabase(requireActivity()).currentOrganisation
    }

    override fun initViews() {
        fieldsList = requireView().findViewById(R.id.fields_list)
        saveButton = requireView().findViewById(R.id.save)
    }

    override fun initViews2() {
        user = userService.getCurrentUser()
        fields = buildFields()
        fieldsList.layoutManager = LinearLayoutManager(requireActivity())
        fieldsList.adapter = wrapAdapter(FieldsAdapter(requireActivity(), childFragmentManager, fields, level))
        fadeOutProgress()
    }

    override fun initData() {
        saveButton.setOnClickListener { save() }
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
        themer.styleAccentButtons(listOf(saveButton))
        saveButton.text = localiser.getString("global.labels.save")
    }

    /**
     * First name comes first and is always required. Default fields follow in the organisation's
     * order, then the additional fields, each prefilled from the stored user.
     */
    private fun buildFields(): FormItemList {
        val items = FormItemList()
        val current = user
        items.add(textItem("first_name", "First name", true, current?.firstName))
        val required = organisation.requiredUserFields
        for (field in organisation.defaultUserFieldsList) {
            val value = defaultValue(field, current) ?: continue
            if (!field.isVisible || !field.isUserEditable) continue
            items.add(textItem(field.name, field.displayLabel, required.containsElement(field), value,
                    if (field.isDateOfBirth) (FormItem.Companion).dateType else FormItem.TEXT_TYPE))
        }
        for (field in organisation.allFields) {
            val value = current?.getAdditionalField(field.id) ?: ""
            items.add(FormItem(field.id, field.name, field.dataType, field.isMandatory, 0,
                    field.additionalUserFieldOptions, field.configSecond, field.configFirst, value,
                    FormItemList(), null, emptyList(), JSONObject(), true))
        }
        return items
    }

    /**
     * The stored value of a default field that is edited here (as text, the date of birth as the
     * date picker's day), or null for fields this form does not edit (email, image, locations ...).
     */
    private fun defaultValue(field: RegistrationField, current: User?): String? {
        return when {
            field.isLastName -> current?.lastName ?: ""
            field.isPhone -> current?.phone ?: ""
            field.isCompany -> current?.company ?: ""
            field.isDesignation -> current?.designation ?: ""
            field.isStatus -> current?.status ?: ""
            field.isAbout -> current?.about ?: ""
            field.isDateOfBirth -> current?.dateOfBirth?.let { dayFormat.format(it) } ?: ""
            else -> null
        }
    }

    private fun textItem(key: String, label: String, required: Boolean, value: String?, type: Int = FormItem.TEXT_TYPE): FormItem {
        return FormItem(key, label, type, required, 0, NamedGroupList(), -1L, -1L,
                value ?: "", FormItemList(), null, emptyList(), JSONObject(), true)
    }

    private fun save() {
        val current = user ?: return
        if (saving) return
        if (fields.findMissingRequired(fields).isNotEmpty()) {
            ToastUtils.showWarningToast(requireActivity(), localiser.getString("global.message.error"))
            return
        }
        saving = true
        val additional = JSONObject()
        for (field in organisation.allFields) {
            additional.put(field.id, fields.getValueByKey(field.id))
        }
        val locations = JSONArray()
        for (location in current.locations) {
            locations.put(location.id)
        }
        userService.updateProfile(current,
                valueOf("first_name", current.firstName)!!,
                valueOf("last_name", current.lastName),
                valueOf("phone", current.phone),
                valueOf("status", current.status),
                valueOf("company", current.company),
                valueOf("designation", current.designation),
                fields.findByKey("date_of_birth")?.value?.ifEmpty { null }?.let { dayFormat.parse(it) } ?: current.dateOfBirth,
                locations,
                current.homeLocation?.let { JSONObject(it.toString()) },
                valueOf("about", current.about),
                additional,
                null,
                current.city,
                current.linkedInUrl,
                current.twitterUrl,
                current.websiteUrl,
                object : LoadCallback<User>() {
                    override fun onSuccess(items: User) {
                        saving = false
                        val activity = activity ?: return
                        if (postLogin) {
                            SplashRouter.INSTANCE.navigate(SplashRouter.INSTANCE.stepMain, activity, level)
                        }
                        activity.finish()
                    }

                    override fun onFailure(errors: List<String>?) {
                        saving = false
                        if (isViewReady()) {
                            ToastUtils.showErrorToast(requireActivity(), localiser.getString("global.message.error"))
                        }
                    }
                })
    }

    /**
     * The edited value of a field shown in the form, or the stored value for a field the form
     * does not show.
     */
    private fun valueOf(key: String, stored: String?): String? {
        return fields.findByKey(key)?.value ?: stored
    }
}
