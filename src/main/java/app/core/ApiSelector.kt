package app.core

/**
 * Chooses the servers the app talks to (ApiEnvironmentController).
 */
interface ApiSelector {
    /** Switches to the test servers (true) or the production servers (false). */
    fun setTestServer(useTest: Boolean)
}
