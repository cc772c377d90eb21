/*
 * Keeps items of one cached type in a local AssessmentRequester store and uploads them to a
 * per-item URL that subclasses supply through getItemEndpoint. Writes first go to the store with
 * isClean false, and then pushItem sends them. A successful response calls markSynced, while a
 * failure leaves the stored copy as it was. Server data arrives as a JSON array through insertAll
 * and is saved with isClean true. pushAll and pushAllWithCallback upload whatever
 * repository.getUnsynced() returns, and the singleMode flag, fixed at construction, picks
 * multipart fields or one JSON body for every push.
 */
package io.aida.plato.data.loader

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser as GsonJsonParser
import com.arasthel.asyncjob.AsyncJob
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.api.cache.AssessmentRequester
import io.aida.plato.models.CachedItem
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * T is bound to CachedItem so each item can give getKey(), which selects its upload URL; the
 * secondary constructor sets singleMode to false.
 */
abstract class BaseRemoteListRepository<T: CachedItem>(protected val context: Context, protected val level: Level,
                                                       protected val repository: AssessmentRequester<T>,
                                                       private val singleMode: Boolean) {
    /**
     * Built once per repository from the same context and level, and asked for the current user at
     * the start of every push.
     */
    protected val contextProvider : UserApi = UserApi(context, level)

    /**
     * Uses the multipart branch of pushItem for all uploads.
     */
    constructor(context: Context, level: Level,
                repository: AssessmentRequester<T>) : this(context, level, repository, false){}


    /**
     * Saves locally, then uploads and discards the outcome, so a failed upload leaves the local
     * copy as saved with isClean false.
     */
    open fun saveAndSync(item: T) {
        saveLocal(item)
        pushItem(item, object: IndexedCallback<String>(){
            override fun onFailure(errorCode: Int, errors: List<String>?) {}

            override fun onSuccess(responseCode: Int, data: String) {}
        })
    }

    /**
     * The local save happens before the request, so the item stays stored even when the callback
     * reports a failure.
     */
    fun saveWithCallback(item: T, callback: IndexedCallback<String>) {
        saveLocal(item)
        pushItem(item, callback)
    }

    /**
     * Stores the item with isClean false, which marks it as a local change; saveLocalWithFlag lets
     * the caller choose the flag.
     */
    fun saveLocal(item: T){
        repository.save(item, false)
    }

    fun saveLocalWithFlag(item: T, isClean: Boolean){
        repository.save(item, isClean)
    }


    /**
     * Elements for which JsonParser.getObject returns null are skipped; each other element is
     * turned into an item from its JSON text and saved as clean.
     */
    fun insertAll(items: JSONArray) {
        for (i  in 0 until items.length()){
            val storedObject = JsonParser.getObject(items, i)
            if(storedObject != null){
                val assessment =  repository.create(-1, 0, storedObject.toString())
                repository.save(assessment, true)
            }
        }
    }

    fun deleteItem(item: T){
        repository.delete(item)
    }

    open fun findById(itemId: String) : T{
        return repository.findById(itemId)
    }

    // Sends the item as form fields, or in single mode as a JSON body
    open fun pushItem(item: T, callback: IndexedCallback<String>){
        // The user is read once, so the request and device_id belong to one call even if the
        // signed-in user changes during the upload.
        val user = contextProvider.getCurrentUser()
        if(!singleMode){
            val postRequest = ApiRequestBuilder.create(context.applicationContext, level, user)
                    .head(getItemEndpoint(item.getKey()))
            try {
                // item.toString() is read as a JSON object, and each top-level key is copied as
                // one multipart parameter through getString.
                val jsonObject = JSONObject(item.toString())
                val keysItr = jsonObject.keys()
                while (keysItr.hasNext()){
                    val key = keysItr.next()
                    postRequest.setMultipartParameter(key, jsonObject.getString(key))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // device_id from CurrentUser is attached to every push in both modes.
            postRequest.setMultipartParameter("device_id", CurrentUser.getDeviceId(context)).asString().withResponse().setCallback(object: ResultCallback(level){
                override fun onError(responseCode: Int, message: String) {
                    callback.onFailure(responseCode,null)
                }

                override fun onResult(result: String) {
                    // markSynced runs before the caller hears of success, and the success code
                    // passed on is always 200, whatever the server returned.
                    repository.markSynced(item)
                    callback.onSuccess(200, result)
                }

            })
        }else{
            // Gson parses item.toString() and casts the result to JsonObject; unlike the multipart
            // branch, nothing here catches a parse or cast failure.
            val model = GsonJsonParser().parse(item.toString()) as JsonObject
            model.addProperty("device_id", CurrentUser.getDeviceId(context))
            ApiRequestBuilder.create(context.applicationContext, level, user).post(getItemEndpoint(item.getKey()))
                    .setJsonObjectBody(model).asString().withResponse().setCallback(object: ResultCallback(level){
                        override fun onError(responseCode: Int, message: String) {
                            callback.onFailure(responseCode,null)
                        }

                        override fun onResult(result: String) {
                            repository.markSynced(item)
                            callback.onSuccess(200, result)
                        }

                    })
        }
    }

    /**
     * Maps an item key to its full upload URL; both push modes call it.
     */
    abstract fun getItemEndpoint(itemKey: String): String

    /**
     * Starts one request per unsynced item with no ordering and no completion signal, and each
     * result is dropped.
     */
    open fun pushAll() {
        val items = repository.getUnsynced()
        for (item in items) {
            pushItem(item, object : IndexedCallback<String>(){
                override fun onFailure(errorCode: Int, errors: List<String>?) {
                }

                override fun onSuccess(responseCode: Int, data: String) {
                }
            })
        }
    }

    fun getAll(): ArrayList<T>{
        return repository.getAll()
    }

    /**
     * getAll runs on an AsyncJob background thread, and the list is then delivered with the
     * success flag always true.
     */
    fun loadAllAsync(callback: FragmentCallback<ArrayList<T>>){
        val task = AsyncJob.AsyncJobBuilder<ArrayList<T>>()
        task.doInBackground(object: AsyncJob.AsyncAction<ArrayList<T>>{
            override fun doAsync(): ArrayList<T> {
                return getAll()
            }

        })
        task.doWhenFinished(object : AsyncJob.AsyncResultAction<ArrayList<T>> {
            override fun onResult(result: ArrayList<T>) {
                callback.deliverResult(true, result)
            }
        })
        task.create().start()
    }

    /**
     * The callback fires once per item, so three pending items give three calls in completion
     * order; with none pending it is never called.
     */
    open fun pushAllWithCallback(callback: LoadCallback<T>) {
        val items = repository.getUnsynced()
        for (item in items) {
            pushItem(item, object : IndexedCallback<String>(){
                override fun onFailure(errorCode: Int, errors: List<String>?) {
                    callback.onFailure(null)
                }

                override fun onSuccess(responseCode: Int, data: String) {
                    callback.onSuccess(item)
                }
            })
        }
    }

    /**
     * After pushItem has called markSynced, this also saves the item with isClean true before
     * passing on the code, which pushItem always reports as 200.
     */
    fun pushItemAndMarkSynced(item: T, callback: IndexedCallback<String>){
        pushItem(item, object : IndexedCallback<String>() {
            override fun onSuccess(responseCode: Int, data: String) {
                repository.save(item, true)
                callback.onSuccess(responseCode, data)
            }

            override fun onFailure(errorCode: Int, errors: List<String>?) {
                callback.onFailure(errorCode,null)
            }

        })
    }
}
