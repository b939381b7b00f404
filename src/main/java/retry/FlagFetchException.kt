package retry

/** The feature flags could not be fetched in time. */
class FlagFetchException(message: String = "Timed out fetching feature flags") : RuntimeException(message)
