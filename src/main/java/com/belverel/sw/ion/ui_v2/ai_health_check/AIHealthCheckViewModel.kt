/*
 * Backs the AI health check screen for one device: it loads saved AI energy summaries, generates
 * new ones from recent battery logs, deletes them, edits their notes and copies them to the
 * clipboard. Every result goes into one state flow that the screen observes. Most calls only
 * change that state while it is Summaries and leave other states as they are. Remote config
 * supplies the time windows, the cooldown offset and the prompt limits. Note edits wait in a
 * concurrent map until saveEdits or submitEdits writes them locally and, when the cloud is ready,
 * uploads them.
 */
package com.belverel.sw.ion.ui_v2.ai_health_check

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ai.storage.AiSummaryStore
import app.analytics.events.AiFeatureEvents
import app.analytics.events.AiHealthCheckEvents as AIHealthCheckEvents
import app.summary.EnergySummary
import app.battery.repository.SuspendBatteryStateRepository
import app.battery.repository.SummaryRepository
import app.callbacks.BatteryMonitor
import app.clipboard.ClipboardCopier
import app.cloudsync.CloudSyncManager
import app.config.AppPreferences
import app.core.AppLog
import app.core.SingleUseValue
import app.ext.lastFourChars
import app.extensions.spanOfList
import app.weltetro.WelteTroSummaryManager
import app.weltetro.ResourceFormatter
import app.healthcheck.AIHealthCheckUiModel
import app.remoteconfig.RemoteConfigManager
import app.report.SummaryData
import app.report2.AiFeature
import app.report2.AiFeatureGate
import app.report2.BatteryReportBuilder
import app.report2.FeatureAvailability
import app.time.Clock
import app.util.SafeRunner
import app.util.TimeUtils
import battery.BatteryLog
import hashing.Hasher
import analytics.AnalyticsTracker
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceInfoSource
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Receives two AiFeatureGate instances: featureManager answers availability checks and
 * aiFeatureManager records usage after a successful generation.
 */
