/*
 * Wraps the server's user endpoints for one Level: sign-up, the login and confirmation variants,
 * password and PIN resets, profile edits, ticket orders, searches and logout. Each call builds a
 * request with ApiRequestBuilder and answers asynchronously through an IndexedCallback,
 * LoadCallback or ResponseCallback, except getCognitoIdentity, which waits for its response.
 * Confirmed logins, sign-ups and confirmations funnel through handleAuthSuccess. It stores the
 * user and token through persistUser and only then hands the user to the caller, so later
 * getCurrentUser calls find the new session. clearSession undoes this locally and fires a logout
 * request without waiting for its result.
 */
package io.aida.plato.repository2

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import com.github.sociallogin.SocialLogin
import com.github.sociallogin.SocialProvider
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.components.fcm.RegistrationIntentService
import io.aida.plato.forms.FormItemList
import io.aida.plato.models.IdentityToken
import io.aida.plato.models.JsonModel
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.Reference
import io.aida.plato.models.OrgSessionList
import io.aida.plato.models.MeetingList
import io.aida.plato.models.StatusRecord
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.repository.UserStore
import io.aida.plato.services.ResponseCallback
import io.aida.plato.toList
import io.aida.plato.util.Action
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.DateUtil
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.SafeExecutor
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.io.File
import java.util.Date
import java.util.concurrent.ExecutionException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the Context and Level used for every URL and stored key, and the UserStore that keeps the
 * signed-in user's JSON. The Level decides which stored token getCurrentUser reads.
 */
class UserApi(private val context: Context, private val level: Level) {

    /**
     * Local copy of the signed-in user's JSON. persistUser writes it and loadUser reads it back by
     * token.
     */
    private val userStore = UserStore(context)

