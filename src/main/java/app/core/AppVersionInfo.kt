/*
 * Reads this app's own package info to expose its version name, its numeric version code and a
 * display form of the name. Each value is loaded once, on first access, and then cached.
 */
package app.core

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat

class AppVersionInfo(private val context: Context) {

    private fun loadPackageInfo(context: Context): PackageInfo {
        // API 33 added the PackageInfoFlags overload; older versions need the deprecated int-flag
        // call, and both request no extra data.
        return if (Build.VERSION.SDK_INT >= 33) {
            return context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
    }

    val versionName: String by lazy {
        loadPackageInfo(context).versionName
    }

    val versionCode: Long by lazy {
        // PackageInfoCompat combines the major and minor parts of the code into one long on every
        // API level.
        PackageInfoCompat.getLongVersionCode(loadPackageInfo(context))
    }

    val displayVersion: String by lazy {
        // Removes every " CC" from the name, e.g. "5.1 CC" becomes "5.1".
        loadPackageInfo(context).versionName.replace(" CC", "")
    }
}
