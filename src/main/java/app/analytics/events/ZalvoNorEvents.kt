/*
 * Builds events for an AI chat feature: session start, pause, resume, reload and end, messages
 * sent and received, error states, error reports and settings changes. Every logged name starts
 * with ai_analyst_, not with the object's name, so reports must be searched by that prefix. All
 * parameters are stored as strings, including booleans and day counts.
 */
package app.analytics.events

import android.os.Bundle

object ZalvoNorEvents {
    fun zalvoNorApiError() =
        AnalyticsEvent("ai_analyst_api_error")

    fun zalvoNorConnectionError() =
        AnalyticsEvent("ai_analyst_connection_error")

    fun zalvoNorChatEnded() =
        AnalyticsEvent("ai_analyst_chat_ended")

    fun zalvoNorChatPaused() =
        AnalyticsEvent("ai_analyst_chat_paused")

    fun zalvoNorChatReloadError() =
        AnalyticsEvent("ai_analyst_chat_reload_error")

    fun zalvoNorChatReloaded() =
        AnalyticsEvent("ai_analyst_chat_reloaded")

    fun zalvoNorChatResumed() =
        AnalyticsEvent("ai_analyst_chat_resumed")

    fun zalvoNorChatStarted() =
        AnalyticsEvent("ai_analyst_chat_started")

    fun zalvoNorDeviceOffline() =
        AnalyticsEvent("ai_analyst_device_offline")

    fun zalvoNorErrorReportFailed() =
        AnalyticsEvent("ai_analyst_error_report_failed")

    /**
     * The Boolean is logged as the text "true" or "false" under conversation_included, not as a
     * number.
     */
    fun zalvoNorErrorReported(conversationIncluded : Boolean) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("conversation_included", "$conversationIncluded")
        return AnalyticsEvent("ai_analyst_error_reported", bundle)
    }

    fun zalvoNorExchangeError() =
        AnalyticsEvent("ai_analyst_exchange_error")

    fun zalvoNorMessageReceived() =
        AnalyticsEvent("ai_analyst_message_received")

    fun zalvoNorMessageSent() =
        AnalyticsEvent("ai_analyst_message_sent")

    fun zalvoNorNotEnoughData() =
        AnalyticsEvent("ai_analyst_not_enough_data")

    fun zalvoNorReportErrorClicked() =
        AnalyticsEvent("ai_analyst_report_error_clicked")

    /**
     * The day count is logged as plain text with no unit, so 30 becomes "30".
     */
    fun zalvoNorSettingDataSharingLimit(limitDays: Long) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("limit_days", "$limitDays")
        return AnalyticsEvent("ai_analyst_setting_data_sharing_limit", bundle)
    }

    /**
     * Logs "true" or "false" under keep_chats_open.
     */
    fun zalvoNorSettingKeepChatsOpen(keepChatsOpen : Boolean) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("keep_chats_open", "$keepChatsOpen")
        return AnalyticsEvent("ai_analyst_setting_keep_chats_open", bundle)
    }

    fun zalvoNorSettings() =
        AnalyticsEvent("ai_analyst_settings")
}
