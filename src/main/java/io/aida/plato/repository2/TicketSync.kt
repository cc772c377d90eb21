/*
 * Moves attendance ticket logs between a local TicketLogRepository and the server for one
 * organisation. Local reads run as AsyncJob background jobs and report only onSuccess.
 * fetchTicketLogs pulls server logs after a given value, saves each one with the clean flag, and
 * stores a marker taken from the first of them. uploadUnsynced sends every dirty log in one
 * blocking bulk request and marks them clean only after a 200 response.
 */
package io.aida.plato.repository2

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser as GsonJsonParser
import com.arasthel.asyncjob.AsyncJob.AsyncAction
import com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder
import com.arasthel.asyncjob.AsyncJob.AsyncResultAction
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.repository.TicketLogRepository
import io.aida.plato.models.AttendanceLog
import io.aida.plato.models.AttendanceLogList
import io.aida.plato.models.PlatoApp
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.sentry.Sentry
import java.text.DecimalFormat

/**
 * Reads and writes ticket logs for one organisation, scoped to the author signed in when the
 * instance is built. Construction throws if no author id is stored, because of the !! in init.
 */
class TicketSync(private val organisation: PlatoApp, private val context: Context,
                 private val level: Level){

    /**
     * Holds the logs of this organisation for the author id read in init.
     */
    private val repository: TicketLogRepository
    /**
     * Gives the current author used to authorise both network requests.
     */
    private val sessionHolder : AuthorManager

    init {
        val userId = CurrentUser.getAuthorId(context)!!
        repository = TicketLogRepository(organisation, userId, context)
        sessionHolder= AuthorManager(context, level)
    }

    /**
     * Saves with the flag false; fetchTicketLogs uses true for logs received from the server, and
     * loadDirtyLogs is what uploadUnsynced sends.
     */
    fun saveLog(log: AttendanceLog) : AttendanceLog{
        return repository.saveTicketLog(log.toString(), false)
    }

    /**
     * Loads every stored log off the main thread; there is no failure path to the callback.
     */
    fun fetchAllLogs(callback: LoadCallback<AttendanceLogList>){
        val task = AsyncJobBuilder<AttendanceLogList>()
        task.doInBackground(object : AsyncAction<AttendanceLogList> {
            override fun doAsync(): AttendanceLogList {
                return repository.loadAllLogs()
            }
        })

        task.doWhenFinished(object : AsyncResultAction<AttendanceLogList> {
            override fun onResult(result: AttendanceLogList) {
                callback.onSuccess(result)
            }
        })
        task.create().start()
    }

    /**
     * Same as fetchAllLogs, but only for logs that loadLogsByLocation returns for the given
     * location.
     */
    fun fetchLogsForLocation(locationId: String, callback: LoadCallback<AttendanceLogList>){
        val task = AsyncJobBuilder<AttendanceLogList>()
        task.doInBackground(object : AsyncAction<AttendanceLogList> {
            override fun doAsync(): AttendanceLogList {
                return repository.loadLogsByLocation(locationId)
            }
        })

        task.doWhenFinished(object : AsyncResultAction<AttendanceLogList> {
            override fun onResult(result: AttendanceLogList) {
                callback.onSuccess(result)
            }
        })
        task.create().start()
    }

    /**
     * Reads the same dirty set that uploadUnsynced uploads, without sending anything.
     */
    fun fetchUnsynced(callback: LoadCallback<AttendanceLogList>){
        val task = AsyncJobBuilder<AttendanceLogList>()
        task.doInBackground(object : AsyncAction<AttendanceLogList> {
            override fun doAsync(): AttendanceLogList {
                return repository.loadDirtyLogs()
            }
        })

        task.doWhenFinished(object : AsyncResultAction<AttendanceLogList> {
            override fun onResult(result: AttendanceLogList) {
                callback.onSuccess(result)
            }
        })
        task.create().start()
    }

    /**
     * after and deviceId go into the query through String.format without any URL encoding.
     */
    fun fetchTicketLogs(after: String, deviceId: String, callback: LoadCallback<AttendanceLogList>){
        val session = sessionHolder.getCurrentAuthor()
        // The platform id comes from AppConfig.defaultLevel, while the level given to the
        // constructor is used only for the request builder and callback.
        val url = String.format(AppConfig.baseUrl + "/platforms/%s/domains/%s/organisations/%s/ticket_logs.json?after=%s&device_id=%s",
                AppConfig.defaultLevel.platformId, organisation.domainId,
                organisation.getId(), after, deviceId)
        ApiRequestBuilder.create(context.applicationContext, level, session).head(url)
                .asString().withResponse().setCallback(object : ResultCallback(level) {
                    override fun onError(responseCode: Int, message: String) {
                        callback.onFailure(null)
                    }

                    override fun onResult(result: String) {
                        val task = AsyncJobBuilder<AttendanceLogList>()
                        task.doInBackground(object : AsyncAction<AttendanceLogList> {
                            override fun doAsync(): AttendanceLogList {
                                val logs = AttendanceLogList()
                                val logsArray = JsonParser.parseArray(result)
                                for (i in 0 until logsArray.length()) {
                                    // Each element is saved with the clean flag true and the saved
                                    // copy is kept; a null element throws at the !! operator.
                                    logs.add(repository.saveTicketLog(JsonParser.getString(logsArray, i)!!, true))
                                }
                                // Remembers the marker of the first received log for this organisation
                                if (logs.size > 0) {
                                    // The pattern prints up to ten decimals with no exponent or
                                    // trailing zeros, using the default locale's symbols;
                                    // 0.12345678901 becomes 0.123456789.
                                    val df = DecimalFormat("#.##########")
                                    // The marker is stored under a Level rebuilt from the default
                                    // platform id and this organisation, not under the
                                    // constructor's level.
                                    CurrentUser.saveTicketLogMarker(context, Level.factory.create(AppConfig.defaultLevel.platformId, organisation.domainId,
                                            organisation.getId()), df.format(logs[0].marker))
                                }
                                return logs
                            }
                        })

                        task.doWhenFinished(object : AsyncResultAction<AttendanceLogList> {
                            override fun onResult(result: AttendanceLogList) {
                                callback.onSuccess(result)
                            }
                        })
                        task.create().start()
                    }
                })

    }

    // Returns the number of uploaded logs, 0 when there is nothing to upload, or -1 on failure
    fun uploadUnsynced(): Int?{
        // The lock lives in the companion object, so uploads from all TicketSync instances, even
        // for different organisations, run one at a time.
        synchronized(TicketSync.lock){
            try {
                val unsynced = repository.loadDirtyLogs()
                if(unsynced.size > 0){
                    val session = sessionHolder.getCurrentAuthor()
                    val parser = GsonJsonParser()
                    val url = String.format(AppConfig.baseUrl + "/platforms/%s/domains/%s/organisations/%s/tickets/bulk_checkin.json",
                            AppConfig.defaultLevel.platformId, organisation.domainId,
                            organisation.getId())
                    // The dirty list's text is parsed back into an array, wrapped under a logs
                    // key, then turned into a Gson JsonObject for the body.
                    val array = unsynced.toString()
                    val json = JsonParser.parseArray(array)
                    val jsonBody = JsonBuilder()
                    jsonBody.put("logs", json)
                    val model = parser.parse(jsonBody.build().toString()) as JsonObject

                    val response = ApiRequestBuilder.create(context.applicationContext, level, session).post(url)
                            .setJsonObjectBody(model).asString().withResponse().get()
                    // Any status other than 200, such as 201, counts as failure and returns -1
                    // with every log still dirty.
                    if(response.getException() != null || response.getHeaders().code() != 200){
                        return -1
                    }
                    // Only the logs read before the request are marked clean, so a log saved
                    // during the upload stays dirty for the next call.
                    for(log in unsynced){
                        repository.markLogClean(log)
                    }
                    return unsynced.size
                }else{
                    return 0;
                }
            }catch (e: Exception){
                Sentry.capture(e);
                return -1;
            }
        }
    }

    companion object {
        /**
         * Class-wide monitor held for the whole of uploadUnsynced, including the blocking request.
         */
        private val lock = Object()
    }
}
