/*
 * Slot and appointment calls for the signed-in user, sent directly through ApiRequestBuilder with
 * URLs built by level.buildJsonUrl rather than through a feature repository. The current user
 * comes from a private UserApi. When there is no current user, IndexedCallback methods fail at
 * once with HTTP_INTERNAL_ERROR and LoadCallback methods with onFailure(null). On failure, the
 * IndexedCallback methods pass on the server's error code; on success, they pass HTTP_OK with the
 * parsed model.
 */
package io.aida.plato.repository2

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.Level
import io.aida.plato.models.Appointment
import io.aida.plato.models.Meeting
import io.aida.plato.models.MeetingList
import io.aida.plato.models.User
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.json.JsonParser as JsonUtil
import org.json.JSONObject
import java.net.HttpURLConnection

class SlotRepository(
    private val context: Context,
    private val level: Level
) {

    /**
     * Used only to read currentUser before each call.
     */
    private val sessions: UserApi = UserApi(context, level)

    /**
     * Sends requestor_id and location_id as body parameters; for example, current user 3 and slot
     * 9 give users/3/slots/9/slot_requests/invite_user. The reply becomes the resulting
     * Appointment.
     */
    fun inviteUser(slot: Meeting, requestorId: String, locationId: String?, callback: IndexedCallback<Appointment>){

        val user = sessions.currentUser ?: run {
            callback.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, null)
            return
        }

        val url = level.buildJsonUrl(String.format("users/%s/slots/%s/slot_requests/invite_user", user.id, slot.id))

        ApiRequestBuilder.create(context.applicationContext, level, user)
            .load(url)
            .setBodyParameter("requestor_id", requestorId)
            .setBodyParameter("location_id", locationId)
            .asString()
            .withResponse()
            .setCallback(object : ResultCallback(level){
                override fun onError(code: Int, message: String) {
                    callback.onFailure(code, null)
                }

                override fun onResult(result: String) {
                    callback.onSuccess(HttpURLConnection.HTTP_OK, Appointment(JsonUtil.parseObject(result)))
                }
            })
    }

    /**
     * Sends requestJson, parsed again into a Gson object, to users/{current user id}/slots.
     */
    fun  createSlots(requestJson: JSONObject, callback: IndexedCallback<MeetingList>){

        val user = sessions.currentUser ?: run {
            callback.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, null)
            return
        }

        val url = level.buildJsonUrl(String.format("users/%s/slots", user.id))

        ApiRequestBuilder.create(context.applicationContext, level, user)
            .load(url)
            .setJsonObjectBody(JsonParser().parse(requestJson.toString()) as JsonObject)
            .asString()
            .withResponse()
            .setCallback(object : ResultCallback(level){
                override fun onError(code: Int, message: String) {
                    callback.onFailure(code, null)
                }

                override fun onResult(result: String) {

                    // Here the reply must be a JSON array; it becomes the created MeetingList.
                    callback.onSuccess(HttpURLConnection.HTTP_OK, MeetingList(JsonUtil.parseArray(result)))

                }
            })
    }

    /**
     * Sends a DELETE to users/{current user id}/slots/{slot.id}. On success it returns the same
     * slot object it was given, and the reply text is not read.
     */
    fun getSlot(slot: Meeting, callback: LoadCallback<Meeting>){
        val user = sessions.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        val url = level.buildJsonUrl(String.format("users/%s/slots/%s", user.id, slot.id))

        ApiRequestBuilder.create(context.applicationContext, level, user)
            .delete(url)
            .asString()
            .withResponse()
            .setCallback(object : ResultCallback(level){
                override fun onError(code: Int, message: String) {
                    callback.onFailure(null)
                }

                override fun onResult(result: String) {
                    callback.onSuccess(slot)
                }
            })
    }

    /**
     * Reads users/{current user id}/slots; the reply must be a JSON array, which becomes the
     * MeetingList.
     */
    fun listSlots(callback: LoadCallback<MeetingList>){

        val user = sessions.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        val url = level.buildJsonUrl("users/${user.id}/slots")

        ApiRequestBuilder.create(context.applicationContext, level, user)
            .load(url).asString()
            .withResponse()
            .setCallback(object : ResultCallback(level){
                override fun onError(code: Int, message: String) {
                    callback.onFailure(null)
                }

                override fun onResult(result: String) {

                    callback.onSuccess(MeetingList(JsonUtil.parseArray(result)))
                }
            })
    }

    /**
     * The URL uses the id of the user passed in, while the request is built with the current user;
     * for example, passing user 42 targets users/42/slots/request_slot.
     */
    fun requestSlot(user: User, requestJson: JSONObject, callback: IndexedCallback<Appointment>){

        val currentUser = sessions.currentUser ?: run {
            callback.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, null)
            return
        }

        val url = level.buildJsonUrl(String.format("users/%s/slots/request_slot", user.id))

        ApiRequestBuilder.create(context.applicationContext, level, currentUser)
            .load(url)
            .setJsonObjectBody(JsonParser().parse(requestJson.toString()) as JsonObject)
            .asString()
            .withResponse()
            .setCallback(object : ResultCallback(level){
                override fun onError(code: Int, message: String) {
                    callback.onFailure(code, null)
                }

                override fun onResult(result: String) {
                    callback.onSuccess(HttpURLConnection.HTTP_OK, Appointment(JsonUtil.parseObject(result)))
                }
            })

    }
}
