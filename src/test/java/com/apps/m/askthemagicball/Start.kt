package com.apps.m.askthemagicball

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The README's start: asks each question of -Dask on the screen and prints its answer. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launch()
        // Without -Dask the default "" splits to one empty question; -Dask="A|B" asks A, then B.
        for (question in System.getProperty("ask", "").split('|')) {
            ask(activity, question)
            println("$question -> ${activity.findViewById<TextView>(R.id.answerTv).text}")
        }
    }

    companion object {
        /** Starts the manifest's launcher activity as Android does, with the magic sound playable. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            val sound = DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.magic}")
            // Registers the raw sound with the shadow player so the activity's MediaPlayer can
            // prepare and play it.
            ShadowMediaPlayer.addMediaInfo(sound, ShadowMediaPlayer.MediaInfo())
            // Fails with a NullPointerException if the manifest declares no launcher activity.
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            return Robolectric.buildActivity(activity, intent).setup().get()
        }

        /** Types the question, taps Ask and lets the main looper run. */
        fun ask(activity: Activity, question: String) {
            activity.findViewById<EditText>(R.id.qEt).setText(question)
            activity.findViewById<Button>(R.id.askBtn).performClick()
            // Runs tasks the click posted, such as ad callbacks, before the caller reads the
            // answer.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
