/*
 * Shared fixture that tests use to put devices in place and then to read and drive the device list
 * screen. Tests first call phoneCharging, shareTablet and pairWatch to feed in data, then use
 * rows, open and tap on a list activity, calling waitFor between steps because results arrive on
 * other threads. It looks up AppPreferences and CloudSyncManager in the global Koin container, so
 * the application's Koin must be running before phoneId or shareTablet is used. The time value now
 * is fixed once, so every reading's timestamp is relative to the same moment.
 */
package app.devicelist

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cloudsync.CloudSyncManager
import app.config.AppPreferences
import app.device.RemoteDevice
import app.sync2.TestAndroidKeyStore
import battery.BatteryState
import battery.codec.StateEncoder
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.HandheldWearableListenerService
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import device.DeviceType
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPOutputStream

/**
 * What a new user has: this phone's battery (77 %, charging), a watch that the Wearable stand-in
 * pairs and whose messages reach HandheldWearableListenerService, and a tablet that the app's own
 * sync shares through the cloud after a sign-in through the stand-in.
 */
object NewUserDevices {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read once when the object is first used; the watch state is dated 30 s and the tablet state
     * 60 s before it.
     */
    val now = System.currentTimeMillis()

    /**
     * Looked up on every read, so it follows whichever Koin container is currently running.
     */
    val phoneId: String get() = GlobalContext.get().get<AppPreferences>().localNodeId

    /** The app works on io threads and answers on the main looper, which this idles meanwhile. */
    fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is 15 s. done is checked first, so a condition that already holds returns
        // without idling; on timeout check throws IllegalStateException naming what was awaited.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Idling each round lets main-thread callbacks run, and the 20 ms sleep gives io
            // threads time between checks.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    fun phoneCharging() {
        TestAndroidKeyStore.install()
        // Level 77 of scale 100 gives 77 %, and EXTRA_TEMPERATURE is in tenths of a degree, so 312
        // is 31.2 °C. The broadcast is sticky, so receivers registered later still get it.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312))
    }

    /**
     * A hand-built MessageEvent with request id 0, which lets tests hand messages straight to the
     * listener service.
     */
    fun message(nodeId: String, path: String, data: ByteArray) = object : MessageEvent {
        override fun getRequestId() = 0
        override fun getPath() = path
        override fun getData() = data
        override fun getSourceNodeId() = nodeId
    }

    /** The watch sends its /ion-device message and, given a level, its /ion-state. */
    fun pairWatch(id: String, name: String, level: Int?): HandheldWearableListenerService {
        // The node is registered before any message so the app can see the watch as connected.
        Wearable.addNode(id, name)
        // create() runs the service's onCreate before it receives messages.
        val service = Robolectric.buildService(HandheldWearableListenerService::class.java).create().get()
        val info = """{"deviceName":"$name","boardModel":"r11","serialNumber":"S1","productName":"eos","manufacturer":"Google"}"""
        // Same gzip framing as the device-info decoder expects; closing the stream through use
        // writes the trailer.
        val gzipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(info.toByteArray()) } }.toByteArray()
        service.onMessageReceived(message(id, "/ion-device", gzipped))
        if (level != null) {
            // A state with id s-<id>, dated 30 s before now, at the given level.
            val state = BatteryState("s-$id", id, now - 30_000, level, 29.5f, 3850, 2, false, false, null)
            service.onMessageReceived(message(id, "/ion-state", StateEncoder.apply(state)))
        }
        // Returned so that tests can deliver later messages from the watch, such as config
        // replies.
        return service
    }

    /** Shares a tablet's info and, given a level, its state. */
    fun shareTablet(id: String = "tablet1", name: String = "Tab", level: Int? = 55) {
        // The sign-in is started before the uploads; its result is not awaited here.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("user1", null))
        val cloud = GlobalContext.get().get<CloudSyncManager>()
        val tablet = RemoteDevice(id, null, 5000, name, DeviceType.Tablet, "Sam", "T5", "Li-ion", 5000, Date(now), Date(now))
        // Counts finished writes, and the wait ends at two: the info and the state. With no level
        // the state upload is skipped and counted at once, so the same target still applies.
        val written = AtomicInteger()
        cloud.uploadDeviceInfo(tablet, true).subscribe { written.incrementAndGet() }
        if (level == null) written.incrementAndGet()
        else cloud.uploadBatteryState(BatteryState("s-$id", id, now - 60_000, level, 30f, 3800, 2, false, false, null), id)
            .subscribe { written.incrementAndGet() }
        waitFor("the tablet in the cloud") { written.get() == 2 }
    }

    /**
     * Collects visible TextView texts depth first. The visibility check comes first, so an
     * INVISIBLE or GONE group hides its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of each device row of the list, keyed by the name the row shows. */
    fun rows(list: Activity): Map<String, List<String>> {
        // Only rows currently laid out are children of the RecyclerView. Children without
        // pulse_date_text are dropped, and if two rows share a name, associate keeps the last one.
        val recycler = list.findViewById<RecyclerView>(R.id.list)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.pulse_date_text) != null }
            .associate { it.findViewById<TextView>(R.id.pulse_date_text).text.toString() to texts(it) }
    }

    /** Taps the row named [name] and starts the screen it asks for. */
    fun open(list: Activity, name: String): Activity {
        tap(list, name)
        // nextStartedActivity takes the intent off the shadow's queue, so each tap's screen can be
        // opened only once; if nothing was started, checkNotNull throws.
        val intent = checkNotNull(shadowOf(list).nextStartedActivity) { "$name opened nothing" }
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        // The screen is built from the class named in the intent and set up with that same intent,
        // then the main looper is idled so its first callbacks run.
        return Robolectric.buildActivity(screen, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    fun tap(list: Activity, name: String, long: Boolean = false) {
        val recycler = list.findViewById<RecyclerView>(R.id.list)
        // first throws NoSuchElementException when no laid-out row shows that name.
        val row = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.pulse_date_text)?.text?.toString() == name }
        if (long) row.performLongClick() else row.performClick()
        ShadowLooper.idleMainLooper()
    }
}
