/*
 * Plays a short alert sound for an AlertChime, but only when the device's monitor config has
 * notification sounds on and the ringer is in normal mode. The config is looked up again on each
 * call by the local device id, so a change takes effect on the next chime. One MediaPlayer is kept
 * in currentPlayer. Each new chime first stops and releases the previous one, so at most one chime
 * plays at a time.
 */
package alert.chime

import analytics.AnalyticsTracker
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import app.battery5.BatteryInfoProvider
import app.monitor3.MonitorConfigStore
import com.belverel.galsalia.config.MonitorConfig

class ChimePlayer(
    private val context: Context,
    private val analytics: AnalyticsTracker,
    private val monitorConfigRepository: MonitorConfigStore,
    private val localDeviceInfo: BatteryInfoProvider,
) {
 
    /**
     * Player of the last chime started. It is replaced on every call that passes both checks, and
     * becomes null when MediaPlayer.create returns null.
     */
    private var currentPlayer: MediaPlayer? = null
 
     private fun getAudioManager(): AudioManager {
         val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
         return audioManager
     }
 
     private fun getMonitorConfig(): MonitorConfig {
         val deviceId = localDeviceInfo.deviceId
         val config = monitorConfigRepository.getConfig(deviceId)
         return config
     }
 
     private fun isChimeEnabled(): Boolean {
         val monitorConfig = getMonitorConfig()
         val notificationSounds = monitorConfig.notificationSounds
         return notificationSounds
     }
 
     fun playErrorChime() {
         val errorChime = AlertChime.Error
         playChime(errorChime)
     }
 
     fun playChime(chime: AlertChime) {
         val chimeEnabled = isChimeEnabled()
         if (!chimeEnabled) {
             return
         }

         // Any ringer mode other than normal, so vibrate as well as silent, suppresses the chime.
         val audioManager = getAudioManager()
         val ringerMode = audioManager.ringerMode
         val silentMode = AudioManager.RINGER_MODE_NORMAL
         val isSilent = ringerMode != silentMode
         if (isSilent) {
             return
         }

         val previousPlayer = currentPlayer

         if (previousPlayer != null) {
             // Errors from stopping or releasing the old player are only logged, so they never
             // block the new chime.
             try {
                 val isPlaying = previousPlayer.isPlaying
                 if (isPlaying) {
                     previousPlayer.stop()
                 }
                 previousPlayer.release()
             } catch (e: Exception) {
                 analytics.logException(e)
             }
         }

        val playerRes = chime.resourceId
        try {
            val newPlayer = MediaPlayer.create(context, playerRes)
            currentPlayer = newPlayer
            // Frees the player's resources as soon as it finishes playing, without waiting for the
            // next chime to replace it.
            newPlayer?.setOnCompletionListener { player ->
                try {
                    player.release()
                } catch (e: Exception) {
                    analytics.logException(e)
                }
             }
             currentPlayer?.start()
         } catch (e: Exception) {
             analytics.logException(e)
         }
    }
}
