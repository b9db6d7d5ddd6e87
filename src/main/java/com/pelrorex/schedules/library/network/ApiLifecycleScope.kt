/*
 * Coroutine scope on the IO context whose single Job is cancelled when an observed lifecycle
 * reaches ON_DESTROY.
 */
package com.pelrorex.schedules.library.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ApiLifecycleScope : CoroutineScope, LifecycleObserver {
    override val coroutineContext: CoroutineContext
        get() = job + ApiCoroutineContexts.ioContext

    private var job = Job()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // The job is not replaced, so any coroutine launched in this scope afterwards is cancelled
        // at once.
        job.cancel()
    }
}
