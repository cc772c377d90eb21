package io.aida.plato.services

/**
 * Receives the outcome of one service call: the parsed result, or the server's error messages
 * (null when there are none).
 */
interface ResponseCallback<T> {
    fun onSuccess(data: T)

    fun onFailure(messages: List<String>?)
}

/**
 * The same callback as ResponseCallback, under the name the post screens use.
 */
typealias ResponseListener<T> = ResponseCallback<T>
