package app.state

/**
 * A one-time event carried by LiveData (open the secret screen, versions loaded): the first
 * observer that sees it sets handled, so a redelivery (e.g. after a configuration change) does
 * nothing.
 */
class LaunchState(val content: Boolean) {
    /**
     * A plain field that is set to true once handled; nothing here sets it back.
     */
    @JvmField
    var handled: Boolean = false
}
