package updatecheck

/** A feature flag the update check needs has no value. */
class FlagMissingException(message: String) : Exception(message)
