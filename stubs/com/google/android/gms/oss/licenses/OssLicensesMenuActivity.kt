// Stands in for Play services OSS licences (com.google.android.gms:play-services-oss-licenses),
// which no registry here serves: a plain screen that lists the open-source licences.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belverel.sw.ion.R

class OssLicensesMenuActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.open_source_licenses)
        setContentView(TextView(this).apply { setText(R.string.open_source_licenses_list) })
    }
}