class AIHealthCheckViewModel(
    private val appConfig         : AppPreferences,
    private val summaryRepository : SummaryRepository,
    private val remoteConfig      : RemoteConfigManager,
    private val analytics         : AnalyticsTracker,
    private val featureManager    : AiFeatureGate,
    private val cloud             : CloudSyncManager,
    private val copycat           : ClipboardCopier,
    private val fleetChats        : WelteTroSummaryManager,
    private val logRepository     : SuspendBatteryStateRepository,
    private val deviceInfoRepository : DeviceInfoSource,
    private val jsonConverter     : BatteryReportBuilder,
    private val deviceConnectionRegistry : DeviceConnectionRegistry,
    private val connectionUtility : BatteryMonitor,
    private val promptGenerator   : ResourceFormatter,
    private val summaryCache      : AiSummaryStore,
    private val aiFeatureManager  : AiFeatureGate,
) : ViewModel() {

    /**
     * This is the look-back window for battery logs, the remote maximum converted to milliseconds.
     * For example, 72 hours gives 259,200,000 ms.
     */
    private val cooldownMillis: Long
        get() = TimeUnit.HOURS.toMillis(remoteConfig.aiSummaryBatteryLogMaximumHours)

    /**
     * This is the shortest log span a generation accepts, the remote minimum converted to
     * milliseconds. For example, 24 hours gives 86,400,000 ms.
     */
    private val staleAfterMillis: Long
        get() = TimeUnit.HOURS.toMillis(remoteConfig.aiSummaryBatteryLogMinimumHours)

    /**
     * This is the wait in milliseconds between the newest summary and the next allowed one. It is
     * added to that summary's timestamp in computeAvailability.
     */
    private val timeOffset: Long
        get() = remoteConfig.aiSummaryExpiryMillis

    /**
     * This id is passed to the summary manager with each generation request.
     */
    private val instructionsId: Int
        get() = remoteConfig.aiSummaryInstructionsId

    /**
     * Comes straight from remote config and may be null, so the screen must handle a missing link.
     */
    val aiHealthCheckInfoUrl: String?
        get() = remoteConfig.aiHealthCheckUrl

    /**
     * Pending note edits keyed by summary id, which is also the id the UI model carries. They are
     * applied on load and written by saveEdits or submitEdits.
     */
    private val notesByDevice = ConcurrentHashMap<String, String>()

    /**
     * Both fields come from one timestamp in computeAvailability, so they always agree with each
     * other.
     */
    private data class SummaryAvailability(
        val userMayCreateNewSummary: Boolean,
        val nextSummaryAvailableDate: Date,
    )

    /**
     * Starts in InitialSync until init publishes a Summaries state. All changes go through update
     * so the lambdas see the latest value.
     */
    private val mutableState = MutableStateFlow<HealthCheckViewState>(HealthCheckViewState.InitialSync)
    val state: StateFlow<HealthCheckViewState> = mutableState.asStateFlow()

    /**
     * This is null whenever the current state is not Summaries, so callers fall back to defaults
     * or skip their change.
     */
    private val loadedState: HealthCheckViewState.Summaries?
        get() = mutableState.value as? HealthCheckViewState.Summaries

    /**
     * These are the UI models as currently shown, including note edits that were applied at load
     * time.
     */
    private val entries
        get() = loadedState?.summaries

    /**
     * Adds timeOffset to the newest creation time and compares the result with now. For example,
     * with a newest time of 1,000 and an offset of 500, creation is allowed once now reaches
     * 1,500. With no summaries the base is -1.
     */
    private fun computeAvailability(latestTimestemp: Long): SummaryAvailability {
        val nextAvailable = latestTimestemp + timeOffset
        return SummaryAvailability(
            userMayCreateNewSummary   = nextAvailable <= TimeUtils.nowMillis(),
            nextSummaryAvailableDate  = Date(nextAvailable),
        )
    }

    private var isInitialised = false

    /**
     * Loads all past AI energy summaries from the database and initializes the view model state.
     */
    fun init(deviceId: String) {
        AppLog.logDebug("IsInitialised= $isInitialised")
        isInitialised = true

        // Resets to InitialSync so the screen shows loading again on every init, even if summaries
        // were already shown.
        mutableState.update { HealthCheckViewState.InitialSync }

        viewModelScope.launch(Dispatchers.IO) {

            // A cloud refresh runs only when sync is ready and monitoring is active. A failed
            // refresh is logged, and loading goes on with whatever is stored locally.
            if (cloud.isReady() && connectionUtility.isMonitoring()) {
                try {
                    cloud.refreshSummaries(deviceId).blockingAwait()
                } catch (e: Exception) {
                    analytics.logException(e)
                }
            }

            // A repository failure is logged and turns into an empty list, so the screen still
            // reaches the Summaries state.
            val summaries   = try {

                summaryRepository.getSummaries(deviceId)
            } catch (e: Exception) {
                analytics.logException(e)
                emptyList()
            }
            // Only Hidden hides the new-summary button. Limited or unavailable states still show
            // it and are handled when the user taps it.
            val hasAiHealthCheck = featureManager.checkAvailability(AiFeature.HealthCheck) != FeatureAvailability.Hidden

            // Uses the newest creation time among the loaded summaries, or -1 when there are none.
            val availability = computeAvailability(summaries.maxOfOrNull { it.timeCreatedMillis } ?: -1L)

            // Apply unsaved note edits to the loaded entries
            mutableState.update { current ->
                val updatedEntries = summaries.map { summary ->
                    notesByDevice[summary.summaryId]?.let { updatedNote ->
                        summary.copy(notes = updatedNote)
                    } ?: summary
                }
                // The offline notice shows only when the cloud is ready but monitoring is off,
                // which is the case where the refresh above was skipped. The intro dialog is a
                // one-shot value until the notice has been accepted.
                HealthCheckViewState.Summaries(
                    summaries                    = updatedEntries.map { it.toUiModel(isNew = false) },
                    showOfflineSyncNotice        = cloud.isReady() && !connectionUtility.isMonitoring(),
                    showNewSummaryButton         = hasAiHealthCheck,
                    userMayCreateNewSummary      = availability.userMayCreateNewSummary,
                    nextHealthCheckAvailableDate = availability.nextSummaryAvailableDate,
                    isHealthCheckRunning         = false,
                    showIntroDialog            = if (appConfig.isAiAdvisorNoticeAccepted) null else SingleUseValue(Unit),
                )
            }
            // The event reports the repository count, which is zero when loading failed.
            analytics.logEvents(AIHealthCheckEvents.aiHealthCheckListViewed(summaries.size))
        }
    }

    /** Generates a new AI energy summary for the selected device. */
    fun runHealthCheck(deviceId: String) {
        // Derives the cooldown from the dates of the entries on screen, not from the database.
        // With no Summaries state, the base falls back to -1.
        val availability = computeAvailability(entries?.map { it.date }?.maxOfOrNull { it.time } ?: -1L)
        // If the next allowed time is still in the future, the state gets a one-shot hint with
        // that date and nothing is generated.
        if (availability.nextSummaryAvailableDate.time > TimeUtils.nowMillis()) {
            mutableState.update { s ->
                (s as? HealthCheckViewState.Summaries)?.copy(
                    showNextHealthCheckAvailable = SingleUseValue(availability.nextSummaryAvailableDate)
                ) ?: s
            }
            return
        }

        // Marks the run as started before any I/O. Every exit path below sets isHealthCheckRunning
        // back to false, except Hidden, which replaces the whole state with Exit.
        mutableState.update { s ->
            (s as? HealthCheckViewState.Summaries)?.copy(
                nextHealthCheckAvailableDate = Date(availability.nextSummaryAvailableDate.time),
                isHealthCheckRunning = true
            ) ?: s
        }

        viewModelScope.launch(Dispatchers.IO) {
            AppLog.logDebug("Fetching log ")
            try {
                val aiHealthCheck = featureManager.checkAvailability(AiFeature.HealthCheck)

                // Handle availability states
                when (aiHealthCheck) {
                    // A feature that became hidden since loading closes the screen instead of
                    // showing an error.
                    FeatureAvailability.Hidden -> {
                        mutableState.update { HealthCheckViewState.Exit }
                        return@launch
                    }
                    // Limited states stop the run with a one-shot notice. An analytics event is
                    // logged only when eventForStatus maps the status to one.
                    FeatureAvailability.TemporarilyUnavailable,
                    is FeatureAvailability.TimeLimited,
                    is FeatureAvailability.UpdateRequired -> {
                        mutableState.update { state ->
                            (state as? HealthCheckViewState.Summaries)?.copy(
                                isHealthCheckRunning   = false,
                                showFeatureLimited   = SingleUseValue(Unit),
                            ) ?: state
                        }
                        AiFeatureEvents.eventForStatus(AiFeature.HealthCheck, aiHealthCheck)
                            ?.let { analytics.logEvents(it) }
                        return@launch
                    }
                    else -> Unit
                }

                // Logs are fetched from now minus the look-back window. With 72 hours this reaches
                // back 259,200,000 ms.
                val cooldownTimestamp = TimeUtils.nowMillis() - (cooldownMillis)
                val logs = logRepository.getLogsSince(deviceId, cooldownTimestamp)

                // Monitoring is checked after the logs are read. If it is off, the run ends with a
                // connection error and no request is sent.
                if (!connectionUtility.isMonitoring()) {
                    mutableState.update { state ->
                        (state as? HealthCheckViewState.Summaries)?.copy(
                            isHealthCheckRunning = false,
                            showConnectionError = SingleUseValue(Unit),
                        ) ?: state
                    }
                    return@launch
                }

                // Stop if there are no logs or the covered time span is too short
                if (logs.isEmpty() || logs.spanOfList() < staleAfterMillis) {
                    // The insufficient-data notice carries the configured minimum hours so the
                    // screen can say how much history is needed.
                    mutableState.update { state ->
                        (state as? HealthCheckViewState.Summaries)?.copy(
                            showInsufficientData = SingleUseValue(HealthCheckViewState.Duration(remoteConfig.aiSummaryBatteryLogMinimumHours)),
                            isHealthCheckRunning = false
                        ) ?: state
                    }
                    analytics.logEvents(AIHealthCheckEvents.aiHealthCheckNotEnoughData())
                    return@launch
                }

                // All fetched logs go into a single BatteryLog. The device info is the first
                // emission of the source, read by blocking this IO coroutine, and the report's
                // string form is the payload.
                val jsonOutput = jsonConverter.buildMultiDayReport(
                    listOf(BatteryLog(null, logs)),
                    deviceInfoRepository.getDeviceInfo(deviceId).blockingFirst()
                ).toString()

                // The span is converted from milliseconds to whole hours and rounded down. For
                // example, 90,000,000 ms becomes 25 hours.
                val prompt = promptGenerator.formatMessage(
                    start      = TimeUnit.MILLISECONDS.toHours(logs.spanOfList()),
                    deviceType = deviceConnectionRegistry.getDeviceType(deviceId).toString(),
                    total      = remoteConfig.aiSummaryCharacterLimit
                )

                // Request the AI summary; a returned user-role message means the request failed
                val chat = fleetChats.getSummary(deviceId, jsonOutput, instructionsId, prompt)

                if (chat.role == "user") {
                    AppLog.logDebug("User's message returned")
                    mutableState.update { state ->
                        (state as? HealthCheckViewState.Summaries)?.copy(
                            isHealthCheckRunning = false,
                            showApiError         = SingleUseValue(Unit)
                        ) ?: state
                    }
                    analytics.logEvents(AIHealthCheckEvents.aiHealthCheckApiError())
                } else {
                    // The cache entry holds the prompt as well as the reply, stamped with the
                    // current time.
                    summaryCache.saveSummary(deviceId, summary = SummaryData(TimeUtils.nowMillis(), prompt, chat.message))

                    // The id is the MD5 of the reply text, so two identical replies get the same
                    // id. The summary starts at version 1 with empty notes.
                    val summary = EnergySummary(summaryId = Hasher.md5(chat.message), deviceId = deviceId, summaryVersion = 1, dateCreated = Clock.currentDate(), dateUpdated = Clock.currentDate(), timeCreatedMillis = TimeUtils.nowMillis(), summary = chat.message, notes = "")
                    summaryRepository.updateSummary(summary)
                    // The upload runs in its own coroutine so the state update below does not wait
                    // on the network.
                    if (cloud.isReady()) {
                        viewModelScope.launch(Dispatchers.IO) {
                            // attempt to upload to cloud
                            SafeRunner.runSafely { cloud.uploadSummary(summary).blockingAwait() }
                        }
                    }

                    // The availability is recalculated from the new creation time, so another
                    // generation is blocked until timeOffset has passed.
                    val availability = computeAvailability(summary.timeCreatedMillis)
                    // If the state is no longer Summaries, for example after the screen exited,
                    // the summary stays saved but the state is not touched.
                    mutableState.update { state ->
                        (state as? HealthCheckViewState.Summaries)?.let { current ->
                            val updated = current.summaries.map { it.copy(isNew = false) }.toMutableList()

                            // Every older entry loses its new flag and the new one is put at index
                            // 0, so only the latest generation is marked as new.
                            updated.add(
                                0,
                                summary.toUiModel(isNew = true)
                            )
                            current.copy(
                                summaries                    = updated.toImmutableList(),
                                userMayCreateNewSummary      = availability.userMayCreateNewSummary,
                                nextHealthCheckAvailableDate = availability.nextSummaryAvailableDate,
                                isHealthCheckRunning         = false
                            )
                        } ?: state
                    }
                    aiFeatureManager.recordUsage(AiFeature.HealthCheck)
                    analytics.logEvents(AIHealthCheckEvents.aiHealthCheckSummaryGenerated())
                }

            } catch (e: Exception) {
                // Any exception thrown from the availability check onward, including blocking
                // network calls, ends the run as a connection error.
                mutableState.update { state ->
                    (state as? HealthCheckViewState.Summaries)?.copy(
                        isHealthCheckRunning  = false,
                        showConnectionError = SingleUseValue(Unit)
                    ) ?: state
                }
                AppLog.logAi(e.message.toString(), e)
                analytics.logEventWithException(AIHealthCheckEvents.aiHealthCheckConnectionError(), e)
            }
        }
    }

    /**
     * Only the stored preference changes. The intro dialog value already in the state stays until
     * the next init reads the flag.
     */
    fun acknowledgeWarning() {
        appConfig.isAiAdvisorNoticeAccepted = true
    }

    fun onConfirmDeleteEntry(summaryId: String) {
        AppLog.logDebug("Deleting summary *summaryId")
        // The local delete comes first. The cloud delete runs only when sync is ready, and it
        // finishes before the list is updated.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                summaryRepository.deleteSummary(summaryId)
                if (cloud.isReady()) {
                    SafeRunner.runSafely { cloud.deleteSummary(summaryId).blockingAwait() }
                }
                // Entries are removed by summaryId, the same id passed to the repository. If the
                // local delete throws, the list stays as it was.
                mutableState.update { state ->
                    (state as? HealthCheckViewState.Summaries)?.let { current ->
                        current.copy(
                            summaries = current.summaries.filter { it.summaryId != summaryId },
                            isHealthCheckRunning = false
                        )
                    } ?: state
                }
                analytics.logEvents(AIHealthCheckEvents.aiHealthCheckDeleted())
            } catch (e: Exception) {
                analytics.logException(e)
            }
        }
    }

    /**
     * Keeps the edit in memory only, replacing any earlier pending edit for the same id. Nothing
     * is written until saveEdits or submitEdits runs.
     */
    fun editNote(deviceId: String, notes: String) {
        AppLog.logDebug("Note edited: *${deviceId.lastFourChars()}")
        notesByDevice[deviceId] = notes
    }

    // Saves the edited note of a single summary and hands it to the cloud when signed in
    fun saveEdits(deviceId: String, notes: String) {
        AppLog.logDebug("Saving edits for note *${deviceId.lastFourChars()}")

        // Runs in a new scope that is not tied to viewModelScope, so clearing the view model does
        // not cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // If no summary has this id, nothing is saved and any pending edit for it stays in
                // the map.
                val summary = summaryRepository.getSummaryById(deviceId) ?: return@launch
                val updated = summary.copy(dateUpdated = Clock.currentDate(), notes = notes)
                summaryRepository.updateSummary(updated)
                if (cloud.isReady()) {
                    // The upload is awaited inside the try block. If it fails, the local row is
                    // already updated but the pending edit is not removed.
                    cloud.uploadSummary(updated).blockingAwait()
                }
                // The entry is removed only if it still holds this text, so a newer editNote made
                // during the save survives.
                notesByDevice.remove(deviceId, notes)
                AppLog.logDebug("Saved note *${deviceId.lastFourChars()}")

            } catch (e: Exception) {
                AppLog.logAi("Unable to save note *${deviceId.lastFourChars()}: ${e.message}", e)
                analytics.logException(e)
            }
        }
    }

    /**
     * Writes every pending note in one batch and then leaves the screen, showing ExitSync while
     * the work runs.
     */
    fun submitEdits() {
        // With no pending edits the screen exits at once, without touching the repository.
        if (notesByDevice.isEmpty()) {
            AppLog.logDebug("No nodes were made")
            mutableState.update { HealthCheckViewState.Exit }
        } else {
            AppLog.logDebug("Saving/syncing ${notesByDevice.keys.size} notes")
            mutableState.update { HealthCheckViewState.ExitSync }
            // The list is filled inside the coroutine before the batch update reads it.
            val summaries = mutableListOf<EnergySummary>()
            viewModelScope.launch(Dispatchers.IO) {
                // An id is skipped if its note has disappeared or it has no stored summary. Each
                // kept summary gets the current date as its update time.
                notesByDevice.keys.forEach { deviceId ->
                    val note = notesByDevice[deviceId] ?: return@forEach
                    val summary = summaryRepository.getSummaryById(deviceId) ?: return@forEach

                    summaries.add(summary.copy(dateUpdated = Clock.currentDate(), notes = note))
                }
                // Every collected summary is written in one repository call, even when the list is
                // empty.
                summaryRepository.updateSummaries(summaries)

                // An upload failure is only logged, so the screen exits whether or not the cloud
                // accepted the notes.
                if (cloud.isReady()) {
                    try {
                        cloud.uploadSummaries(summaries).blockingAwait()
                    } catch (e: Exception) {
                        analytics.logException(e)
                    }
                }
                // The exit state is set after the local write and any upload attempt have
                // finished.
                mutableState.update { HealthCheckViewState.Exit }
            }
        }
    }

    /**
     * The copied notice is set before the text is copied, and only while the state is Summaries.
     */
    fun publishSummary(formattedDate: String, summary: String, notes: String) {
        mutableState.update { state ->
            (state as? HealthCheckViewState.Summaries)?.copy(
                showCopiedToClipboard = SingleUseValue(Unit)
            ) ?: state
        }

        // Parts are separated by a blank line, and the notes part is left out when the notes are
        // empty. For example, D, S and N give D, a blank line, S, a blank line and then N.
        val payload = if (notes.isNotEmpty())
            "$formattedDate\n\n$summary\n\n$notes"
        else
            "$formattedDate\n\n$summary"

        // The content type tells the clipboard helper that this text is a health check summary.
        copycat.copyText(
            contentType = ClipboardCopier.ContentType.HealthCheckSummary,
            text        = payload
        )

        analytics.logEvents(AIHealthCheckEvents.aiHealthCheckCopiedToClipboard())
    }

    /**
     * The summary's id becomes the UI id that deletion and note edits match against.
     */
    private fun EnergySummary.toUiModel(isNew: Boolean) =
        AIHealthCheckUiModel(
            summaryId        = summaryId,
            date             = dateCreated,
            summary          = summary,
            notes            = notes,
            isNew            = isNew,
        )
}
