package app.event

/**
 * EventBus event carrying a code; 200 asks the login screen to clear its fields and the saved
 * personal credentials (posted by the reset-password screen and by a page's logout).
 */
data class MessageEvent(val code: Int)
