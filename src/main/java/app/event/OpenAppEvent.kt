package app.event

/**
 * EventBus event asking the home screen to open another app by its URL (the package to check is
 * ApiClient.thirdPartyPackage).
 */
data class OpenAppEvent(val url: String)
