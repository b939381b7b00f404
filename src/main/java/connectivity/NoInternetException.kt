package connectivity

import java.io.IOException

/**
 * No Wi-Fi or Ethernet network is up. It is not a ConnectivityException, so it passes through
 * AbstractInterceptor's handler and stops the request.
 */
class NoInternetException(message: String) : IOException(message)
