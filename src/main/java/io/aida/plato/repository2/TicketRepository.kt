/*
 * Combines a local ticket store with the ticket endpoints of one organisation. Reads of stored
 * tickets run as an AsyncJob in the background. Network calls go through ApiRequestBuilder as the
 * current author from AuthorManager. Each successful response is written to the local store in the
 * background before the caller's LoadCallback receives the saved AttendeeTicket or list. Any
 * network error becomes onFailure(null). URLs take the platform id from AppConfig.defaultLevel and
 * the domain and organisation ids from the PlatoApp passed in.
 */
package io.aida.plato.repository2

import android.content.Context
import com.google.gson.JsonObject
import com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder
import com.arasthel.asyncjob.AsyncJob.AsyncResultAction
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.AttendeeTicket
import io.aida.plato.models.AttendeeTicketList
import io.aida.plato.models.PlatoApp
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import com.google.gson.JsonParser as GsonJsonParser

class TicketRepository(private val organisation: PlatoApp, private val context: Context, private val level: Level) {
    private val repository = io.aida.plato.repository.TicketRepository(organisation, context)
    private val remote = AuthorManager(context, level)
    /**
     * Hands the background result to the caller from doWhenFinished; loadTickets has no failure
     * path.
     */
    class TicketCallback(val callback: LoadCallback<AttendeeTicketList>) : AsyncResultAction<AttendeeTicketList> {
        override fun onResult(tickets: AttendeeTicketList) {
            callback.onSuccess(tickets)
        }
    }
    fun loadTickets(callback: LoadCallback<AttendeeTicketList>) {
        val taskRunner = AsyncJobBuilder<AttendeeTicketList>()
        taskRunner.doInBackground {
            // Returns whatever the local store holds; no request is made.
            repository.loadAllTickets()
        }
        taskRunner.doWhenFinished(TicketCallback(callback))
        taskRunner.create().start()
    }

    fun loadPublishedTickets(after: String, callback: LoadCallback<AttendeeTicketList>) {
        val currentUser = remote.currentAuthor
        // For example, platform p1, domain d1, organisation o1 and after "42" give baseUrl +
        // "/platforms/p1/domains/d1/organisations/o1/tickets/published.json?after=42"; after is
        // inserted exactly as given.
        val path = String.format(AppConfig.baseUrl + "/platforms/%s/domains/%s/organisations/%s/tickets/published.json?after=%s",
                AppConfig.defaultLevel.platformId, organisation.domainId, organisation.id, after)

        ApiRequestBuilder
                .create(context.applicationContext, level, currentUser)
                .get(path)
                .asString()
                .withResponse()
                .setCallback(object : ResultCallback(level) {
                    override fun onSuccess(result: String) {
                        val taskRunner = AsyncJobBuilder<AttendeeTicketList>()
                        taskRunner.doInBackground {
                            val objects = AttendeeTicketList()
                            // The response is parsed as a JSON array; each element is read as a
                            // string and handed to saveTicket, and the tickets it returns are
                            // collected in response order.
                            val list = JsonParser.parseArray(result)
                            var i = 0
                            val count = list.length()
                            while (i < count) {
                                // A null from getString throws here, inside the background job.
                                val lat = JsonParser.getString(list, i)!!
                                objects.add(repository.saveTicket(lat))
                                i++
                            }
                            // The time of the first ticket in the response is saved under the
                            // platform, domain and organisation key, so an empty response leaves
                            // the saved value unchanged.
                            if (objects.size>0){
                                val key = Level.levelKey(AppConfig.defaultLevel.platformId, organisation.domainId, organisation.id)
                                CurrentUser.saveLastTicket(context, key, objects[0].time.toString())
                            }

                            objects
                        }
                        taskRunner.doWhenFinished(object : AsyncResultAction<AttendeeTicketList> {
                            override fun onResult(tickets: AttendeeTicketList) {
                                callback.onSuccess(tickets)
                            }
                        })
                        taskRunner.create().start()
                    }

                    override fun onError(error: Int, message: String) {
                        // The error code and message are dropped; callers only see
                        // onFailure(null).
                        callback.onFailure(null)
                    }
                })
    }

    fun createTicket(toCreate: JSONObject, callback: LoadCallback<AttendeeTicket>) {
        val currentUser = remote.currentAuthor
        val path = String.format(AppConfig.baseUrl + "/platforms/%s/domains/%s/organisations/%s/tickets", AppConfig.defaultLevel.platformId, organisation.domainId, organisation.id)
        // Reparsed into a Gson JsonObject through its string form, because setJsonObjectBody takes
        // the Gson type.
        val body = GsonJsonParser().parse(toCreate.toString()) as JsonObject
        ApiRequestBuilder
                .create(context.applicationContext, level, currentUser)
                .post(path)
                .setJsonObjectBody(body)
                .asString()
                .withResponse()
                .setCallback(object : ResultCallback(level) {
                    override fun onSuccess(result: String) {
                        val taskRunner = AsyncJobBuilder<AttendeeTicket>()
                        taskRunner.doInBackground {
                            // The response body goes to saveTicket, and the ticket it returns is
                            // what the caller receives.
                            repository.saveTicket(result)
                        }
                        taskRunner.doWhenFinished(object : AsyncResultAction<AttendeeTicket> {
                            override fun onResult(ticket: AttendeeTicket) {
                                callback.onSuccess(ticket)
                            }
                        })
                        taskRunner.create().start()
                    }

                    override fun onError(error: Int, message: String) {
                        callback.onFailure(null)
                    }
                })
    }

    fun updateTicket(ticketId: String, toUpdate: JSONObject, callback: LoadCallback<AttendeeTicket>) {
        val currentUser = remote.currentAuthor
        // The ticket id is spliced into the format string itself, and the request is sent as a
        // PUT.
        val path = String.format(AppConfig.baseUrl + "/platforms/%s/domains/%s/organisations/%s/tickets/$ticketId", AppConfig.defaultLevel.platformId, organisation.domainId, organisation.id)
        ApiRequestBuilder
                .create(context.applicationContext, level, currentUser)
                .put(path)
                .setJsonObjectBody(GsonJsonParser().parse(toUpdate.toString()) as JsonObject)
                .asString()
                .withResponse()
                .setCallback(object : ResultCallback(level) {
                    override fun onSuccess(result: String) {
                        val taskRunner = AsyncJobBuilder<AttendeeTicket>()
                        taskRunner.doInBackground {
                            // As in createTicket, the reply is saved locally before the caller is
                            // told.
                            repository.saveTicket(result)
                        }
                        taskRunner.doWhenFinished(object : AsyncResultAction<AttendeeTicket> {
                            override fun onResult(ticket: AttendeeTicket) {
                                callback.onSuccess(ticket)
                            }
                        })
                        taskRunner.create().start()
                    }

                    override fun onError(error: Int, message: String) {
                        callback.onFailure(null)
                    }
                })
    }
}
