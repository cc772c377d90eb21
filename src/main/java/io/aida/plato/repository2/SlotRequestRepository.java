/*
 * Sends the current user's appointment slot requests to the server: create, accept and cancel one,
 * fetch one by id, fetch those in a time range, and list those of a user. Each method first reads
 * the signed-in user and fails without a request when there is none. It then builds the URL from
 * the level and parses the JSON reply into an Appointment or an AppointmentList. accept and create
 * report through an IndexedCallback with a status number, while the rest use a LoadCallback whose
 * failure carries null.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.Level;
import io.aida.plato.models.Appointment;
import io.aida.plato.models.AppointmentList;
import io.aida.plato.models.User;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class SlotRequestRepository {
   private final Context context;

   private final Level level;

   /**
    * Read on every call, so a sign-out between calls makes the next call fail before any request.
    */
   private final UserApi session;

   public SlotRequestRepository(Context context, Level level) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(level, "level");
      this.context = context;
      this.level = level;
      this.session = new UserApi(this.context, this.level);
   }

   /**
    * Failure codes: 500 when no user is signed in, the server's code on error. Success is always
    * reported as 200, whatever the reply status.
    */
   public final void accept(Appointment slotRequest, final IndexedCallback<Appointment> callback) {
      Intrinsics.checkNotNullParameter(slotRequest, "slotRequest");
      Intrinsics.checkNotNullParameter(callback, "callback");
      User user = this.session.getCurrentUser();
      if (user == null) {
         callback.onFailure(Integer.valueOf(500), null);
      } else {
         Level requestLevel = this.level;
         // Ids fill the path in order user, slot, request: userId "u1", slotId "s2" and id "r3"
         // give "users/u1/slots/s2/slot_requests/r3/accept".
         String path = String.format("users/%s/slots/%s/slot_requests/%s/accept", Arrays.copyOf(new Object[]{slotRequest.getUserId(), slotRequest.getSlotId(), slotRequest.getId()}, 3));
         Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
         String url = requestLevel.buildJsonUrl(path);
         // The reply is parsed as one JSON object, and a new Appointment is built from it for the
         // callback.
         ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).post(url).asString().withResponse().setCallback(new ResultCallback(this.level) {
            @Override
            protected void onError(int code, String message) {
               Intrinsics.checkNotNullParameter(message, "message");
               callback.onFailure(Integer.valueOf(code), null);
            }

            @Override
            protected void onResult(String result) {
               Intrinsics.checkNotNullParameter(result, "result");
               Appointment appointment = new Appointment(JsonParser.INSTANCE.parseObject(result));
               callback.onSuccess(Integer.valueOf(200), appointment);
            }
         });
      }

   }

   /**
    * Same path as accept with "cancel" at the end, but errors lose their code and reach the
    * LoadCallback as onFailure(null).
    */
   public final void cancel(Appointment slotRequest, final LoadCallback<Appointment> callback) {
      Intrinsics.checkNotNullParameter(slotRequest, "slotRequest");
      Intrinsics.checkNotNullParameter(callback, "callback");
      User user = this.session.getCurrentUser();
      if (user == null) {
         callback.onFailure(null);
      } else {
         Level requestLevel = this.level;
         String path = String.format("users/%s/slots/%s/slot_requests/%s/cancel", Arrays.copyOf(new Object[]{slotRequest.getUserId(), slotRequest.getSlotId(), slotRequest.getId()}, 3));
         Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
         String url = requestLevel.buildJsonUrl(path);
         ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).post(url).asString().withResponse().setCallback(new ResultCallback(this.level) {
            @Override
            protected void onError(int code, String message) {
               Intrinsics.checkNotNullParameter(message, "message");
               callback.onFailure(null);
            }

            @Override
            protected void onResult(String result) {
               Intrinsics.checkNotNullParameter(result, "result");
               Appointment appointment = new Appointment(JsonParser.INSTANCE.parseObject(result));
               callback.onSuccess(appointment);
            }
         });
      }

   }

   /**
    * Follows the same status convention as accept: 500 without a user, the server's code on error,
    * 200 on success.
    */
   public final void create(Appointment slotRequest, final IndexedCallback<Appointment> callback) {
      Intrinsics.checkNotNullParameter(slotRequest, "slotRequest");
      Intrinsics.checkNotNullParameter(callback, "callback");
      User user = this.session.getCurrentUser();
      if (user == null) {
         callback.onFailure(Integer.valueOf(500), null);
      } else {
         Level requestLevel = this.level;
         // Only the user and slot ids go in the path; the request's own id is not used.
         String path = String.format("users/%s/slots/%s/slot_requests", Arrays.copyOf(new Object[]{slotRequest.getUserId(), slotRequest.getSlotId()}, 2));
         Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
         String url = requestLevel.buildJsonUrl(path);
         Builders.Any.B request = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).post(url);

         // Every field of the slot request is sent as a body parameter.
         try {
            // Relies on slotRequest.toString() giving a JSON object. Each key then becomes one
            // multipart parameter, with its value read through getString.
            JSONObject json = new JSONObject(slotRequest.toString());
            Iterator keys = json.keys();

            while(keys.hasNext()) {
               String key = (String)keys.next();
               request.setMultipartParameter(key, String.valueOf(json.getString(key)));
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

         request.asString().withResponse().setCallback(new ResultCallback(this.level) {
            @Override
            protected void onError(int code, String message) {
               Intrinsics.checkNotNullParameter(message, "message");
               callback.onFailure(Integer.valueOf(code), null);
            }

            @Override
            protected void onResult(String result) {
               Intrinsics.checkNotNullParameter(result, "result");
               Appointment appointment = new Appointment(JsonParser.INSTANCE.parseObject(result));
               callback.onSuccess(Integer.valueOf(200), appointment);
            }
         });
      }

   }

   public final void getSlotRequest(String id, final LoadCallback<Appointment> callback) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(callback, "callback");
      User user = this.session.getCurrentUser();
      if (user == null) {
         callback.onFailure(null);
      } else {
         // Built with an empty feature part and a path that starts with a slash; for example, id
         // "r3" gives "/slot_requests/r3".
         String url = this.level.buildFeatureJsonUrl("", "/slot_requests/" + id);
         ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).head(url).asString().withResponse().setCallback(new ResultCallback(this.level) {
            @Override
            protected void onError(int code, String message) {
               Intrinsics.checkNotNullParameter(message, "message");
               callback.onFailure(null);
            }

            @Override
            protected void onResult(String result) {
               Intrinsics.checkNotNullParameter(result, "result");
               Appointment appointment = new Appointment(JsonParser.INSTANCE.parseObject(result));
               callback.onSuccess(appointment);
            }
         });
      }

   }

   public final void getSlotRequestsBetween(long startTime, long endTime, final LoadCallback<AppointmentList> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      User user = this.session.getCurrentUser();
      if (user == null) {
         callback.onFailure(null);
      } else {
         String url = this.level.buildFeatureJsonUrl("", "/slot_requests");
         // Times are sent as decimal text of the longs; for example, startTime 1000 and endTime
         // 2000 give start_time=1000 and end_time=2000.
         Builders.Any.B request = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).head(url).addQuery("start_time", String.valueOf(startTime)).addQuery("end_time", String.valueOf(endTime));
         request.asString().withResponse().setCallback(new ResultCallback(this.level) {
            @Override
            protected void onError(int code, String message) {
               Intrinsics.checkNotNullParameter(message, "message");
               callback.onFailure(null);
            }

            @Override
            protected void onResult(String result) {
               Intrinsics.checkNotNullParameter(result, "result");
               // The reply must be a JSON array here, unlike the single-object replies of create,
               // accept, cancel and getSlotRequest.
               AppointmentList slots = new AppointmentList(JsonParser.INSTANCE.parseArray(result));
               callback.onSuccess(slots);
            }
         });
      }

   }

   /**
    * userId picks whose requests are listed and need not be the signed-in user, who is only used
    * to build the request. Example: userId "u1" gives the path users/u1/slot_requests.
    */
   public final void getUserSlotRequests(String userId, final LoadCallback<AppointmentList> callback) {
      Intrinsics.checkNotNullParameter(userId, "userId");
      Intrinsics.checkNotNullParameter(callback, "callback");
      User user = this.session.getCurrentUser();
      if (user == null) {
         callback.onFailure(null);
      } else {
         Level requestLevel = this.level;
         String path = String.format("users/%s/slot_requests", Arrays.copyOf(new Object[]{userId}, 1));
         Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
         String url = requestLevel.buildJsonUrl(path);
         ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).head(url).asString().withResponse().setCallback(new ResultCallback(this.level) {
            @Override
            protected void onError(int code, String message) {
               Intrinsics.checkNotNullParameter(message, "message");
               callback.onFailure(null);
            }

            @Override
            protected void onResult(String result) {
               Intrinsics.checkNotNullParameter(result, "result");
               AppointmentList slots = new AppointmentList(JsonParser.INSTANCE.parseArray(result));
               callback.onSuccess(slots);
            }
         });
      }

   }
}
