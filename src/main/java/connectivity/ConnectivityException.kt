package connectivity

import java.io.IOException

/** A request could not be made for lack of a network; thrown inside OkHttp interceptors. */
open class ConnectivityException(message: String) : IOException(message)
