/*
 * Runs a suspending block and turns four kinds of failure into a null result: no internet, an
 * unverified SSL peer, a refused connection and an illegal argument. Each catch logs to the "Api"
 * logger and then passes the same message and exception to every registered error listener. Both
 * happen only when that logger exists and has error logging enabled. Any other exception
 * propagates unchanged.
 */
package retry

import connectivity.NoInternetException
import java.net.ConnectException
import javax.net.ssl.SSLPeerUnverifiedException
import logging.LoggerFactory as LogRegistry

object ErrorReporter{
    suspend fun <T> invokeGuarded(block : suspend ()->T): T? = try{
        block()
    }catch (e : NoInternetException){
        val logger = LogRegistry.getLogger("Api")
        if (logger != null && logger.isErrorEnabled) {
            logger.error("Caught no internet connection", e)
            for (listener in LogRegistry.errorListeners) {
                listener("Caught no internet connection", e)
            }
        }
        // Null is returned whether or not anything was logged, so callers cannot tell a caught
        // failure from a block that itself returned null.
        null
    }catch (e : SSLPeerUnverifiedException){
        val logger = LogRegistry.getLogger("Api")
        if (logger != null && logger.isErrorEnabled) {
            logger.error("Caught SSL Peer Unverified exception", e)
            for (listener in LogRegistry.errorListeners) {
                listener("Caught SSL Peer Unverified exception", e)
            }
        }
        null
    }catch (e : ConnectException){
        val logger = LogRegistry.getLogger("Api")
        if (logger != null && logger.isErrorEnabled) {
            logger.error("Caught ConnectException: ${e.message}", e)
            for (listener in LogRegistry.errorListeners) {
                listener("Caught ConnectException: ${e.message}", e)
            }
        }
        null
    }catch(e : IllegalArgumentException){
        val logger = LogRegistry.getLogger("Api")
        if (logger != null && logger.isErrorEnabled) {
            logger.error("Caught IllegalArgumentException: ${e.message}", e)
            for (listener in LogRegistry.errorListeners) {
                listener("Caught IllegalArgumentException: ${e.message}", e)
            }
        }
        null
    }
}
