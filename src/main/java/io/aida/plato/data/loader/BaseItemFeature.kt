/*
 * Stores feature items in a local repository and sends them to the server. saveItem writes an item
 * to the repository and then calls submitItem, which sends the item's toString() text either as
 * multipart parameters or as a JSON body, with the device id added. When the server answers, the
 * item is marked clean in the repository and the caller's callback gets the response text.
 * submitAll resends every item the repository reports as dirty. loadItems reads all items off the
 * main thread through AsyncJob and hands them to a FragmentCallback.
 */
package io.aida.plato.data.loader

import android.content.Context
import com.arasthel.asyncjob.AsyncJob
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.api.cache.FeatureItemRepository
import io.aida.plato.models.CachedItem
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import org.json.JSONException
import org.json.JSONObject

abstract class BaseItemFeature<I: CachedItem, T: ArrayList<I>>(protected val context: Context,
                                                               protected val featureId: String,
                                                               protected val level: Level,
                                                               protected val repository: FeatureItemRepository<I, T>,
                                                               protected val serverEnabled: Boolean,
                                                               private val postAsJson: Boolean) {

    /**
     * Used only to get the current user that the request builder needs.
     */
    protected val apiHelper = UserApi(context, level)

    /**
     * Each read goes to the repository, so it reflects the stored state at that moment; loadItems
     * calls this on a background thread.
     */
    val items: T
        get() = repository.all

    /**
     * Subclasses map an item key, which may be null, to the endpoint that both request forms of
     * submitItem use.
     */
    abstract fun buildEndpoint(id: String?): String


    /**
     * The item is stored with flag false before it is sent, so it stays dirty until submitItem
     * gets a server response.
     */
    open fun saveItem(item: I, loadCallback: LoadCallback<String>) {
        repository.create(item, false)
        submitItem(item, loadCallback)
    }


    fun setItemFlag(item: I, flag: Boolean) {
        repository.create(item, flag)
    }

    fun updateTimestamp(item: I) {
        repository.delete(item, item.timestamp!!)
    }

    fun getItemById(itemId: String): T {
        return repository.getByItemId(itemId)
    }

    fun loadItems(fragmentCallback: FragmentCallback<T>) {
        val builder = AsyncJob.AsyncJobBuilder<T>()
        builder.doInBackground(object : AsyncJob.AsyncAction<T> {
            override fun doAsync(): T {
                return items
            }
        })
        // The items are handed over on completion through ActionResultCallback.
        builder.doWhenFinished(ActionResultCallback(fragmentCallback))
        builder.create().start()
    }

    /**
     * Forwards the AsyncJob result to the fragment callback and always reports success as true.
     */
    class ActionResultCallback<T : ArrayList<*>>(private val callback: FragmentCallback<T>) : AsyncJob.AsyncResultAction<T> {
        override fun onResult(actionResult: T) {
            callback.deliverResult(true, actionResult)
        }
    }

    open fun submitItem(item: I, loadCallback: LoadCallback<String>) {
        // With the server disabled, the callback receives the item's own text at once, and the
        // repository is not marked clean.
        if (!serverEnabled) {
            loadCallback.onSuccess(item.toString())
            return
        }
        val user = apiHelper.getCurrentUser()

        if (!postAsJson) {
            // every field of the item is sent as a separate request parameter
            val request = ApiRequestBuilder.create(context.applicationContext, level, user).head(buildEndpoint(item.key))
            try {
                // item.toString() has to be JSON object text, and each top-level key becomes one
                // parameter through getString. If parsing fails, the stack trace is printed and
                // the request still goes out with the parameters added so far plus device_id.
                val jObject = JSONObject(item.toString())
                val keys = jObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    request.setMultipartParameter(key, jObject.getString(key))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            request.setMultipartParameter("device_id", CurrentUser.getDeviceId(context)).asString().withResponse().setCallback(object : ResultCallback(level) {

                override fun onError(code: Int, message: String) {
                    // The error code and message are dropped, and the caller receives null errors.
                    loadCallback.onFailure(null)
                }

                override fun onResult(result: String) {
                    repository.markClean(item)
                    loadCallback.onSuccess(result)
                }
            })
        } else {
            // In this mode the Gson parse result is cast to JsonObject, so the item's text must be
            // a JSON object.
            val jsonElement = JsonParser().parse(item.toString())
            val jsonObj = jsonElement as JsonObject
            jsonObj.addProperty("device_id", CurrentUser.getDeviceId(context))
            ApiRequestBuilder.create(context.applicationContext, level, user).post(
                    buildEndpoint(item.key)).setJsonObjectBody(jsonObj).asString().withResponse().setCallback(object : ResultCallback(level) {
                override fun onError(code: Int, message: String) {
                    loadCallback.onFailure(null)
                }

                override fun onResult(result: String) {
                    repository.markClean(item)
                    loadCallback.onSuccess(result)
                }
            })
        }
    }

    fun submitAll(loadCallback: LoadCallback<String>){


        if(!serverEnabled)
            return

        // Each dirty item is sent in its own request, so loadCallback can be called once per item,
        // in whatever order the responses arrive.
        for(item in repository.getDirty()){
            submitItem(item as I, DataCallbackAdapter(loadCallback))
        }
    }


    fun setItemTimestamp(item: I, timestamp: Long, isCopy: Boolean){
        repository.update(item, timestamp, isCopy)
    }

    /**
     * Passes success through unchanged but replaces any error list with null.
     */
    class DataCallbackAdapter(private val callback: LoadCallback<String>) : LoadCallback<String>() {

        override fun onSuccess(data: String) {
            callback.onSuccess(data)
        }

        override fun onFailure(errors: MutableList<String>?) {
            callback.onFailure(null)
        }
    }
}
