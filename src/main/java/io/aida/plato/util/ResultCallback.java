package io.aida.plato.util;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import io.aida.plato.Level;

/**
 * The callback of the app's Ion string requests (Future<Response<String>>). A 2xx answer goes to
 * onSuccess with the body; any other status, or a failed connection (status -1, the exception
 * message), goes to onError. Subclasses override onSuccess, onResult or onResponse for the body
 * and onError or onFailure for errors (the names the code uses).
 */
public abstract class ResultCallback implements FutureCallback<Response<String>> {

    private final Level level;

    public ResultCallback() {
        this(null);
    }

    public ResultCallback(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public void onCompleted(Exception e, Response<String> response) {
        if (e == null && response != null && response.getException() != null) {
            e = response.getException();
        }
        if (e != null || response == null) {
            onError(-1, e == null ? "" : String.valueOf(e.getMessage()));
            return;
        }
        int code = response.getHeaders() == null ? -1 : response.getHeaders().code();
        String body = response.getResult() == null ? "" : response.getResult();
        if (code >= 200 && code < 300) {
            onSuccess(body);
        } else {
            onError(code, body);
        }
    }

    protected void onSuccess(String result) {
        onResult(result);
    }

    protected void onResult(String result) {
        onResponse(result);
    }

    protected void onResponse(String result) {
    }

    protected void onError(int statusCode, String message) {
        onFailure(statusCode, message);
    }

    protected void onFailure(int statusCode, String message) {
    }
}
