/*
 * Keeps conversations in one in-memory map for the whole process, keyed by id, so nothing outlives
 * the process. Saving under an existing id replaces its list, and unknown ids load as null.
 */
package app.ai.storage

import app.report.ReportMessage

object ConversationCache {
    private val conversations = mutableMapOf<String, List<ReportMessage>>()

    fun saveConversation(id: String, conversation: List<ReportMessage>) {
        conversations[id] = conversation
    }

    fun loadConversation(id: String): List<ReportMessage>? {
        return if (conversations.containsKey(id)) conversations[id] else null
    }

    fun deleteConversation(id: String) {
        if (conversations.containsKey(id)) {
            conversations.remove(id)
        }
    }
}
