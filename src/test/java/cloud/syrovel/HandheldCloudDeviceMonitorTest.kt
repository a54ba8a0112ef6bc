/*
 * Drives the handheld's cloud sync end to end on the real Application: the test signs in, starts
 * the combined monitor service, then acts as a second phone of the same account through a
 * RequestSync built around another device id. The Firestore documents under the account document
 * are the state both sides share; stored() returns null while a document is absent, and each await
 * block returns null until its condition holds. Order matters: this phone's device and first state
 * must be uploaded before the other phone posts requests, and each later wait depends on documents
 * the earlier steps wrote.
 */
package cloud.syrovel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cloudrequest.CloudRequestFactory
import app.config.AppPreferences
import app.device.RemoteDevice
import app.devices2.LocalDeviceIdResolver
import app.extensions.toJsonString
import app.sync2.BatteryStateSync
import app.sync2.DeviceInfoSync
import app.sync2.RequestSync
import app.sync2.TestAndroidKeyStore
import app.sync2.await
import battery.BatteryState
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import com.belverel.sw.ion.ui_v2.device_list.main.DeviceListActivity
import com.google.android.gms.wearable.Wearable
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import device.DeviceType
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.zip.GZIPOutputStream
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import request.LogRequest

/** On the real Application, signed in, with the phone's monitor service running and another phone in the account. */
@RunWith(RobolectricTestRunner::class)
class HandheldCloudDeviceMonitorTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Root of the signed-in account's data: every collection the test reads (devices, state, log,
     * monitor_config, request) hangs under this document, keyed by the package name and user1.
     */
    private val account = FirebaseFirestore.getInstance().collection("appdata").document(context.packageName)
        .collection("account").document("user1")

    @After
    fun stopApplicationKoin() = stopKoin()

    /**
     * Gives the snapshot only when the document exists, so the result can serve directly as an
     * await condition.
     */
    private fun stored(collection: String, id: String) = account.collection(collection).document(id).get().result.takeIf { it.exists() }

    /**
     * Collects the text of every visible TextView under a view, depth first; an invisible group
     * hides everything under it, because recursion stops at the first view that is not visible.
     */
    private fun shown(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Binds each adapter position into a freshly created view holder and returns the visible texts
     * of each row, so every row can be read without scrolling the RecyclerView.
     */
    private fun rows(screen: Activity): List<List<String>> {
        val list = screen.findViewById<RecyclerView>(com.belverel.sw.ion.R.id.list)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }.itemView.let(::shown) }
    }

    @Test
    fun thePhoneUploadsItsInfoStateLogAndConfigAnswersRequestsAndListsAnotherPhone() {
        java.security.Security.addProvider(TestAndroidKeyStore())
        val network = context.getSystemService(ConnectivityManager::class.java)
        // Marks the active network as reaching the internet, so the sync sees the phone as online.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // A sticky battery broadcast at level 64 gives the service a reading for its first state.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64))
        // No wait between uploads of one record, so an answer within the test's seconds is uploaded.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("cloud_upload_rate_limit_seconds" to 0))
        val koin = GlobalContext.get()
        // Signs in with a Google credential built from user1, matching the account document the
        // test reads.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("user1", null))
        // This phone's node id is the document id of its device, state, log and config records.
        val phone = koin.get<AppPreferences>().localNodeId

        // Starting the service begins the uploads awaited next: its device document and a first
        // state.
        Robolectric.buildService(EM5CombinedMonitorService::class.java).create().startCommand(0, 1)
        await { stored("devices", phone) }
        // The first state's upload time is kept so that a later, newer state can be told apart
        // from it.
        val firstState = await { stored("state", phone) }.getDate("date_updated")!!
        // The device list is opened now, so it is already showing when the other phone's data
        // arrives and rows() can read it later.
        val list = Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()

        // Another phone of the account uploads its device and state and asks this phone for its log, config and state.
        val other = "HD_OTHER0000000000000000000000000000000001"
        koin.get<DeviceInfoSync>().uploadDevice(RemoteDevice(other, null, 5000, "Other phone", DeviceType.Phone,
            "Acme", "P1", "Li-ion", 4000, Date(), Date())).subscribe()
        koin.get<BatteryStateSync>().saveBatteryState(BatteryState("s1", other, System.currentTimeMillis(), 42, 30f, 3900, 2,
            false, false, "app"), other).subscribe()
        // Reports the other phone's id, so the CloudRequestFactory and RequestSync built with it
        // act as that phone while sharing this app's other Koin instances.
        val otherId = object : LocalDeviceIdResolver { override fun resolve() = other }
        val requests = CloudRequestFactory(koin.get(), otherId, koin.get())
        val asOther = RequestSync(context, koin.get(), koin.get(), koin.get(), otherId, koin.get(), requests)
        // Posts three requests to this phone, for its log from LogRequest(0), its monitor config
        // and its states; asked holds the ids postRequest returns, which are read below as request
        // document ids.
        val asked = listOf(requests.buildLogRequest(phone, LogRequest(0).toJsonString()), requests.buildGetConfigRequest(phone),
            requests.buildStatesRequestTo(phone)).map { asOther.postRequest(it) }

        // Each answer shows up as an upload: a log document, a monitor_config document, then a
        // state newer than the first one.
        await { stored("log", phone) }
        await { stored("monitor_config", phone) }
        await { stored("state", phone)!!.getDate("date_updated")!!.takeIf { it.after(firstState) } }
        // Answered requests are removed; the wait ends once none of the three request documents
        // exists.
        await { asked.none { stored("request", it) != null }.takeIf { it } }
        // The list must show the other phone with the 42% from its saved state.
        await { rows(list).find { "Other phone" in it }?.takeIf { "42%" in it } }

        // The other phone asks for this phone's watch; the phone forwards it and the watch's reply fulfils it.
        Wearable.addNode("watch1", "Watch")
        val sent = Wearable.sentMessages.size
        // The device id phone:watch1 names this phone's watch, so the request reaches the watch
        // through this phone.
        val askedWatch = asOther.postRequest(requests.buildDeviceInfoRequestFor("$phone:watch1"))
        // Waits until the phone has sent a message on /ion-cloud-device recorded with watch1 as
        // its node.
        await { Wearable.sentMessages.drop(sent).find { it.sourceNodeId == "watch1" && it.path == "/ion-cloud-device" } }
        val watchInfo = """{"deviceName":"Pixel Watch","boardModel":"r11","serialNumber":"S1","productName":"eos","manufacturer":"Google"}"""
        // The watch's reply is its device info as JSON, gzip-compressed, on the same path; once
        // the phone fulfils the request with it, the request document is gone.
        Wearable.deliverMessage("watch1", "/ion-cloud-device",
            ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(watchInfo.toByteArray()) } }.toByteArray())
        await { (stored("request", askedWatch) == null).takeIf { it } }

        // This phone's own request, once the other phone marks it fulfilled, is deleted by this phone.
        val mine = koin.get<RequestSync>().requestDeviceRequestId(other)
        await { stored("request", mine) }
        // Acting as the other phone, the test marks the request fulfilled, which is what makes
        // this phone delete it.
        account.collection("request").document(mine).update("fulfilled", true)
        await { (stored("request", mine) == null).takeIf { it } }
    }
}
