/*
 * Retries a suspending block under a per-attempt timeout that grows by powers of five, giving 1, 5
 * and then 25 seconds for the default three attempts; a times value of zero or less still gets one
 * attempt.
 */
package retry

import kotlin.math.max
import kotlin.math.pow
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

object RetryPolicy{
    suspend fun <T> retry(value: T? = null, times: Int = 3, block: suspend () -> T?): T? {
        val attempts = max(1, times)
        if(attempts > 0){
            repeat(attempts) {
                try {
                    // timeout grows as 5^attempt seconds
                    return withTimeout(5.0.pow(it).toLong() * 1000L) {
                        block()
                    }
                } catch (e: TimeoutCancellationException) {
                    // retry
                }
            }
        }
        // Reached only after every attempt timed out. A null here or from the block makes
        // retryNonNull throw FlagFetchException.
        return value
    }

    @Throws(FlagFetchException::class)
    suspend fun <T> retryNonNull(times:Int, block: suspend () -> T?) = retry(times=times, block=block) ?: throw FlagFetchException()
}
