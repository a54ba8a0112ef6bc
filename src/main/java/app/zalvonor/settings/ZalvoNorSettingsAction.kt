package app.zalvonor.settings

/**
 * A user action on the AI Analyst settings screen.
 */
sealed class ZalvoNorSettingsAction {
    /**
     * Exit the settings screen.
     */
    data object Exit : ZalvoNorSettingsAction()

    /**
     * Keep chat sessions open action.
     */
    data class KeepChatSessionsOpen(val keepChatSessions: Boolean) : ZalvoNorSettingsAction()

    /**
     * Set the data sharing limit action.
     */
    data class SetDataSharingLimit(val newLimit: Long) : ZalvoNorSettingsAction()
}
