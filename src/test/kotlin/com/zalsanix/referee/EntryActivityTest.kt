package com.zalsanix.referee

import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EntryActivityTest {

    @Test
    fun launcherShowsCourtSpinner() {
        val ctx = RuntimeEnvironment.getApplication()
        val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        val spinner = activity.findViewById<Spinner>(R.id.spin_court)
        val items = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) }
        assertEquals(listOf("自动获取") + (1..20).map { it.toString() }, items)
    }
}
