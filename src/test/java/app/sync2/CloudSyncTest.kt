/*
 * Runs the cloud sync classes against a signed-in FirebaseCloudStore. Battery states round-trip
 * through encrypt, upload, download and decrypt, and a listener picks up another writer's state.
 * Monitor configs go up and come back, and a summary document with a nulled field fails to read.
 * Encryption uses KeystoreCipher over the in-memory TestAndroidKeyStore, which is installed before
 * the cipher is built. Results arrive as callbacks on the main looper, so each step idles it
 * before asserting.
 */
package app.sync2

import android.app.Application
import android.os.Looper
import app.billing.BillingService
import app.cloud.sync.FirebaseCloudStore
import app.cloudrequest.CloudRequestFactory
import app.config.transfer.MonitorConfigDecoder
import app.config.transfer.MonitorConfigEncoder
import app.crypto.KeystoreCipher
import app.devices2.LocalDeviceIdResolver
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import app.sync.mapping.BatteryStateEncoder
import app.sync.mapping.EncryptedBatteryStateMapper
import app.sync.model.SecureSummaryRecord
import auth2.GoogleSignInService
import battery.BatteryState
import cloud.CloudIntentKeys
import com.belverel.galsalia.cloud.requests.CloudDeviceActions
import com.belverel.galsalia.config.MonitorConfigJsonConverter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter
import java.lang.reflect.Proxy
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudSyncTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val appId = context.packageName
    /**
     * Every sync and request here resolves the local device as reader.
     */
    private val resolver = object : LocalDeviceIdResolver { override fun resolve() = "reader" }
    /**
     * install must run before KeystoreCipher is made so the AndroidKeyStore provider exists.
     * rotateKey then creates the RSA pair behind the cipher given to the encoders and mappers.
     */
    private val cipher = TestAndroidKeyStore.install().let { KeystoreCipher(context).also { it.rotateKey() } }
    private val remoteConfig = RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld)

    /**
     * An interface proxy whose every call returns null.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private fun signedInStore(): FirebaseCloudStore {
        // The returned task is not waited on; each test idles the main looper before asserting on
        // results.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("user1", null))
        return FirebaseCloudStore(appId, GoogleSignInService(context), resolver, unused<BillingService>())
    }

    /**
     * Runs what is queued on the main looper, where Firebase task callbacks are posted by default.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val state = BatteryState("s1", "phone1", 1_700_000_000_000, 57, 31.5f, 3900, 2, true, false, "app1")

    private fun stateSync() = BatteryStateSync(context, signedInStore(), BatteryStateEncoder(BatteryDataJsonConverter, cipher, remoteConfig),
        EncryptedBatteryStateMapper(BatteryDataJsonConverter, cipher), resolver, CloudIntentKeys(appId))

    @Test
    fun phoneStateUploadedBySyncIsDownloadedBack() {
        val sync = stateSync()

        // test() subscribes at once; idle then lets the upload's callbacks run, so assertComplete
        // sees the terminal event.
        val upload = sync.saveBatteryState(state, "phone1").test()
        idle()
        upload.assertComplete()
        val download = sync.syncAllStates().test()
        idle()
        // await blocks until the download terminates, covering work that finishes after the looper
        // is idled.
        download.await().assertComplete()

        // Equality means the state came back through the encoder, cipher and mapper unchanged.
        assertEquals(state, sync.stateCache["phone1"])
    }

    @Test
    fun stateWrittenToTheCloudReachesTheListeningSync() {
        // The listener starts first, and the looper is idled so it is registered before the other
        // sync writes.
        val listening = stateSync().apply { startBatteryListener() }
        idle()

        // A second sync instance writes under tablet1. The cache is keyed by this id, not by the
        // state's own phone1.
        stateSync().saveBatteryState(state, "tablet1").test()
        // Polls at most 200 times, idling and sleeping 10 ms each round, so roughly 2 s plus idle
        // time before the assert.
        repeat(200) { if (listening.stateCache["tablet1"] == null) { idle(); Thread.sleep(10) } }

        assertEquals(state, listening.stateCache["tablet1"])
    }

    @Test
    fun monitorConfigSyncedUpIsDownloaded() {
        val sync = MonitorConfigSync(context, signedInStore(), remoteConfig, MonitorConfigEncoder(MonitorConfigJsonConverter, cipher),
            MonitorConfigDecoder(MonitorConfigJsonConverter, cipher), MonitorConfigStore(EnumPrefs(context, "ion")), unused(),
            CloudIntentKeys(appId), CloudRequestFactory(remoteConfig, resolver, CloudDeviceActions(appId)))
        // Starts from the store's config for watch1, so only the two changed fields differ from
        // the defaults.
        val config = MonitorConfigStore(EnumPrefs(context, "ion")).getConfig("watch1").apply { nickname = "Kitchen"; notifyLowBattery = 15 }

        sync.writeMonitorConfig("watch1", config).test().also { idle() }.assertComplete()
        val read = sync.getMonitorConfig("watch1").test().also { idle() }.await()

        read.assertValue { it.nickname == "Kitchen" && it.notifyLowBattery == 15 }
    }

    @Test
    fun summaryDocumentMissingAFieldIsAReadError() {
        val store = signedInStore()
        store.saveSummary(SecureSummaryRecord("sum1", "phone1", 1, 1, Date(), Date(), byteArrayOf(1), false)).test().also { idle() }.assertComplete()
        // Clears date_created directly in the collection, bypassing saveSummary, so fetchSummary
        // must map a document without that field.
        store.summariesCollection().document("sum1").update("date_created", null)

        // The missing field is expected to arrive as a NullPointerException error on the returned
        // stream.
        store.fetchSummary("sum1").test().also { idle() }.await().assertError(NullPointerException::class.java)
    }
}
