/*
 * Wraps the job endpoints as one-shot calls on top of a remote repository whose cache is a
 * JobStateJobCache. Each public method first needs a signed-in user from contextProvider and
 * reports failure at once without one. It then builds a URL from level and endpoint, sends one
 * request through ApiRequestBuilder and turns the reply text into a model for the LoadCallback.
 * Server failures reach the caller only as onFailure(null), with the code and message dropped.
 */
package io.aida.plato.repository2

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.Level
import io.aida.plato.models.JobList
import io.aida.plato.models.IdentifiedRecord
import io.aida.plato.models.Job
import io.aida.plato.repository.JobStateJobCache
import io.aida.plato.data.loader.BaseRemoteRepository
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.json.JsonParser as JsonUtil
import org.json.JSONObject

class JobRepository(
    context: Context,
    featureId: String,
    level: Level
) :
    BaseRemoteRepository<JobList>(
        context, featureId, level, JobStateJobCache(context, featureId, level, "")
    ) {

    /**
     * Gives "jobs", the segment that createJob and addNote build their URLs from.
     */
    override fun getResourcePath(): String = "jobs"

    /**
     * Posts the job as JSON to the jobs collection and returns a Job built from the reply, so the
     * caller gets the server's copy rather than the object it passed in.
     */
    fun createJob(job: Job, callback: LoadCallback<Job>) {

        val user = contextProvider.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        val url = level.buildFeatureJsonUrl(endpoint, getResourcePath())

        // job.toString() must yield JSON object text, because it is parsed into a Gson JsonObject
        // for the body.
        ApiRequestBuilder.create(context.applicationContext, level, user)
            .post(url).setJsonObjectBody(JsonParser().parse(job.toString()) as JsonObject)
            .asString()
            .withResponse().setCallback(object : ResultCallback(level){
                override fun onError(code: Int, message: String) {
                    callback.onFailure(null)
                }

                override fun onResult(result: String) {

                    val jobReturn = Job(JsonUtil.parseObject(result))

                    callback.onSuccess(jobReturn)
                }
            })
    }

    /**
     * Unlike the other job calls, this one builds its URL with buildUrl and a fixed suffix; for
     * example, jobId "12" gives jobs/12.json?service_provider=true.
     */
    fun getJob(jobId: String, callback: LoadCallback<Job>) {

        val user = contextProvider.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        val url = level.buildUrl(endpoint, "jobs/${jobId}.json?service_provider=true")

        ApiRequestBuilder.create(context.applicationContext, level, user)
            .load(url)
            .asString()
            .withResponse().setCallback(object : ResultCallback(level){
                override fun onError(code: Int, message: String) {
                    callback.onFailure(null)
                }

                override fun onResult(result: String) {

                    val jobReturn = Job(JsonUtil.parseObject(result))

                    callback.onSuccess(jobReturn)
                }
            })

    }

    /**
     * Sends the note as a multipart field named notes to jobs/{job.id}/notes and returns the job
     * as the reply describes it.
     */
    fun addNote(job: Job, notes: String, callback: LoadCallback<Job>){

        val user = contextProvider.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        val url = level.buildFeatureJsonUrl(endpoint, "${getResourcePath()}/${job.id}/notes")

        ApiRequestBuilder.create(context.applicationContext, level, user)
            .post(url).setMultipartParameter("notes", notes)
            .asString()
            .withResponse().setCallback(object : ResultCallback(level){
                override fun onError(code: Int, message: String) {
                    callback.onFailure(null)
                }

                override fun onResult(result: String) {
                    val jobReturn = Job(JsonUtil.parseObject(result))
                    callback.onSuccess(jobReturn)
                }
            })
    }

    /**
     * Passes null instead of endpoint to buildUrl, so the store lookup is not tied to this
     * feature's endpoint; the reply becomes an IdentifiedRecord.
     */
    fun getWorkforceStore(code: String, callback: LoadCallback<IdentifiedRecord>){
        val user = contextProvider.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        val url = level.buildUrl(null, "workforce_stores/${code}.json")

        ApiRequestBuilder.create(context.applicationContext, level, user)
            .load(url)
            .asString()
            .withResponse().setCallback(object : ResultCallback(level){
                // Inside this callback, code is the HTTP error code, not the store code parameter
                // it shadows.
                override fun onError(code: Int, message: String) {
                    callback.onFailure(null)
                }

                override fun onResult(result: String) {

                    val jsonResponse = IdentifiedRecord(JsonUtil.parseObject(result))

                    callback.onSuccess(jsonResponse)
                }
            })
    }

    /**
     * Posts store_id as a multipart field and returns the parsed reply as a plain JSONObject,
     * which the caller must read itself.
     */
    fun validateStore(storeId: String, callback: LoadCallback<JSONObject>){

        val user = contextProvider.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        val url = level.buildUrl(endpoint, "jobs/validate_store.json")

        ApiRequestBuilder.create(context.applicationContext, level, user)
            .post(url).setMultipartParameter("store_id", storeId)
            .asString()
            .withResponse().setCallback(object : ResultCallback(level){
                override fun onError(code: Int, message: String) {
                    callback.onFailure(null)
                }

                override fun onResult(result: String) {

                    val jsonResponse = JsonUtil.parseObject(result)

                    callback.onSuccess(jsonResponse)
                }
            })
    }
}
