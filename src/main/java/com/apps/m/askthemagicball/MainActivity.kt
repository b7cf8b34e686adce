/*
 * An Android activity for a magic-ball game: a typed or spoken question produces a random answer
 * drawn from twenty string resources, shown in a text view with a sound. onCreate starts the ball
 * animations, then sets up banner ads, the microphone button, the ask button and the first
 * interstitial load. When an interstitial is held, asking shows it and the answer arrives only
 * through its full-screen callbacks; otherwise the answer appears at once. A background thread
 * keeps reloading the banner until onDestroy interrupts it, and one media player is reused across
 * answers and released on destroy.
 */
package com.apps.m.askthemagicball

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class MainActivity : AppCompatActivity() {
    lateinit var adView: AdView
    /**
     * Holds the player for the latest answer sound; each answer replaces it, and onDestroy
     * releases it.
     */
    private var magic: MediaPlayer? = null
    /**
     * Serves as the request code for both the microphone permission request and the speech
     * recognizer result.
     */
    private val recordAudioCode = 102
    private var threadAd: Thread? = null
    /**
     * Null until a load succeeds, and cleared again on load failure or once shown, which makes the
     * ask button answer directly.
     */
    private var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val magicImg = findViewById<ImageView>(R.id.ballBgIv)
        magicImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rottion))
        val magicRing = findViewById<ImageView>(R.id.ballRingIv)
        magicRing.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rottion_reverse))

        adBannerFun()
        recordAudioFun()
        askFun()
        adInterstitialFun()


    }

    private fun askFun() {
        findViewById<Button>(R.id.askBtn).setOnClickListener {


            val qEt = findViewById<EditText>(R.id.qEt).text
            // With an empty question only the toast appears, and no ad or answer is produced.
            if (qEt.length > 0) {
                // With an ad loaded, the answer waits for the ad's full-screen callbacks.
                if (mInterstitialAd != null) {
                    mInterstitialAd?.show(this)
                } else {
                    println("ddd The interstitial ad wasn't ready yet.")
                    giveAnswerFun()
                }
                // Requests another interstitial after every ask, so one may be ready for the next
                // question.
                adInterstitialFun()
            } else {
                Toast.makeText(this, getString(R.string.enter_question), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun giveAnswerFun() {
        val answers = listOf(
            getString(R.string.answer1), getString(R.string.answer2), getString(R.string.answer3),
            getString(R.string.answer4), getString(R.string.answer5), getString(R.string.answer6),
            getString(R.string.answer7), getString(R.string.answer8), getString(R.string.answer9),
            getString(R.string.answer10), getString(R.string.answer11), getString(R.string.answer12),
            getString(R.string.answer13), getString(R.string.answer14), getString(R.string.answer15),
            getString(R.string.answer16), getString(R.string.answer17), getString(R.string.answer18),
            getString(R.string.answer19), getString(R.string.answer20)
        )

        try {
            // Each answer also starts a new interstitial load, in addition to the one the ask
            // button requests.
            adInterstitialFun()
            // Picks one of the twenty answers with equal chance, independent of the question text.
            val randomAnswer = answers.random()
            findViewById<TextView>(R.id.answerTv).text = randomAnswer

            // Releases the previous player, then creates a new one for this answer.
            magic?.release()
            magic = MediaPlayer.create(this, R.raw.magic)
            // If create returns null, the !! throws and the catch logs it; the answer text was
            // already set.
            magic!!.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Sits outside the try, so the question is cleared even when the sound fails.
        findViewById<EditText>(R.id.qEt).text.clear()
    }

    private fun recordAudioFun() {


        findViewById<ImageView>(R.id.micIv).setOnClickListener {
            // Below API 23 the microphone button does nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    if (SpeechRecognizer.isRecognitionAvailable(this)) {
                        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        intent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                        )
                        // The recognized text comes back through onActivityResult under the same
                        // request code.
                        startActivityForResult(intent, recordAudioCode)

                    } else {
                        Toast.makeText(this, getString(R.string.mic_permission), Toast.LENGTH_LONG).show()
                    }
                }else{
                    // Nothing resumes after the permission dialog; the next tap re-checks the
                    // permission and then starts recognition.
                    requestPermissions(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        recordAudioCode
                    )

                }

            }

        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == recordAudioCode && resultCode == RESULT_OK) {
            val result: ArrayList<String>? = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Only the first, best-ranked recognition result fills the question field.
            findViewById<EditText>(R.id.qEt).setText("${result?.get(0)}")
        }
    }

    private fun adInterstitialFun() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            getString(R.string.adUnitIdInterstitial),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
        // load returns before the ad arrives, so these callbacks go on the ad already held, if
        // any; an ad delivered to onAdLoaded gets them on a later call of this method.
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                println("ddd Ad failed to show.")
                // With an ad shown, the answer appears through these callbacks, after it is
                // dismissed or fails to show.
                giveAnswerFun()
            }

            override fun onAdShowedFullScreenContent() {
                println("ddd Ad showed fullscreen content.")
                // Clearing here means the next ask answers directly unless a newer load has
                // finished by then.
                mInterstitialAd = null
            }

            override fun onAdDismissedFullScreenContent() {
                println("ddd Ad was dismissed.")
                giveAnswerFun()
            }
        }


    }

    private fun adBannerFun() {
        MobileAds.initialize(this) {}
        // The field receives a newly built AdView, while the local declared two lines below
        // shadows it with the layout's banner, which all loading here uses.
        adView = AdView(this)
        adView.adUnitId = getString(R.string.adUnitIdBanner)
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                // Every failure retries at once with the same request, so failures repeat for as
                // long as the load keeps failing.
                adView.loadAd(adRequest)
            }

            override fun onAdOpened() {
            }

            override fun onAdClicked() {
            }

            override fun onAdClosed() {

            }
        })
        // Reloads the banner right away and then every 30 seconds
        threadAd = object : Thread() {
            override fun run() {
                while (true) {
                    try {
                        // The load is posted to the main thread because view work must run there.
                        runOnUiThread { adView.loadAd(adRequest) }
                        sleep(30000)
                    } catch (e: Exception) {
                        // An interrupt during sleep throws here and ends the loop; this is how
                        // onDestroy stops the reloads.
                        return
                    }
                }
            }
        }
        threadAd!!.start()


    }

    override fun onDestroy() {
        // Stops the banner reload thread before the activity goes away, so it posts no further
        // loads.
        threadAd?.interrupt()
        magic?.release()
        super.onDestroy()
    }
}
