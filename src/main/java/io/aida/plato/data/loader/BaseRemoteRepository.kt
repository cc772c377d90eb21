/*
 * Fetches one resource type for a Level from the server and keeps it in a local ApiClient store.
 * fetchPage builds a paged query and turns the response with the store's fromJson. fetchRemote
 * requests the page with empty cursors, saves it through parseJson inside a transaction on a
 * background job, and returns that result. loadAsync and getFromRepository read back what was
 * saved. Subclasses must supply getResourcePath, which shapes every URL built here, and may
 * override buildQuery, getVersion and loadAsync.
 */
package io.aida.plato.data.loader

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser as GsonJsonParser
import com.arasthel.asyncjob.AsyncJob
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.api.cache.ApiClient
import io.aida.plato.models.PlatoApp
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import java.net.URLEncoder
import org.json.JSONObject

/**
 * endpoint is an open var that subclasses may replace; the URL builders copy it to a local first,
 * so one URL is always built from one value.
 */
abstract class BaseRemoteRepository<T>(protected val context: Context, protected open var endpoint: String?, protected val level: Level,
                                               private var repository: ApiClient<T>) : CategoryRepository<T> {

    protected val contextProvider: UserApi = UserApi(context, level)

    protected abstract fun getResourcePath(): String

    /**
     * before and after are cursors passed on to buildQuery; only search is URL-encoded, while
     * params and arrayParams values are added as given.
     */
    override fun fetchPage(before: String, after: String, search: String?,
                             params: Map<String, String>, arrayParams: Map<String, List<String>>,
                             callback: LoadCallback<T>) {
        val user = contextProvider.getCurrentUser()
        val url = buildQuery(before, after)
        val request = ApiRequestBuilder.create(context.applicationContext, level, user).head(url)
        if (search != null) {
            // URLEncoder.encode without a charset uses the platform default encoding.
            request.addQuery("search", URLEncoder.encode(search))
        }
        for (entry in params.entries) {
            request.addQuery(entry.key, entry.value)
        }
        for (entry in arrayParams.entries) {
            for (value in entry.value) {
                // Each list value becomes its own key[] entry, so tags mapped to [a, b] adds
                // tags[]=a and tags[]=b.
                request.addQuery(entry.key + "[]", value)
            }
        }
        request.asString().withResponse().setCallback(object : ResultCallback(level) {
            override fun onError(responseCode: Int, message: String) {
                callback.onFailure(null)
            }

            override fun onResult(result: String) {
                // Pages are turned into T through fromJson, not the saveJson that parseJson wraps
                // in a transaction.
                callback.onSuccess(getRepositoryHandle().fromJson(result))
            }
        })
    }

    protected fun buildUrl(id: String): String {
        val endpoint = this.endpoint
        // For a resource path of posts and the id 42 this gives posts/42.json?is_published=true,
        // which level.buildUrl combines with endpoint.
        val path = String.format("%s/%s.json?is_published=true", getResourcePath(), id)
        val url = level.buildUrl(endpoint, path)
        return url
    }

    /** fetchById under the name the item screens use. */
    fun fetchRaw(id: String, callback: LoadCallback<String>) {
        fetchById(id, callback)
    }

    fun fetchById(id: String, callback: LoadCallback<String>) {
        val user = contextProvider.getCurrentUser()
        val url = buildUrl(id)
        ApiRequestBuilder.create(context.applicationContext, level, user).head(url)
                .asString().withResponse().setCallback(object : ResultCallback(level) {
                    override fun onError(responseCode: Int, message: String) {
                        callback.onFailure(null)
                    }

                    override fun onResult(result: String) {
                        callback.onSuccess(result)
                    }
                })
    }

    protected fun getRepositoryHandle(): ApiClient<T>{
        return repository
    }

    /**
     * If sync throws, setTransactionSuccessful is skipped, but endTransaction still runs from the
     * finally block.
     */
    fun syncRepository() {
        try {
            getRepositoryHandle().beginTransaction()
            getRepositoryHandle().sync()
            getRepositoryHandle().setTransactionSuccessful()
        } finally {
            getRepositoryHandle().endTransaction()
        }
    }

    fun getFromRepository(): T{
        return getRepositoryHandle().load()
    }

    /**
     * Combines endpoint, the resource path, both cursors and getVersion through
     * level.publishedUrl; fetchRemote passes two empty cursors.
     */
    protected open fun buildQuery(before: String, after: String): String {
        val endpoint = this.endpoint
        val addedResource = getResourcePath()
        return level.publishedUrl(endpoint, addedResource, before, after, getVersion())
    }

    /**
     * Returns AppConfig.pageSize as text for the last publishedUrl argument; subclasses can
     * override it.
     */
    protected open fun getVersion(): String {
        return AppConfig.pageSize.toString()
    }

    /**
     * saveJson stores the raw text and returns T inside one transaction, and the return inside try
     * still reaches endTransaction in finally.
     */
    fun parseJson(jsonString: String) : T{
        try {
            getRepositoryHandle().beginTransaction()
            val result = getRepositoryHandle().saveJson(jsonString)
            getRepositoryHandle().setTransactionSuccessful()
            return result
        } finally {
            getRepositoryHandle().endTransaction()
        }
    }

    /**
     * Reads the stored value on a background job and delivers it with the success flag always
     * true.
     */
    open fun loadAsync(callback: FragmentCallback<T>) {
        val loader = AsyncJob.AsyncJobBuilder<T>()
        loader.doInBackground(object : AsyncJob.AsyncAction<T> {
            override fun doAsync(): T {
                return getFromRepository()
            }
        })

        loader.doWhenFinished(object : AsyncJob.AsyncResultAction<T> {
            override fun onResult(result: T) {
                callback.deliverResult(true, result)
            }
        })
        loader.create().start()
    }

    /**
     * Posts the given config wrapped under a config key to the update_config path. On success it
     * fetches the organisation again through level.createDatabase, so the caller gets that
     * PlatoApp and not the update response.
     */
    fun updateConfig(config: JSONObject, callback: LoadCallback<PlatoApp>){
        val user = contextProvider.getCurrentUser()
        val url = level.buildUrl(endpoint, "update_config")
        val model = GsonJsonParser().parse(config.toString()) as JsonObject

        val body = JsonObject()
        body.add("config", model)
        ApiRequestBuilder.create(context.applicationContext, level, user).post(url)
                .setJsonObjectBody(body).asString().withResponse().setCallback(object : ResultCallback(level) {
                    override fun onError(responseCode: Int, message: String) {
                        callback.onFailure(null)
                    }

                    override fun onResult(result: String) {
                        // A failure of this second fetch is reported like a failed update, through
                        // onFailure(null).
                        level.createDatabase(context).fetchOrganisation(object : LoadCallback<PlatoApp>(){
                            override fun onFailure(errors: List<String>?) {
                                callback.onFailure(null)
                            }

                            override fun onSuccess(result: PlatoApp) {
                                callback.onSuccess(result)
                            }

                        })
                    }
                })
    }

    /**
     * Parsing and saving through parseJson run in a second background job started from the network
     * callback, and only then does onSuccess get the stored value.
     */
    fun fetchRemote(callback: LoadCallback<T>) {
        val user = contextProvider.getCurrentUser()
        val url = buildQuery("", "")
        ApiRequestBuilder.create(context.applicationContext, level, user).head(url)
                .asString().withResponse().setCallback(object : ResultCallback(level) {
                    override fun onError(responseCode: Int, message: String) {
                        callback.onFailure(null)
                    }

                    override fun onResult(result: String) {
                        val loader = AsyncJob.AsyncJobBuilder<T>()
                        loader.doInBackground(object : AsyncJob.AsyncAction<T> {
                            override fun doAsync(): T {
                                return parseJson(result)
                            }
                        })

                        loader.doWhenFinished(object : AsyncJob.AsyncResultAction<T> {
                            override fun onResult(result: T) {
                                callback.onSuccess(result)
                            }
                        })
                        loader.create().start()
                    }
                })
    }



}