    /**
     * Signs in with an external identifier alone, plus the device id. On success the response, a
     * user JSON, is stored by handleAuthSuccess. Any failure reports only the HTTP code, with no
     * error list.
     */
    fun loginWithExternalId(id: String, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/external_auth")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("external_id",id)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        handleAuthSuccess(response, 200, callback)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Same flow as loginWithExternalId, with a PIN sent beside the external id.
     */
    fun loginWithExternalPin(externalId:String, pin: String, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/external_pin_auth")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("external_id",externalId)
                .setBodyParameter("pin",pin)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        handleAuthSuccess(response, 200, callback)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Email and password login. The server may answer with a user who has not confirmed the
     * address yet; the branch below handles that case.
     */
    fun loginWithEmail(email: String, password: String,callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/email_password_auth")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("email",email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        // The body is parsed here to test confirmation. On the confirmed path it
                        // is parsed again inside handleAuthSuccess.
                        val parsedResponse = JsonParser.parseObject(response)
                        val user = User(parsedResponse)
                        // Only a confirmed user is stored as the session. An unconfirmed one is
                        // handed back unsaved with code 200, and nothing is written to UserStore
                        // or CurrentUser. The caller must check isConfirmed and continue with
                        // requestEmailConfirmation and confirmEmail.
                        if (user.isConfirmed()) {
                            handleAuthSuccess(response, 200, callback)
                        } else {
                            callback.onSuccess(200, user)
                        }

                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * PIN login by email. Unlike loginWithEmail, it stores the returned user without checking
     * confirmation.
     */
    fun loginWithEmailPin(email: String, pin: String, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/email_auth")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("email",email)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        handleAuthSuccess(response, 200, callback)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Asks the server to send a confirmation code to the address. Success carries no data, only
     * true.
     */
    fun requestEmailConfirmation(email:String, callback: IndexedCallback<Boolean>){
        val url = level.buildJsonUrl("users/request_email_confirmation")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("email",email)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        callback.onSuccess(200, true)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        // The failure body is read as a JSON array of messages, so a body like
                        // ["email taken"] becomes a one-item list. A body that is not an array
                        // gives null instead of throwing inside the callback.
                        val errors = try {
                            val ja = JsonParser.parseArray(response)
                            ja.toList()
                        } catch (e: Exception) {
                            null
                        }
                        callback.onFailure(responseCode, errors)
                    }
                })
    }

    /**
     * Completes email confirmation with the code sent earlier. The confirmed user comes back and
     * becomes the stored session.
     */
    fun confirmEmail(code:String, email: String, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/confirm_email")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email",email)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        handleAuthSuccess(response, 200, callback)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Sets a new PIN using a reset code. resetPhonePin posts to the same users/reset_pin endpoint;
     * only the email versus phone parameter tells the two apart.
     */
    fun resetEmailPin(code:String, email: String, pin: String, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/reset_pin")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email",email)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        handleAuthSuccess(response, 200, callback)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Password counterpart of resetEmailPin. A successful reset also signs the user in through
     * handleAuthSuccess.
     */
    fun resetPassword(code:String, email: String, password: String, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/reset_password")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email",email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        handleAuthSuccess(response, 200, callback)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Creates an account from a name, email and password; the name is sent as first_name only. As
     * in loginWithEmail, an unconfirmed new user is returned without being stored.
     */
    fun signUpWithEmail(name: String, email: String, password: String, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/email_password_signup")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("first_name", name)
                .setBodyParameter("email",email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        val parsedResponse = JsonParser.parseObject(response)
                        val user = User(parsedResponse)
                        if (user.isConfirmed()) {
                            handleAuthSuccess(response, 200, callback)
                        } else {
                            callback.onSuccess(200, user)
                        }
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Starts the password reset flow. The code it triggers is later passed to resetPassword.
     */
    fun requestPasswordReset(email: String, callback: IndexedCallback<Boolean>){
        val url = level.buildJsonUrl("users/request_reset_password")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("email",email)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        callback.onSuccess(200,true)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Signs up with tokens from an OpenID Connect provider. Unlike the form-encoded calls, this
     * one sends a JSON body and no device id.
     */
    fun signUpWithOidc(idToken:String, accessToken:String, refreshToken:String?, expiryTime: Date?, callback: IndexedCallback<User>) {
        // The expiry is formatted with DateUtil.formatDateTime only when present; refreshToken and
        // expiryTime may both be null.
        val jsonObject = JsonBuilder()
                .put("id_token", idToken)
                .put("access_token", accessToken)
                .put("refresh_token", refreshToken)
                .put("access_token_expires_at", expiryTime?.let { DateUtil.formatDateTime(it) })
                .build()
        val url = level.buildJsonUrl("users/oidc_signup")
        // The org.json object is written to text and parsed again with Gson, because
        // setJsonObjectBody takes a Gson JsonObject.
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setJsonObjectBody(com.google.gson.JsonParser().parse(jsonObject.toString()) as JsonObject)
                .asString().withResponse()
                .setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        handleAuthSuccess(response, 200, callback)
                    }

                    override fun onFailure(responseCode: Int, response: String) {

                        callback.onFailure(responseCode, null)
                    }
                })

    }

    /**
     * Phone and PIN login. As in loginWithEmail, an unconfirmed user is returned unsaved, so the
     * caller can follow with requestPhoneConfirmation and confirmPhone.
     */
    fun loginWithPhonePin(phone: String, pin: String, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/phone_auth")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("phone",phone)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        val parsedResponse = JsonParser.parseObject(response)
                        val user = User(parsedResponse)
                        if (user.isConfirmed()) {
                            handleAuthSuccess(response, 200, callback)
                        } else {
                            callback.onSuccess(200, user)
                        }
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Same endpoint as resetEmailPin, keyed by phone instead of email. On success the user is
     * stored as the session.
     */
    fun resetPhonePin(code:String, phone: String, pin: String, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/reset_pin")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("code", code)
                .setBodyParameter("phone",phone)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        handleAuthSuccess(response, 200, callback)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Finishes phone confirmation. The confirmed user is stored as the session.
     */
    fun confirmPhone(code:String, phone: String, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/confirm_phone")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("code", code)
                .setBodyParameter("phone",phone)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        handleAuthSuccess(response, 200, callback)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Asks the server to send a confirmation code to the phone. The result on success is only
     * true.
     */
    fun requestPhoneConfirmation(phone: String, callback: IndexedCallback<Boolean>){
        val url = level.buildJsonUrl("users/request_phone_confirmation")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("phone",phone)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        callback.onSuccess(200, true)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Starts a phone PIN reset. Unlike its neighbours it reports through a LoadCallback, so
     * neither success nor failure carries the HTTP code.
     */
    fun requestPhoneReset(phone: String, callback: LoadCallback<Boolean>){
        val url = level.buildJsonUrl("users/phone_request_reset")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("phone",phone)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        callback.onSuccess(true)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(null)
                    }
                })
    }

    /**
     * Requests a one-time code for signing up by phone. Success carries only true, and the device
     * id is sent along.
     */
    fun requestPhoneOtpSignup(phone: String, callback: IndexedCallback<Boolean>){
        val url = level.buildJsonUrl("users/phone_otp_signup")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("phone",phone)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        callback.onSuccess(200,true)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * First step of a ticket purchase. The request is authorised as baseUser on baseLevel, while
     * the URL and the ResultCallback use this instance's level. The returned order record and
     * token are what captureTicketOrder needs next.
     */
    fun createTicketOrder(baseUser: User, baseLevel: Level, additionalFields: FormItemList, ticketType: Reference, callback:IndexedCallback<Pair<StatusRecord,String>>){
        val url = level.buildJsonUrl("ticket_orders")
        val ticketJson = JsonBuilder()
                .put("email" , baseUser.email)
                .put("ticket_type_id" , ticketType.id)
        // toNestedJson combines the form answers with the ticket JSON holding email and
        // ticket_type_id. The result is the single ticket in the order.
        val birthDetailsJson = additionalFields.toNestedJson(ticketJson)
        val orderJson = JsonBuilder().putArray("tickets", JsonArrayBuilder().add(birthDetailsJson).build())
                .putObject("billing_info", JsonBuilder().build()).build()
        // Final body: {"order": {"tickets": [ticket], "billing_info": {}}}, with an empty billing
        // object.
        val postJson = JsonBuilder().putObject("order", orderJson).build()

        ApiRequestBuilder.create(context.applicationContext, baseLevel, baseUser)
                .post(url)
                .setJsonObjectBody(com.google.gson.JsonParser().parse(postJson.toString()) as JsonObject)
                .asString().withResponse()
                .setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        val parsedResponse = JsonParser.parseObject(response)
                        // The response must hold an order object and a token string; both are read
                        // with !!.
                        val statusRecord = StatusRecord(JsonParser.getObject(parsedResponse, "order")!!)
                        val token = JsonParser.getString(parsedResponse, "token")!!
                        callback.onSuccess(200, Pair(statusRecord, token))

                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Second step of a ticket purchase. It confirms the order from createTicketOrder, using the
     * order's id in the URL and its token in the body. This time the ticket carries only the email
     * and the form answers.
     */
    fun captureTicketOrder(baseUser: User, baseLevel: Level, order: StatusRecord, token: String, additionalFields: FormItemList, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("ticket_orders/" + order.id + "/capture")
        val ticketJson = JsonBuilder()
                .put("email" , baseUser.email)
        val birthDetailsJson = additionalFields.toNestedJson(ticketJson)
        val orderJson = JsonBuilder().putArray("tickets", JsonArrayBuilder().add(birthDetailsJson).build())
                .putObject("billing_info", JsonBuilder().build()).build()
        // Same shape as in createTicketOrder, with the token added beside the order: {"order":
        // {...}, "token": token}.
        val postJson = JsonBuilder().putObject("order", orderJson).put("token", token).build()

        ApiRequestBuilder.create(context.applicationContext, baseLevel, baseUser)
                .post(url)
                .setJsonObjectBody(com.google.gson.JsonParser().parse(postJson.toString()) as JsonObject)
                .asString().withResponse()
                .setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        val parsedResponse = JsonParser.parseObject(response)
                        val statusRecord = StatusRecord(JsonParser.getObject(parsedResponse, "order")!!)
                        // The user arrives as a JSON string inside the response, so it is parsed a
                        // second time. When the field is absent the value stays null.
                        val user : JsonModel? = JsonParser.getString(parsedResponse, "user")?.let {
                            User(JsonParser.parseObject(it))
                        }
                        // Only status 1 leads to sign-in: the embedded user is turned back into
                        // text and run through handleAuthSuccess. Any other status is reported as
                        // onFailure with code 200 and no errors.
                        if(statusRecord.status==1) {
                            handleAuthSuccess(user!!.toString(), 200, callback)
                        } else {
                            callback.onFailure(200, null)
                        }
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * getCurrentUser under the other names the callers use.
     */
    val currentUser: User?
        @JvmName("currentUserValue") get() = getCurrentUser()

    fun currentUser(): User? = getCurrentUser()

    val endUser: User?
        get() = getCurrentUser()

    /**
     * Returns the stored user for this level's token, but only once hasRegistered is true; a
     * stored token for an unregistered user gives null. Reads local storage only, with no network
     * call.
     */
    fun getCurrentUser(): User? {

        val token = CurrentUser.getStoredToken(context, level)
        if (token != null) {
            val user = loadUser(token)
            if (user.hasRegistered()) {
                return user
            } else {
                return null
            }
        }
        return null
    }

    /**
     * Like getCurrentUser without the hasRegistered check, so it can return a user still partway
     * through sign-up.
     */
    fun getStoredUser(): User? {

        val token = CurrentUser.getStoredToken(context, level)
        if (token != null) {
            return loadUser(token)
        }

        return null
    }


    /**
     * Sign-up through social logins. Every provider id and token is optional; the caller fills the
     * pair for whichever of Facebook, Twitter or Google was used. The new user is stored on
     * success.
     */
    fun signUpWithSocial(firstName:String, lastName:String?, email:String, gender:String?, facebookId:String?,
                         facebookToken:String?, twitterId:String?, twitterToken:String?,
                         googleId:String?, googleToken:String?, profilePic:String?,
                         callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users")
        ApiRequestBuilder.create(context.applicationContext, level, null)
                .head(url)
                .setBodyParameter("first_name", firstName)
                .setBodyParameter("last_name", lastName)
                .setBodyParameter("email",email)
                .setBodyParameter("gender", gender)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .setBodyParameter("fb_id", facebookId)
                .setBodyParameter("fb_token", facebookToken)
                .setBodyParameter("twitter_id", twitterId)
                .setBodyParameter("twitter_token", twitterToken)
                .setBodyParameter("google_id", googleId)
                .setBodyParameter("google_token", googleToken)
                .setBodyParameter("profile_pic", profilePic)
                .asString().withResponse()
                .setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        handleAuthSuccess(response, 200, callback)

                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }

    /**
     * Looks up the saved user JSON by auth token. getCurrentUser and getStoredUser both go through
     * here.
     */
    private fun loadUser(token: String?): User {
        return userStore.find(token)
    }


    /**
     * Reloads baseUser from the server, authorised as baseUser on baseLevel, while the URL comes
     * from this instance's level. The result goes through handleAuthSuccess. It therefore replaces
     * the stored session user and resets the current level to the default.
     */
    fun fetchUser(baseLevel: Level, baseUser: User, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/" + baseUser.id + "/user")
        val query = ApiRequestBuilder.create(context.applicationContext, baseLevel, baseUser)
                .get(url)


        // requests for this one organisation carry an extra "b" query flag
        if(AppConfig.defaultLevel.organisationIdentifier == "367473d9-d7d0-44fe-aa75-ef9ed364f4ab") {
            query.addQuery("b", "true")
        }

        query.asString().withResponse().setCallback(object : ResultCallback(level) {

            override fun onSuccess(response: String) {

                handleAuthSuccess(response, 200, callback)


            }

            override fun onFailure(responseCode: Int, response: String) {

                callback.onFailure(responseCode, null)
            }
        })
    }

    /**
     * Sends a multipart profile update, authorised as user. Nullable arguments are passed through
     * as given, and the JSON arguments are sent as their text. The updated user is stored before
     * the callback runs.
     */
    fun updateProfile(user: User, firstName: String,
                      lastName: String?,
                      phone: String?,
                      status: String?,
                      company: String?,
                      designation: String?,
                      dob: Date?,
                      locations: JSONArray?,
                      homeLocation: JSONObject?,
                      about: String?,
                      additionalFields: JSONObject?,
                      pic: File?,
                      city: String?,
                      linkedInUrl: String?,
                      twitterUrl: String?,
                      websiteUrl: String?,
                      callback: LoadCallback<User>) {
        val url = level.buildJsonUrl(String.format("users/%s/profile", user.id))
        var query = ApiRequestBuilder.create(context.applicationContext, level, user)
                .put(url)
                .setMultipartParameter("first_name", firstName)
                .setMultipartParameter("last_name", lastName)
                .setMultipartParameter("phone", phone)
                .setMultipartParameter("status", status)
                .setMultipartParameter("about", about)
                .setMultipartParameter("designation", designation)
                .setMultipartParameter("company", company)
                .setMultipartParameter("city", city)
                .setMultipartParameter("linked_in_url", linkedInUrl)
                .setMultipartParameter("twitter_url", twitterUrl)
                .setMultipartParameter("website_url", websiteUrl)
                .setMultipartParameter("id", user.id)
                .setMultipartParameter("date_of_birth",DateUtil.formatDate(dob))
                .setMultipartParameter("location_ids",locations?.toString())
                .setMultipartParameter("home_location",homeLocation?.toString())
                .setMultipartParameter("additional_fields",additionalFields?.toString())

        // The photo is attached only when the file exists on disk, and it is labelled image/png.
        pic?.let {
            if(it.exists()) {
                query = query.setMultipartFile("photo", "image/png", it)
            }
        }
        query.asString().withResponse().setCallback(object : ResultCallback(level) {

            override fun onSuccess(response: String) {

                // The response is the updated user. persistUser refreshes the stored JSON and
                // token, so getCurrentUser returns the new values.
                val json = JsonParser.parseObject(response)
                val user = User(json)

                persistUser(user)
                callback.onSuccess(user)


            }

            override fun onFailure(responseCode: Int, response: String) {

                callback.onFailure(null)
            }
        })
    }

    /**
     * Fetches a Cognito identity for the current user and waits for the response through get(), so
     * the calling thread is held until it arrives. Returns null when nobody is signed in, when the
     * request raised an exception, or when the code is anything but 200.
     */
    @Throws(ExecutionException::class, InterruptedException::class)
    fun getCognitoIdentity():IdentityToken? {

        getCurrentUser()?.let { user ->

            val url = level.buildJsonUrl(String.format("users/%s/cognito_identity", user.id))
            val response = ApiRequestBuilder.create(context, level, user)
                    .get(url)
                    .asString().withResponse().get()

            if (response.getException() == null && response.getHeaders().code() == 200) {

                val responseJson = JsonParser.parseObject(response.getResult())
                val identityToken = IdentityToken(responseJson)
                return identityToken
            }

            return null
        }
        return null
    }

    /**
     * Awards a badge to user. The server answers with the updated user, which replaces the stored
     * one before the callback runs.
     */
    fun awardBadge(user:User, badgeId: String, callback: LoadCallback<User>){
        val url = level.buildJsonUrl(String.format("users/%s/badge", user.id))
        ApiRequestBuilder.create(context.applicationContext, level, user)
                .post(url)
                .setMultipartParameter("badge_id", badgeId).asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {

                        val json = JsonParser.parseObject(response)
                        val user = User(json)

                        persistUser(user)
                        callback.onSuccess(user)
                    }

                    override fun onFailure(responseCode: Int, response: String) {

                        callback.onFailure(null)
                    }

                })
    }


    /**
     * Sends an invitation on behalf of the current user. With nobody signed in, it reports code
     * 500 locally and sends nothing.
     */
    fun inviteUser(name: String, email: String, phone: String, callback: IndexedCallback<Boolean>){
        val baseUser = getCurrentUser()
        if(baseUser == null) {
            callback.onFailure(500, null)
            return
        }

        val url = level.buildJsonUrl("users/invite_user")
        ApiRequestBuilder.create(context.applicationContext, level, baseUser)
                .head(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("email", email)
                .setBodyParameter("first_name", name)
                .setBodyParameter("device_id", CurrentUser.getDeviceId(context))
                .asString().withResponse().setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        callback.onSuccess(200, true)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })

    }

    /**
     * Shared end of every successful sign-in. The order matters: the user and token are stored and
     * the poll answers saved before the callback. Code run from onSuccess therefore sees the new
     * session. The current level is also reset to AppConfig.defaultLevel.
     */
    private fun handleAuthSuccess(response: String, responseCode: Int, callback: IndexedCallback<User>) {
        val json = JsonParser.parseObject(response)
        val user = User(json)
        persistUser(user)
        // Poll answers arrive inside the same auth response and are cached for the Polls feature.
        savePollAnswers(json)
        CurrentUser.setLevel(context, AppConfig.defaultLevel)
        // Adds the user's name and id to the Sentry context and identifies the user to
        // EventTracker. These reporting steps run through SafeExecutor.runSafely, apart from the
        // storage steps above.
        SafeExecutor.runSafely(object: Action {
            override fun run() {
                io.sentry.Sentry.getContext().addExtra("user_name", user.getFullName())
                io.sentry.Sentry.getContext().addExtra("user_id", user.id)

                val tracker : EventTracker = EventTracker(context, level)
                tracker.identify(user)
            }
        })
        callback.onSuccess(responseCode, user)
    }


    /**
     * Saves the poll_answers array from an auth response into the Polls feature's storage. When
     * the app has no feature of type Polls, nothing is saved.
     */
    private fun savePollAnswers(json: JSONObject) {

        val platoApp = level.createDatabase(context).getPlatoApp()
        val pollsFeature = platoApp.getFeatureByType("Polls")

        pollsFeature?.let { feature ->
            PollAnswersFeature(context, feature.id!!, level).insertAll(JsonParser.getArray(json, "poll_answers"))

        }
    }

    /**
     * Splits a user into the JSON kept by UserStore and the header value kept by CurrentUser. For
     * user id 42 with authentication_token abc, the saved token is Token token="U:42:abc".
     */
    private fun persistUser(user: User) {
        val user_json = JsonParser.parseObject(user.toString())
        val token = String.format("Token token=\"U:%s:%s\"", user.id, JsonParser.getString(user_json, "authentication_token"))

        // the token is kept separately; the stored user JSON keeps it blank
        val to_store = user_json.put("authentication_token", "")
        userStore.save(to_store.toString())
        // The user id and token are both keyed by this level, the same keys getCurrentUser reads
        // back.
        CurrentUser.setUserId(context, level, user.id)
        CurrentUser.saveAuthToken(context, level, token)


    }

    /**
     * Tells the server this user's session ends. It is only called from clearSession, which
     * ignores the outcome.
     */
    private fun logout(oldUser: User, callback: IndexedCallback<User>){
        val url = level.buildJsonUrl("users/" + oldUser.id + "/logout")
        ApiRequestBuilder.create(context.applicationContext, level, oldUser)
                .post(url)
                .asString().withResponse()
                .setCallback(object : ResultCallback(level) {

                    override fun onSuccess(response: String) {
                        callback.onSuccess(200, oldUser)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })

    }

    /**
     * Signs out locally. Nothing happens unless a token is stored. The logout request is sent
     * first but not waited for, and local state is cleared straight away, so the request's outcome
     * never affects what follows.
     */
    fun clearSession(){
        if (CurrentUser.getStoredToken(context, level) != null){
            // The user is read before any local state is cleared, while getCurrentUser can still
            // find it.
            val oldUser = getCurrentUser()
            if(oldUser != null) {
                logout(oldUser, object : IndexedCallback<User>() {
                    override fun onFailure(responseCode: Int, errors: List<String>?) {

                    }

                    override fun onSuccess(responseCode: Int, data: User) {

                    }

                })

            }

            // For app type one, every stored user is removed. Otherwise only this level's user id,
            // logged-in flag and refresh token are reset.
            if(OrganisationRepository(context,AppConfig.defaultLevel).getCurrentOrganisation().isAppTypeOne){
                CurrentUser.clearAllUsers(context)
            } else {

                CurrentUser.setUserId(context, level, null)
                CurrentUser.setLoggedIn(context, level, false)
                CurrentUser.saveRefreshToken(context, level, null)
            }
            // The app is loaded after the session data is cleared, and then used to resync its
            // hidden features.
            val finalLocalPlatoApp = level.createDatabase(context).getPlatoApp()

            // Also signs out of all three social providers, each called with true.
            SafeExecutor.runSafely(object : Action {
                override fun run() {

                    SocialLogin.logout(SocialProvider.FACEBOOK, true)
                    SocialLogin.logout(SocialProvider.TWITTER, true)
                    SocialLogin.logout(SocialProvider.GOOGLE, true)
                }

            })


            // Registers the push token again if it is not yet registered, then resyncs the hidden
            // features.
            registerPushToken()
            dispatchPollTriggers(finalLocalPlatoApp)
        }

    }


    /**
     * Starts RegistrationIntentService only when CurrentUser reports that no push token is
     * registered.
     */
    private fun registerPushToken() {

        if (!CurrentUser.isPushTokenRegistered(context)) {
            val intent = Intent(context, RegistrationIntentService::class.java)
            RegistrationIntentService.start(context, intent)
        }
    }

    /**
     * Resyncs the repository of each hidden feature. Features whose createModule returns null are
     * skipped.
     */
    private fun dispatchPollTriggers(finalLocalPlatoApp: PlatoApp) {

        for (feat in finalLocalPlatoApp.getHiddenFeatures()) {
            val featureModule = feat.createModule(context, level)
            featureModule?.syncRepository()

        }
    }

    /**
     * Gets the fb_token for the current user. With nobody signed in, it fails at once with an
     * empty list. Any response is handled by TokenResponseHandler.
     */
    fun fetchFacebookToken(callback: LoadCallback<String>) {
        getCurrentUser()?.let { user ->

            val url = level.buildJsonUrl("users/" + user.id + "/fb_token")
            ApiRequestBuilder.create(context.applicationContext, level, user)
                    .get(url).asString().withResponse().setCallback(TokenResponseHandler(level, this, callback))
        } ?:run {
            callback.onFailure(emptyList())
        }
    }


    /**
     * fetchFacebookToken for the live session screen: the same fb_token, the custom token it signs
     * in to Firebase with.
     */
    fun fetchFirebaseToken(callback: ResponseCallback<String>) {
        // Adapts the LoadCallback result to the ResponseCallback the caller passed, forwarding the
        // value and errors unchanged.
        fetchFacebookToken(object : LoadCallback<String>() {
            override fun onSuccess(items: String) {
                callback.onSuccess(items)
            }

            override fun onFailure(errors: List<String>?) {
                callback.onFailure(errors)
            }
        })
    }

    /**
     * Reloads the signed-in user from users/<id> and stores the result. Fails with null when
     * nobody is signed in.
     */
    fun refreshCurrentUser(callback: LoadCallback<User>) {

        getCurrentUser()?.let { user ->
            val url = level.buildJsonUrl(String.format("users/%s", user.id))
            ApiRequestBuilder.create(context, level, user)
                    .get(url).asString().withResponse().setCallback(object : ResultCallback(level) {

                        override fun onSuccess(response: String) {

                            val json = JsonParser.parseObject(response)
                            val user = User(json)

                            persistUser(user)
                            callback.onSuccess(user)

                        }

                        override fun onFailure(responseCode: Int, response: String) {

                            callback.onFailure(null)
                        }
                    })
        } ?: run {
            callback.onFailure(null)
        }
    }


    /**
     * Loads the sessions listed at users/my_live_sessions for user. On failure the callback gets
     * an empty list rather than null.
     */
    fun fetchLiveSessions(user: User, callback: LoadCallback<OrgSessionList>) {
        val url = level.buildJsonUrl("users/my_live_sessions")
        ApiRequestBuilder.create(context.applicationContext, level, user)
                .get(url).asString().withResponse().setCallback(object : ResultCallback(level) {
                    override fun onSuccess(response: String) {

                        val sectionList = OrgSessionList(JsonParser.parseArray(response))
                        callback.onSuccess(sectionList)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(emptyList())
                    }
                })
    }

    /**
     * Searches users through a URL from buildUrl. getCurrentUser may be null here and is passed to
     * the request builder as is. Failures report null.
     */
    fun searchUsers(search: String, callback: LoadCallback<UserList>) {
        val user = getCurrentUser()
        val url = level.buildUrl(null,"users/user_search")
        ApiRequestBuilder.create(context.applicationContext, level, user)
                .head(url)
                .addQuery("search", search)
                .asString().withResponse().setCallback(object :ResultCallback(level) {
                    override fun onSuccess(response: String) {
                        callback.onSuccess(UserList(JsonParser.parseArray(response)))
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(null)
                    }
                })
    }

    /**
     * Same search as searchUsers, but against buildFeatureJsonUrl, built with get rather than
     * head, and reporting the HTTP code through an IndexedCallback.
     */
    fun searchUsersRemote(query: String, callback: IndexedCallback<UserList>) {
        val baseUser = getCurrentUser()
        val url = level.buildFeatureJsonUrl(null,"users/user_search")
        ApiRequestBuilder.create(context, level, baseUser)
                .get(url)
                .addQuery("search", query)
                .asString().withResponse().setCallback(object :ResultCallback(level) {
                    override fun onSuccess(response: String) {

                        callback.onSuccess(200, UserList(JsonParser.parseArray(response)))
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        callback.onFailure(responseCode, null)
                    }
                })
    }


    /**
     * Fetches any user by id, authorised as the current user. The result is not persisted, so
     * looking up someone else never replaces the session user.
     */
    fun fetchUserById(userId: String, callback: LoadCallback<User>) {
        getCurrentUser()?.let { baseUser ->
            val url = level.buildJsonUrl(String.format("users/%s", userId))
            ApiRequestBuilder.create(context, level, baseUser)
                    .get(url).asString().withResponse().setCallback(object : ResultCallback(level) {

                        override fun onSuccess(response: String) {

                            val json = JsonParser.parseObject(response)
                            val user = User(json)
                            callback.onSuccess(user)

                        }

                        override fun onFailure(responseCode: Int, response: String) {

                            callback.onFailure(null)
                        }
                    })
        } ?: run {
            callback.onFailure(null)
        }
    }

    /**
     * Lists user's slots with can_book=true, authorised as the current user. It fails with null
     * before any request when either the current user or user is missing.
     */
    fun fetchSlots(user: User?, callback: LoadCallback<MeetingList>) {
        getCurrentUser()?.let { baseUser ->
            user?.let {
                val url = level.buildJsonUrl("users/" + it.id +"/slots")
                ApiRequestBuilder.create(context, level, baseUser)
                        .head(url).addQuery("can_book", true.toString()).asString().withResponse().setCallback(object : ResultCallback(level) {
                            override fun onSuccess(response: String) {
                                callback.onSuccess(MeetingList(JsonParser.parseArray(response)))
                            }

                            override fun onFailure(responseCode: Int, response: String) {
                                callback.onFailure(null)
                            }
                        })
            } ?: run {
                callback.onFailure(null)
            }
        } ?: run {
            callback.onFailure(null)
        }
    }



    /**
     * Result handler for fetchFacebookToken: it reads the token field from a JSON object response
     * and passes it on, and failures give an empty error list. org.json's getString throws when
     * the field is absent.
     */
    private class TokenResponseHandler(environment: Level, userApi: UserApi, val callback: LoadCallback<String>) : ResultCallback(environment) {
        override fun onFailure(responseCode: Int, response: String) {
            callback.onFailure(emptyList())
        }

        override fun onSuccess(response: String) {
            val json = JsonParser.parseObject(response)
            val token = json.getString("token")
            callback.onSuccess(token)

        }

    }
}
