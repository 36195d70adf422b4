/*
 * Tests retryWhenOnline's request queue against a TestScheduler and a hand-driven network subject,
 * so retry delays and reconnects happen only when a test says so. job builds a Single that fails a
 * set number of times before succeeding and counts its calls. The queue's output is subscribed
 * once at construction, so every delivered response is recorded in order.
 */
package com.veltavo.adtech.common.network

import com.veltavo.adtech.common.SchedulerProvider
import io.reactivex.Single
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.PublishSubject
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

/**
 * The request queue the measurement modules send through: an offline failure waits for the
 * network to come back, other failures are retried with backoff (1, 2, 4, 5 s) and then dropped,
 * and the queue goes on with the next request either way.
 */
class RetryWhenOnlineTest {

    private val scheduler = TestScheduler()
    private val network = PublishSubject.create<NetworkConnectionState>()
    /**
     * The retry policy gets the test scheduler, so its backoff delays pass only when virtual time
     * is advanced.
     */
    private val queue = retryWhenOnline<String>(network, HttpRetryPolicy(object : SchedulerProvider {
        override fun scheduler() = scheduler
    }))
    private val output = queue.output.test()

    /**
     * The one-slot array is a mutable counter captured by the callable. Each subscription
     * increments it before deciding whether to fail.
     */
    private fun job(failures: Int, error: () -> Exception, body: String): Pair<Single<Response<String>>, IntArray> {
        val calls = IntArray(1)
        return Single.fromCallable {
            if (++calls[0] <= failures) throw error()
            Response.success(body)
        } to calls
    }

    @Test
    fun `an offline failure is sent again once the network is back`() {
        val (request, calls) = job(1, { UnknownHostException("offline") }, "sent")
        queue.submit(request)
        // Thirty virtual seconds bring no retry: an offline failure waits for the network, not for
        // a timer.
        scheduler.advanceTimeBy(30, TimeUnit.SECONDS)
        assertEquals(1, calls[0])
        output.assertNoValues()

        // A connected, validated state sends the request again. The second call passes because
        // only one failure was set.
        network.onNext(NetworkConnectionState.ConnectedStatus(hasInternet = true, isValidated = true))
        assertEquals(listOf("sent"), output.values().map { it.body() })
    }

    @Test
    fun `a failing request is retried four times, dropped, and the queue goes on`() {
        // Int.MAX_VALUE failures means this request never succeeds.
        val (failing, failingCalls) = job(Int.MAX_VALUE, { IllegalStateException("server") }, "never")
        val (next, _) = job(0, { IllegalStateException() }, "next")
        queue.submit(failing)
        queue.submit(next)

        // Calls run at 0, 1, 3 and 7 s after backoffs of 1, 2 and 4 s. The next retry waits 5 s,
        // until 12 s, so 11 s shows 4 calls.
        scheduler.advanceTimeBy(11, TimeUnit.SECONDS)
        assertEquals(4, failingCalls[0])
        output.assertNoValues()
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        // The fifth call at 12 s fails and ends the retries. The request is dropped and next is
        // delivered on the same tick.
        assertEquals(5, failingCalls[0])
        assertEquals(listOf("next"), output.values().map { it.body() })
    }
}
