/*
 * Keeps FeatureEvent data points in a local queue and uploads them to the level's analytics
 * endpoint. Callers add events with saveLocal or enqueue, which store them with flag false.
 * syncAll later reads queue.pending() and sends the whole batch in one POST together with device
 * details. When the server reports success, each sent item is saved again with flag true. Every
 * queue and network step runs inside SafeExecutor.runSafely, and a failed upload leaves the items
 * as they were.
 */
package io.aida.plato.repository2

import android.content.Context
import android.os.Build
import com.google.gson.JsonObject
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.Plato
import io.aida.plato.models.FeatureEvent
import io.aida.plato.repository.DataPointRepository
import io.aida.plato.api.cache.AssessmentRequester
import io.aida.plato.util.Action
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.SafeExecutor
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.json.SafeJSONArrayBuilder
import io.aida.plato.util.json.SafeJSONObjectBuilder
import org.json.JSONArray
import com.google.gson.JsonParser as GsonJsonParser

class ItemSyncManager(protected val context: Context, protected val level: Level) {
    private val store: UserApi
    protected val queue: AssessmentRequester<FeatureEvent>

    /**
     * Adapts a ResultCallback to a LoadCallback and runs the caller's handler through
     * SafeExecutor.runSafely; an error reaches the caller as onFailure(null), so the error code
     * and message are not passed on.
     */
    class SafeCallback(level: Level, private val callback: LoadCallback<String>) : ResultCallback(level) {
        override fun onError(error: Int, message: String) {
            SafeExecutor.runSafely(object : Action {
                override fun run() {
                    callback.onFailure(null)
                }
            })
        }

        override fun onSuccess(result: String) {
            SafeExecutor.runSafely(object : Action {
                override fun run() {
                    callback.onSuccess(result)
                }
            })
        }

    }

    init {
        queue = DataPointRepository(context, level, "")
        store = UserApi(context, level)
    }

    private fun saveItem(item: FeatureEvent) {
        SafeExecutor.runSafely(object : Action {
            override fun run() {
                // Flag true marks the state after a successful upload, as against the false used
                // by saveLocal.
                queue.save(item, true)
            }
        })
    }

    private fun deviceInfo(): String {
        try {
            // A manufacturer "Acme" and model "X1" give "Acme X1"; any exception yields an empty
            // string instead.
            return Build.MANUFACTURER + " " + Build.MODEL
        } catch (ex: Exception) {
            return ""
        }

    }

    fun saveLocal(item: FeatureEvent) {
        SafeExecutor.runSafely(object : Action {
            override fun run() {
                queue.saveWithFlag(item, false)
            }
        })
    }


    /**
     * Queues one data point for the next syncAll; the same as saveLocal.
     */
    fun enqueue(item: FeatureEvent) {
        saveLocal(item)
    }

    fun postDataPoints(dataPoints: JSONArray, callback: LoadCallback<String>) {
        SafeExecutor.runSafely(object : Action {
            override fun run() {
                // An empty batch makes no request and is reported to the callback as a failure.
                if (dataPoints.length() == 0) {
                    callback.onFailure(null)
                    return
                }
                val currentUser = store.endUser
                val safeJSONObjectBuilder = SafeJSONObjectBuilder()
                safeJSONObjectBuilder.put("device_id", CurrentUser.getDeviceId(context))
                safeJSONObjectBuilder.put("device_model", deviceInfo())
                safeJSONObjectBuilder.put("os_version", Build.VERSION.RELEASE)
                safeJSONObjectBuilder.put("android_app_version", Plato.appVersion(context))
                safeJSONObjectBuilder.putArray("data_points", dataPoints)
                val payload = safeJSONObjectBuilder.build()
                val url = level.buildUrl(null, "analytics")
                val requestBuilder = ApiRequestBuilder.create(context.applicationContext, level, currentUser)
                        .post(url)
                // The org.json payload is reparsed into a Gson JsonObject through its string form,
                // because setJsonObjectBody takes the Gson type.
                val body = GsonJsonParser().parse(payload.toString()) as JsonObject

                requestBuilder.setJsonObjectBody(body).asString().withResponse().setCallback(SafeCallback(level, callback))
            }
        })
    }

    fun syncAll() {
        SafeExecutor.runSafely(object : Action {
            override fun run() {
                // Each pending item is turned into JSON by parsing its toString() output, so the
                // batch depends on toString producing a JSON object.
                val items = queue.pending()
                val builder = SafeJSONArrayBuilder()
                for (item in items) {
                    val json = item.toString()
                    val parsed = JsonParser.parseObject(json)
                    builder.add(parsed)
                }
                val dataPoints = builder.toJsonArray()
                postDataPoints(dataPoints, object : LoadCallback<String>() {
                    override fun onSuccess(data: String) {
                        SafeExecutor.runSafely(object : Action {
                            override fun run() {
                                // Only the items list captured before the upload is re-saved here,
                                // so events queued while the request was in flight are not marked
                                // by this success.
                                for (item in items) {
                                    saveItem(item)
                                }
                            }
                        })
                    }

                    override fun onFailure(messages: List<String>?) {

                    }
                })
            }
        })

    }
}
