/*
 * Supplies shared coroutine contexts for IO, CPU and main-thread work, each combined with one
 * handler that logs uncaught coroutine exceptions as warnings.
 */
package com.pelrorex.schedules.library.network

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers

object ApiCoroutineContexts {

    val instance get() = this
    // provides CoroutineExceptionHandler that can be used as a root context for coroutines
    private val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.w("ApiScope", "LoggingExceptionHandler caught exception", exception)
        }
    }

    val ioContext: CoroutineContext = Dispatchers.IO + exceptionHandler

    val defaultContext: CoroutineContext = Dispatchers.Default + exceptionHandler

    /**
     * For view updates from a coroutine.
     */
    val main: CoroutineContext = Dispatchers.Main + exceptionHandler
}
