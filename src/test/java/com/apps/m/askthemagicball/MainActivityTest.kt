/*
 * Robolectric tests that drive the launcher activity through Start.launch and Start.ask, then
 * check its views, Toasts, shadow records and private fields. Each test launches its own activity.
 * Ask idles the main looper, so work posted there, such as ad callbacks, has run before the
 * assertions read the screen.
 */
package com.apps.m.askthemagicball

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.TextView
import com.apps.m.askthemagicball.Start.Companion.ask
import com.apps.m.askthemagicball.Start.Companion.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * getDeclaredField finds only fields declared on MainActivity itself and throws
     * NoSuchFieldException if a name changes.
     */
    private fun field(name: String) = MainActivity::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Test
    fun screenOpensWithTurningBallAndLoadedBanner() {
        val activity = launch()
        for (id in listOf(R.id.ballBgIv, R.id.ballRingIv)) {
            // The cast throws unless a RotateAnimation is attached, so a missing or different
            // animation fails here.
            val turn = activity.findViewById<View>(id).animation as RotateAnimation
            assertEquals(Animation.INFINITE, turn.repeatCount)
        }
        // Loading the banner sets the view's background, so a background counts as the loaded
        // banner.
        assertNotNull(activity.findViewById<View>(R.id.adView).background)
        // The thread is read before recreate, so the join below waits on the first activity's
        // reloader.
        val reloads = field("threadAd").get(activity) as Thread
        activity.recreate()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Join waits at most 9000 ms and returns sooner if the thread ends. If it still runs after
        // that, the next assertion fails.
        reloads.join(9000)
        assertFalse(reloads.isAlive)
    }

    @Test
    fun askShowsAnAnswerAndPlaysTheSoundEachTime() {
        val activity = launch()
        // These are the string resources answer1 to answer20, found by name. A missing one makes
        // getIdentifier return 0, and getString then throws.
        val answers = (1..20).map {
            activity.getString(activity.resources.getIdentifier("answer$it", "string", activity.packageName))
        }
        val answerTv = activity.findViewById<TextView>(R.id.answerTv)
        val magic = field("magic")
        val ad = field("mInterstitialAd")
        repeat(3) {
            // Clearing first means a match below proves this round wrote an answer, even if it
            // repeats the last one.
            answerTv.text = ""
            // The last ask finds no ad, as when offline.
            if (it == 2) ad.set(activity, null)
            ask(activity, "Will it rain?")
            assertTrue(answerTv.text.toString() in answers)
            // The sound must be playing after each of the three asks, not just the first.
            assertTrue((magic.get(activity) as MediaPlayer).isPlaying)
            assertEquals("", activity.findViewById<EditText>(R.id.qEt).text.toString())
        }
    }

    @Test
    fun emptyQuestionAsksForOneInsteadOfAnswering() {
        val activity = launch()
        ask(activity, "")
        assertEquals(activity.getString(R.string.enter_question), ShadowToast.getTextOfLatestToast())
        assertEquals("", activity.findViewById<TextView>(R.id.answerTv).text.toString())
    }

    @Test
    fun micAsksForPermissionThenTypesTheRecognizedQuestion() {
        val activity = launch()
        val mic = activity.findViewById<View>(R.id.micIv)
        mic.performClick()
        // Before permission is granted, a click only requests RECORD_AUDIO.
        assertArrayEquals(arrayOf(RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions)

        shadowOf(activity.application).grantPermissions(RECORD_AUDIO)
        mic.performClick()
        // With permission but no recognition service registered, the click shows the
        // mic_permission text.
        assertEquals(activity.getString(R.string.mic_permission), ShadowToast.getTextOfLatestToast())

        val recognizer = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        // Registering a service for RecognitionService.SERVICE_INTERFACE makes speech recognition
        // look available.
        shadowOf(activity.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(activity.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        mic.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
        val qEt = activity.findViewById<EditText>(R.id.qEt)
        // A cancelled result with no data leaves the question empty.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals("", qEt.text.toString())
        val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Am I lucky?", "Am I plucky?"))
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, heard)
        // Only the first of the recognized results is typed into the field.
        assertEquals("Am I lucky?", qEt.text.toString())
    }
}
