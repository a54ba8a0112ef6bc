package app.batterylog

import android.app.Application
import app.ads.FileExportRewardStore
import app.battery.repository.BatteryStateRepository
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery.resetMainDatabase
import app.battery5.DeviceNameRegistry
import app.config2.GeneralConfigRepository
import app.export.ExportUseCases
import app.monitor.inert
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.ThemeTrialManager
import battery.BatteryState
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.MainDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BatteryLogPresenterTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        RxAndroidPlugins.reset()
        resetMainDatabase()
    }

    @Test
    fun theDeviceLogDaysBecomeDateOptionsAndTheNewestDayIsShown() {
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val db = MainDatabase.getDatabase(context)
        val repository = BatteryStateRepository(db.batteryLogDao)
        val now = System.currentTimeMillis()
        fun state(id: String, ageMinutes: Long, level: Int) =
            BatteryState(id, "watch1", now - ageMinutes * 60_000, level, 30f, 3900, 2, false, false, null)
        repository.insertStates(listOf(state("a", 3000, 90), state("b", 2, 80), state("c", 1, 70)))
            .subscribeOn(Schedulers.io()).blockingAwait()
        val prefs = EnumPrefs(context, "ion")
        val broadcasts = IonBroadcastMap(context.packageName)
        val general = GeneralConfigRepository(prefs)
        val themes = ThemeProvider(context, general, ThemeTrialManager(context, prefs, RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld), broadcasts))
        val names = DeviceNameRegistry(context, ConnectedDeviceRepository(db.connectedDeviceDao), CloudDeviceRepository(db.cloudDeviceDao), broadcasts)
        names.onPurchaseRestored("watch1", "Wrist")
        val dataSource = BatteryLogDataSource()
        // The export use cases are not reached on this path.
        val exports = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }
            .let { (it.get(null) as sun.misc.Unsafe).allocateInstance(ExportUseCases::class.java) as ExportUseCases }
        val presenter = BatteryLogPresenter(repository, dataSource, general, themes, names, inert(), FileExportRewardStore(prefs), exports)
        val shown = java.util.concurrent.CopyOnWriteArrayList<String>()
        presenter.attach(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BatteryLogView::class.java)) { _, method, args ->
            shown += method.name + (args?.filter { it is String || it is List<*> }?.joinToString(prefix = " ") ?: ""); null
        } as BatteryLogView)

        presenter.setDevice("watch1")
        repeat(100) { if (shown.none { it.startsWith("selectDateInPicker") }) Thread.sleep(50) }

        assertEquals("setDeviceTitle Wrist", shown.first())
        assertEquals(2, shown.single { it.startsWith("setDateOptions") }.split(", ").size)
        assertEquals(listOf("b", "c"), (dataSource.currentEvent() as LoadedViewState).batteryLog.states.map { it.id })
    }
}
