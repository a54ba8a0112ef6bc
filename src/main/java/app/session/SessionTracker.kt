package app.session

import analytics.AnalyticsTracker
import android.content.Context
import app.config.AppPreferences

/**
 * The app session's tracker, shared app-wide.
 */
class SessionTracker(
    private val context: Context,
    private val analytics: AnalyticsTracker,
    private val appPreferences: AppPreferences
)
