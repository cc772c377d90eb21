/*
 * Shows an invite dialog that collects a name, a country code, a phone number and an optional
 * email, checks them, and sends them to UserApi.inviteUser, closing itself when that succeeds.
 * onCreate must run first: it parses the "level" argument and builds the UserApi, ColorTheme and
 * LocalizedStringProvider that the click handlers and styling use later. Once the activity is
 * created, the listeners and theme are attached to the view. The directory icon asks for contact
 * permission through Dexter and starts the system contact picker; onActivityResult then reads the
 * chosen contact's name, phone and email from the contacts provider and fills the form with them.
 */
package io.aida.plato.activities.connects

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hbb20.CountryCodePicker
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener

import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.models.RequestError
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import io.sentry.Sentry

import androidx.fragment.app.DialogFragment

class InviteUserFragment : DialogFragment() {

    /**
     * Parsed from the "level" argument in onCreate, and the three helpers below are all built from
     * it; code that touches any of them before onCreate finishes throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var level: Level
    private lateinit var userService : UserApi
    private lateinit var themer: ColorTheme
    private lateinit var localiser: LocalizedStringProvider

    private fun setupViews(view: View){

    }
    /**
     * Every lookup goes through requireView(), so this only works once onCreateView has returned a
     * view, which is why onActivityCreated calls it.
     */
    private fun setupListeners(view: View) {
        requireView().findViewById<Button>(R.id.invite).setOnClickListener {
            val ccp = requireView().findViewById<CountryCodePicker>(R.id.country_code)
            // The picker gives the code with a leading plus, for example "+44", and it is later
            // joined directly to the phone digits.
            val countryCode = ccp.selectedCountryCodeWithPlus.trim()
            val phone = requireView().findViewById<EditText>(R.id.phone).text.toString().trim()
            val name = requireView().findViewById<EditText>(R.id.name).text.toString().trim()
            val email = requireView().findViewById<EditText>(R.id.email).text.toString().trim()
            
            // Name, phone and country code are all required; if any is blank, the login validation
            // message is shown and nothing is sent.
            if (phone.isNotBlank() && countryCode.isNotBlank() && name.isNotBlank()){
                // Email is optional: an empty field leaves validEmail true, while a filled field
                // makes validEmail equal to StringUtils.isValid(email).
                val emailValid = StringUtils.hasValue(email) && StringUtils.isValid(email)
                val validEmail = if (StringUtils.hasValue(email)) emailValid else true
                if (validEmail){
                    // For example, "+44" and "7700900123" give "+447700900123"; no separator or
                    // reformatting is added.
                    val fullNumber = countryCode + phone
                    // Only a successful response closes the dialog; on failure an error toast is
                    // shown and the form keeps its values so the user can send again.
                    userService.inviteUser(name, email, fullNumber, object : IndexedCallback<Boolean>() {
                        override fun onSuccess(index: Int, item: Boolean) {
                            ToastUtils.showInfoToast(activity, "Succesfully invited user")
                            dismiss()
                        }

                        override fun onFailure(index: Int, errors: List<RequestError>) {
                            ToastUtils.showErrorToast(activity, "Error Inviting user")
                        }

                    })

                }else{
                    ToastUtils.showWarningToast(activity, localiser.getString("sign_up.message.validation"));
                }
            }else{
                ToastUtils.showWarningToast(activity, localiser.getString("login.message.validation"));
            }
        }
        
        // Contacts are read only after READ_CONTACTS is granted; no other permission callback is
        // overridden, so a denial shows nothing.
        requireView().findViewById<ImageView>(R.id.directory).setOnClickListener {
            Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        val contactPickIntent =  Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // 1016 is the request code that onActivityResult checks to recognise this
                        // pick.
                        startActivityForResult(contactPickIntent, 1016);
                    }
                }).check()
        }
    }

    /**
     * Styles the picker container as a card, with the description, message and input fields in the
     * first text list and only the title in the second, then gives the invite button plain button
     * styling.
     */
    private fun setupThemes(view: View){
        val container = requireView().findViewById<LinearLayout>(R.id.picker_container)

        themer.styleCardWithText(container,
            listOf(requireView().findViewById(R.id.description),
                requireView().findViewById(R.id.message),
                requireView().findViewById(R.id.name),
                    requireView().findViewById(R.id.phone),
                    requireView().findViewById(R.id.email)),
            listOf(requireView().findViewById(R.id.title)))

        themer.styleButtonsPlain(listOf(requireView().findViewById(R.id.invite)))
    }

    /**
     * Setup runs here rather than in onCreateView because each step calls requireView(), which
     * needs the view that onCreateView has already returned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews(requireView())
        setupListeners(requireView())
        setupThemes(requireView())
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only the contact-pick request code is handled; other results stop after the super call.
        if (reqCode == 1016){
            if (resultCode == Activity.RESULT_OK) {
                // Clears every field and resets the picker to code 91 before reading the contact,
                // so values from an earlier pick never mix with this one; a contact with no phone
                // or no email leaves that field empty.
                requireView().findViewById<EditText>(R.id.name).setText("")
                requireView().findViewById<CountryCodePicker>(R.id.country_code).setCountryForPhoneCode(91)
                requireView().findViewById<EditText>(R.id.phone).setText("")
                requireView().findViewById<EditText>(R.id.email).setText("")
                // Both the intent and its URI are force-unwrapped, so a RESULT_OK without a
                // contact URI throws NullPointerException here.
                val contactData = data?.data!!
                // Reads the picked contact row for its display name and its _ID, which keys the
                // phone and email queries below.
                val c = requireActivity().contentResolver.query(contactData, null, null, null, null)
                if (c != null) {
                    if (c.moveToFirst()) {
                        val id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID))
                        val name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        requireView().findViewById<EditText>(R.id.name).setText(name)
                        val cr = requireActivity().contentResolver
                        // Selects every phone row whose CONTACT_ID equals the picked contact's id.
                        val pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+id,
                            null,
                            null)
                        if (pCur != null) {
                            // Every type branch below does the same thing, so each parsable row
                            // overwrites the picker and phone field, and the form ends up showing
                            // the last parsable number the cursor returned.
                            while (pCur.moveToNext()) {
                                val phoneNo = pCur.getString(pCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER))
                                val type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))
                                val phoneUtil = PhoneNumberUtil.getInstance()
                                try {
                                    // "IN" is the default region, used only for numbers written
                                    // without a leading plus; for example, "+44 7700 900123" still
                                    // yields country code 44 and national number 7700900123.
                                    val phoneNumber = phoneUtil.parse(phoneNo, "IN")
                                    when (type) {
                                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> {
                                            requireView().findViewById<CountryCodePicker>(R.id.country_code).setCountryForPhoneCode(phoneNumber.countryCode)
                                            requireView().findViewById<EditText>(R.id.phone).setText(phoneNumber.nationalNumber.toString())
                                        }
                                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME -> {
                                            requireView().findViewById<CountryCodePicker>(R.id.country_code).setCountryForPhoneCode(phoneNumber.countryCode)
                                            requireView().findViewById<EditText>(R.id.phone).setText(phoneNumber.nationalNumber.toString())
                                        }
                                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> {
                                            requireView().findViewById<CountryCodePicker>(R.id.country_code).setCountryForPhoneCode(phoneNumber.countryCode)
                                            requireView().findViewById<EditText>(R.id.phone).setText(phoneNumber.nationalNumber.toString())
                                        }
                                        else -> {
                                            requireView().findViewById<CountryCodePicker>(R.id.country_code).setCountryForPhoneCode(phoneNumber.countryCode)
                                            requireView().findViewById<EditText>(R.id.phone).setText(phoneNumber.nationalNumber.toString())
                                        }
                                    }
                                }catch (e: NumberParseException){
                                    // An unparsable number is reported to Sentry and skipped, and
                                    // the loop goes on to the next row.
                                    Sentry.capture(e)
                                }

                            }
                            pCur.close()
                        }

                        // Get all email IDs
                        val emailCursor = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID +" = "+id,
                            null,
                            null)
                        if (emailCursor != null) {
                            // As with phones, every type branch sets the email field, so the last
                            // email row returned wins.
                            while (emailCursor.moveToNext()) {
                                val email = emailCursor.getString(
                                    emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                                val emailType = emailCursor.getInt(
                                    emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)
                                )
                                when (emailType) {
                                    ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM -> requireView().findViewById<EditText>(R.id.email).setText(email)
                                    ContactsContract.CommonDataKinds.Email.TYPE_HOME -> requireView().findViewById<EditText>(R.id.email).setText(email)
                                    ContactsContract.CommonDataKinds.Email.TYPE_MOBILE -> requireView().findViewById<EditText>(R.id.email).setText(email)
                                    ContactsContract.CommonDataKinds.Email.TYPE_WORK -> requireView().findViewById<EditText>(R.id.email).setText(email)
                                    else -> requireView().findViewById<EditText>(R.id.email).setText(email)
                                }
                            }
                            emailCursor.close()
                        }
                    }
                    // Closed whether or not moveToFirst found a row.
                    c.close()
                }

            } else {
                // Reached for any result other than RESULT_OK, such as the user backing out of the
                // picker.
                ToastUtils.showWarningToast(activity, "Failed to pick contact")
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "level" argument is a JSON string; without it the fragment fails here at creation
        // rather than later on an uninitialised lateinit field.
        this.arguments?.getString("level")?.let {
            this.level = Level.factory.fromJson(JsonParser.parseObject(it))
            userService = UserApi(requireActivity(), level)
            themer = ColorTheme(requireActivity(), level)
            localiser = LocalizedStringProvider(requireActivity(), level)
        } ?: throw RuntimeException("Level should not be null")
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.invite_user, container)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
