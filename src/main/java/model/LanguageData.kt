package model

/** The language the console app asks the system to use, such as "en-US". */
data class LanguageData(val language: String)
