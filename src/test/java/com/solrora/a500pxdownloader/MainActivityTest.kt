package com.solrora.a500pxdownloader

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherOpensTheMainScreen() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        assertNotNull(activity.findViewById<TextView>(R.id.url_ip_text))
        assertNotNull(activity.findViewById<View>(R.id.download_button))
        // Without the storage permission the prompt panel shows instead of the info panel.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.permission_view).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.info_view).visibility)
    }
}
