package app.core

/**
 * Chooses the servers the app talks to (ApiEnvironmentController). Its users also name it
 * ApiSelector.
 */
interface ConsoleRepository {
    /** Switches to the test servers (true) or the production servers (false). */
    fun setTestServer(useTest: Boolean)
}
