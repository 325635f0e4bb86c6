/*
 * Shows five vertical seek bars that drive the bands of EqualizerHelper.equalizer, a switch that
 * starts or stops EqualizerService, and a reset action. Each bar's progress is the band level
 * minus the range minimum. Moving a bar stores the progress in AppPref, sets the band on the
 * equalizer, and records the absolute level in the shared bandLevels array and in settings.
 * onCreate inflates the binding and then runs initialize, whose steps depend on each other's
 * order. Pressing back ends the equalizer session only when the service is not running.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import app.bluetooth.ui.ActivityEqualizerBinding
import app.common.ActivityHelper
import app.common.bandLevels
import app.common.restoreBandLevels
import app.common.isServiceRunning
import equalizer.EqualizerHelper
import equalizer.EqualizerSession
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.services.EqualizerService
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import interfaces.AdCompleteListener
import models.EqualizerSettings
import base.BaseActivity

class EqualizerActivity : BaseActivity(), AdCompleteListener {

    lateinit var binding: ActivityEqualizerBinding
    private var bandCount: Int = 0
    /**
     * Per-band progress values. They are seeded in setupSeekBars and refreshed from the equalizer
     * after each successful band change.
     */
    private lateinit var points: FloatArray

    // Equalizer Settings
    var settings: EqualizerSettings? = null

    /**
     * Stored progress values, not absolute levels, loaded from AppPref with a default of 1500.
     */
    private var band1Level = 0
    private var band2Level = 0
    private var band3Level = 0
    private var band4Level = 0
    private var band5Level = 0

    /**
     * Stays all null until setupSeekBars fills it, so anything that writes through it before then
     * does nothing.
     */
    private val seekBars = arrayOfNulls<VerticalSeekBar>(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        binding = ActivityEqualizerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initialize()
    }

    /**
     * setupSeekBars must run before applySavedLevels, which writes through seekBars.
     * applySavedLevels then overrides the preset 1 positions that setupSeekBars leaves behind.
     * setupSwitch must come before syncServiceState so the programmatic check reaches the
     * listener.
     */
    private fun initialize() {

        restoreToolbarState()
        loadSavedLevels()
        EqualizerSession.startSession()
        setupSeekBars()
        applySavedLevels()
        setupClickListeners()
        setupSwitch()
        syncServiceState()
        setupAds()

    }

    /* ------------------ TOOLBAR ------------------ */

    private fun restoreToolbarState() {
        binding.incTb.backButton.setImageResource(R.drawable.ic_back)
        binding.incTb.actionIcon.visibility = View.GONE
        binding.incTb.resetLabel.text = getString(R.string.reset)

        // The reset button stays hidden unless an earlier bar change persisted the changed flag.
        if (AppPref.getInstance().sharedPreferences.getBoolean(AppPref.EQUALIZER_CHANGED, false)) {
            binding.incTb.resetButton.visibility = View.VISIBLE
        }
    }

    /* ------------------ SERVICE SWITCH ------------------ */

    private fun setupSwitch() {
        // The listener fires on presses and on programmatic changes alike. The button is disabled
        // while it runs and re-enabled at the end.
        binding.swEqualizer.setOnCheckedChangeListener { button, isChecked ->
            button.isEnabled = false

            // Only pressed changes update the labels here. syncServiceState sets the labels itself
            // when it checks the switch.
            if (button.isPressed) {
                if (isChecked) {
                    binding.tvOn.visibility = View.VISIBLE
                    binding.tvOff.visibility = View.INVISIBLE
                } else {
                    binding.tvOn.visibility = View.INVISIBLE
                    binding.tvOff.visibility = View.VISIBLE
                }
            }

            // This runs on every change, so the programmatic check in syncServiceState also calls
            // startEqualizerService when the service is already running.
            if (binding.swEqualizer.isChecked) {
                startEqualizerService()
            } else {
                stopService(Intent(this, EqualizerService::class.java))
            }

            button.isEnabled = true
        }
    }

    private fun startEqualizerService() {
        // ContextCompat picks startForegroundService or startService depending on the platform
        // level.
        ContextCompat.startForegroundService(
            this,
            Intent(this, EqualizerService::class.java)
        )
    }

    /* ------------------ SAVED LEVEL HANDLING ------------------ */

    private fun loadSavedLevels() {
        band1Level = AppPref.getInstance().sharedPreferences.getInt(AppPref.EQUALIZER_1, 1500)
        band2Level = AppPref.getInstance().sharedPreferences.getInt(AppPref.EQUALIZER_2, 1500)
        band3Level = AppPref.getInstance().sharedPreferences.getInt(AppPref.EQUALIZER_3, 1500)
        band4Level = AppPref.getInstance().sharedPreferences.getInt(AppPref.EQUALIZER_4, 1500)
        band5Level = AppPref.getInstance().sharedPreferences.getInt(AppPref.EQUALIZER_5, 1500)
    }

    private fun applySavedLevels() {
        seekBars[0]?.progress = band1Level
        seekBars[1]?.progress = band2Level
        seekBars[2]?.progress = band3Level
        seekBars[3]?.progress = band4Level
        seekBars[4]?.progress = band5Level
    }

    /* ------------------ SEEK BARS ------------------ */

    private fun setupSeekBars() {

        // Example: with a range of [-1500, 1500], each bar's max is 3000, and progress 1500 maps
        // to level 0.
        val minLevel = EqualizerHelper.equalizer.bandLevelRange[0]
        val maxLevel = EqualizerHelper.equalizer.bandLevelRange[1]

        bandCount = 5
        points = FloatArray(5)

        for (i in 0 until 5) {

            val bandId = i.toShort()

            // Every index from 0 to 4 has a branch, so this placeholder is always replaced by a
            // bar from the layout.
            var seekBar = VerticalSeekBar(this)
            when (i) {
                0 -> seekBar = binding.equaliserBar.sbSeekBarOne
                1 -> seekBar = binding.equaliserBar.sbSeekBarTwo
                2 -> seekBar = binding.equaliserBar.sbSeekBarThree
                3 -> seekBar = binding.equaliserBar.sbSeekBarFour
                4 -> seekBar = binding.equaliserBar.sbSeekBarFive
            }

            seekBars[i] = seekBar

            // Progress 0 stands for minLevel, and max stands for the top of the range.
            seekBar.max = maxLevel - minLevel

            // bandLevels holds absolute levels, not progress, and is shared through AppConstants.
            // The first pass seeds it from the equalizer, and later passes restore the bars from it.
            if (restoreBandLevels) {
                points[i] = (bandLevels[i] - minLevel).toFloat()
                seekBar.progress = bandLevels[i] - minLevel
            } else {
                points[i] =
                    (EqualizerHelper.equalizer.getBandLevel(bandId) - minLevel).toFloat()
                seekBar.progress =
                    EqualizerHelper.equalizer.getBandLevel(bandId) - minLevel
                bandLevels[i] =
                    EqualizerHelper.equalizer.getBandLevel(bandId).toInt()
                restoreBandLevels = true
            }

            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only drags set the changed flag. Programmatic moves from applySavedLevels,
                    // the preset or a reset do not.
                    if (fromUser) {
                        AppPref.getInstance().setValue(AppPref.EQUALIZER_CHANGED, true)
                        binding.incTb.resetButton.visibility = View.VISIBLE
                    }

                    // Without control of the equalizer, nothing is persisted or applied, not even
                    // the AppPref progress.
                    if (!EqualizerHelper.equalizer.hasControl()) return

                    try {
                        saveBandLevel(seekBar)

                        // Converts progress back to an absolute level. For example, progress 2000
                        // with minLevel -1500 gives 500.
                        EqualizerHelper.equalizer.setBandLevel(
                            bandId,
                            (progress + minLevel).toShort()
                        )

                        // The read-back sits in its own try, so a failure there still lets
                        // bandLevels and settings take the new level.
                        try {
                            points[i] =
                                (EqualizerHelper.equalizer.getBandLevel(bandId) - minLevel)
                                    .toFloat()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        bandLevels[i] = progress + minLevel

                        if (settings == null) settings = EqualizerSettings()
                        // settings.bands is indexed by bar position, so it uses i rather than the
                        // view id.
                        settings?.bands?.set(i, progress + minLevel)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Starting a touch marks the equalizer as changed even when the equalizer has no
                // control.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    AppPref.getInstance().setValue(AppPref.EQUALIZER_CHANGED, true)
                    binding.incTb.resetButton.visibility = View.VISIBLE

                    if (!EqualizerHelper.equalizer.hasControl()) return

                    if (settings == null) settings = EqualizerSettings()
                    settings?.status = 0
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }

        // Apply preset 1 and move the bars to its levels
        EqualizerHelper.equalizer.usePreset(1)

        // Setting progress here calls each bar's onProgressChanged when the value differs. With
        // control, that persists the preset positions and writes them into bandLevels.
        for (i in 0 until 5) {
            seekBars[i]?.progress =
                EqualizerHelper.equalizer.getBandLevel(i.toShort()) -
                        EqualizerHelper.equalizer.bandLevelRange[0]
        }
    }

    /* ------------------ RESET ------------------ */

    private fun resetEqualizer() {

        // Writes the default of 1500 for every band. setupSeekBars then applies preset 1, and its
        // listener can overwrite these defaults with the preset positions when the equalizer has
        // control.
        AppPref.getInstance().setValue(AppPref.EQUALIZER_1, 1500)
        AppPref.getInstance().setValue(AppPref.EQUALIZER_2, 1500)
        AppPref.getInstance().setValue(AppPref.EQUALIZER_3, 1500)
        AppPref.getInstance().setValue(AppPref.EQUALIZER_4, 1500)
        AppPref.getInstance().setValue(AppPref.EQUALIZER_5, 1500)

        loadSavedLevels()
        // Reruns the whole bar setup: listeners are reattached and the bars end at preset 1
        // levels, because applySavedLevels is not called here.
        setupSeekBars()

        // The flag is cleared after setupSeekBars because the programmatic moves in that setup
        // never set it.
        AppPref.getInstance().setValue(AppPref.EQUALIZER_CHANGED, false)
        binding.incTb.resetButton.visibility = View.GONE
    }

    /* ------------------ ADS ------------------ */

    private fun setupAds() {
        setupAdLayout()
        ActivityHelper.loadFullScreenAd(this)
    }

    private fun setupAdLayout() {
        binding.rootLayout.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, so the ad choice is made once, after the
                    // first layout pass.
                    binding.rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val totalHeight =
                        binding.incTb.root.height +
                                binding.clEqualizerSeekBar.height

                    // Example: with a root height of 2000 px, a toolbar plus bars of 1300 px
                    // passes the 1200 px threshold, so the banner is shown and the native slot is
                    // hidden.
                    if (totalHeight >= binding.rootLayout.height * 0.6) {
                        ActivityHelper.showBannerAd(
                            this@EqualizerActivity,
                            binding.adsInclude.root
                        )
                        binding.flNative.visibility = View.GONE
                    } else {
                        ActivityHelper.showNativeAd(
                            this@EqualizerActivity,
                            binding.flNative,
                            true
                        )
                        binding.adsInclude.root.visibility = View.GONE
                    }
                }
            }
        )
    }

    /* ------------------ NAVIGATION ------------------ */

    override fun onBackPressed() {
        // A running service keeps the session open. The session is closed only when nothing else
        // will use it.
        if (!isServiceRunning(EqualizerService::class.java)) {
            EqualizerSession.endSession()
        }

        // A missing extra yields null, and equals then returns false, so navigation happens only
        // when the extra names MainActivity.
        if (intent.hasExtra("from") &&
            intent.getStringExtra("from").equals(MainActivity::class.java.simpleName)
        ) {
            ActivityHelper.navigateToMain(this)
        }

        super.onBackPressed()
    }

    /**
     * When an ad completes, the ad layout choice and the full-screen ad load run again.
     */
    override fun onComplete() {
        setupAds()
    }

    override fun getAdCompleteListener(): AdCompleteListener = this

    /**
     * The content view is set through the binding in onCreate rather than through a layout id.
     */
    override fun getLayoutId(): Int? = null

    /* ------------------ SERVICE SYNC ------------------ */

    private fun syncServiceState() {
        // Only the running case is handled; the switch keeps its layout default otherwise.
        if (isServiceRunning(EqualizerService::class.java)) {
            binding.swEqualizer.isChecked = true
            binding.tvOn.visibility = View.VISIBLE
            binding.tvOff.visibility = View.INVISIBLE
        }
    }

    /* ------------------ CLICK LISTENERS ------------------ */

    private fun setupClickListeners() {
        binding.incTb.backButton.setOnClickListener { onBackPressed() }
        binding.incTb.resetButton.setOnClickListener { resetEqualizer() }
    }

    /* ------------------ HELPERS ------------------ */

    private fun saveBandLevel(seekBar: SeekBar) {
        // Persists raw progress, not the absolute level, keyed by view id. An id that matches none
        // of the five bars is ignored.
        when (seekBar.id) {
            R.id.sbSeekBarOne ->
                AppPref.getInstance().setValue(AppPref.EQUALIZER_1, seekBar.progress)

            R.id.sbSeekBarTwo ->
                AppPref.getInstance().setValue(AppPref.EQUALIZER_2, seekBar.progress)

            R.id.sbSeekBarThree ->
                AppPref.getInstance().setValue(AppPref.EQUALIZER_3, seekBar.progress)

            R.id.sbSeekBarFour ->
                AppPref.getInstance().setValue(AppPref.EQUALIZER_4, seekBar.progress)

            R.id.sbSeekBarFive ->
                AppPref.getInstance().setValue(AppPref.EQUALIZER_5, seekBar.progress)
        }
    }
}
