/*
 * Stand-in for the host SDK's service results and callback.
 */
package com.particle.base.data

data class ErrorInfo(val message: String, val code: Int)

data class SignOutput(val signature: String)

interface WebServiceCallback<T> {
    fun success(output: T)

    fun failure(errMsg: ErrorInfo)
}
