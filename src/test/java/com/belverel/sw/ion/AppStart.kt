/*
 * Boots the app on Robolectric the way a launcher would and reports where it ends up. start()
 * builds an intent from system properties and runs the named component according to its kind. Any
 * chain of activities is then walked with follow(), and the final window is rendered by save().
 * The results are printed lines and a PNG under target.
 */
package com.belverel.sw.ion

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.Bitmap
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app as Android does: the manifest's Application, then the launcher activity (or the
 * activity, service or receiver named by -Dstart.component, with -Dstart.extras=key=value,...),
 * following the activities that each one starts. Saves the window that shows to
 * target/start-<activity>.png and prints which activity shows. Run it as README says.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // The host stands in for the phone's AndroidKeyStore, which Robolectric lacks.
        java.security.Security.addProvider(app.sync2.TestAndroidKeyStore())
        val app = RuntimeEnvironment.getApplication()
        // An empty start.component means the manifest's launcher intent is used.
        val component = System.getProperty("start.component").orEmpty()
        val intent = if (component.isEmpty()) {
            app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("the manifest names no launcher")
        } else {
            Intent().setClassName(app, component)
        }
        // Extras are comma-separated key=value pairs: pieces without '=' are dropped, and each
        // value splits at its first '=' only. The value becomes a Boolean for true or false, a
        // Long when it parses, and a String otherwise; flag=true,count=12,url=a=b gives true, 12L
        // and the string a=b.
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                value.toLongOrNull() != null -> intent.putExtra(key, value.toLong())
                else -> intent.putExtra(key, value)
            }
        }
        // Both branches above set the intent's component; its class is loaded to decide which kind
        // of component to run.
        val cls = Class.forName(intent.component!!.className)
        println("Application: ${app.javaClass.name}")
        // Stays null when a service or receiver ran; an activity it starts is picked up after the
        // looper idles.
        var shown: Activity? = null
        when {
            Activity::class.java.isAssignableFrom(cls) -> shown = follow(cls, intent)
            Service::class.java.isAssignableFrom(cls) -> {
                @Suppress("UNCHECKED_CAST")
                val service = Robolectric.buildService(cls as Class<Service>, intent).create().startCommand(0, 1).get()
                println("Service started: ${service.javaClass.name}")
            }
            BroadcastReceiver::class.java.isAssignableFrom(cls) -> {
                (cls.getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, intent)
                println("Receiver ran: ${cls.name}")
            }
            else -> error("$cls is no activity, service or receiver")
        }
        // Idling runs posted work, so an activity started by the service or receiver is recorded
        // before it is read.
        ShadowLooper.idleMainLooper()
        val next = shadowOf(app as android.content.ContextWrapper).nextStartedActivity
        // The application's next started activity is followed only when no activity was shown yet.
        if (shown == null && next != null) shown = follow(Class.forName(next.component!!.className), next)
        if (shown != null) {
            println("Showing: ${shown.javaClass.name}")
            save(shown)
        }
    }

    /** Starts the activity, then each activity it starts in turn while it finishes or moves on. */
    private fun follow(first: Class<*>, firstIntent: Intent): Activity {
        var cls = first
        var intent = firstIntent
        // At most ten activities are built; a longer chain, such as two activities starting each
        // other, ends in the error below.
        repeat(10) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(cls as Class<Activity>, intent).setup().get()
            ShadowLooper.idleMainLooper()
            println("Started: ${activity.javaClass.name}")
            // No further start means this activity is the one showing; an intent without a
            // component also ends the chain, since there is no class name to load.
            val next = shadowOf(activity).nextStartedActivity ?: return activity
            if (next.component == null) return activity
            cls = Class.forName(next.component!!.className)
            intent = next
        }
        error("too many activities started one after another")
    }

    private fun save(activity: Activity) {
        val view = activity.window.decorView
        // A window that has not been laid out has size zero; 1080 by 1920 is used then so the
        // bitmap can still be created.
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Drawing yields real pixels because the class runs with GraphicsMode NATIVE.
        view.draw(android.graphics.Canvas(bitmap))
        // A relative path, so the file lands in target under the working directory.
        val file = File("target/start-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved: ${file.absolutePath}")
    }
}
