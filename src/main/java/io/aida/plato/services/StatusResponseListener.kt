package io.aida.plato.services

/**
 * Like ResponseCallback, but both outcomes also carry the HTTP status code.
 */
interface StatusResponseListener<T> {
    fun onSuccess(status: Int, data: T)

    fun onFailure(status: Int, errors: List<String>?)
}
