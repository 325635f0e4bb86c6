/*
 * Runs the app's first screens inside Robolectric, as a user would see them. It starts the
 * start-up providers, then the manifest's launcher activity, then whatever activity that one
 * starts. It prints the visible texts of that screen and draws its window into a PNG. StartApp
 * gives this a plain main entry point that runs the class through JUnit and turns the result into
 * the exit code.
 */
package com.lorsaria.mybluetoothbattery

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * "Start the app": resolves the manifest's launcher activity, starts it, lets it hand on to the
 * next screen, prints that screen's visible texts and writes target/screenshots/main.png.
 * Not part of the test run: `mvn -q test-compile exec:java@start-app`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric starts no manifest providers: start androidx.startup's, as Android would.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // The launch intent is resolved from the manifest's launcher entry; the run stops here if
        // the package has none.
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launchIntent.component!!.className) as Class<Activity>
        // setup drives the activity through create, start and resume and makes it visible.
        val splash = Robolectric.buildActivity(launcher, launchIntent).setup().get()
        println("launcher: ${launcher.simpleName}")
        // Advances the main looper by three seconds so that delayed work posted by the launcher,
        // such as its hand-on, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The type is declared non-null, so the run fails here if the launcher started nothing
        // within those three seconds.
        val next: Intent = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val nextClass = Class.forName(next.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(nextClass, next).setup().get()
        // Runs the work the new screen posted while starting, before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        println("screen: ${nextClass.simpleName}")

        val root = screen.window.decorView
        printTexts(root)
        // The configured qualifiers, 411 × 891 dp at xxhdpi (3 px per dp), give a 1233 × 2673 px
        // screen. The bitmap takes the decor view's own size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The screenshot.dir system property overrides the output folder.
        val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "main.png")
        out.parentFile.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${root.width}x${root.height} -> ${out.absolutePath}")
    }

    private fun printTexts(v: View) {
        // Hidden views and everything under them are skipped, and blank texts are not printed.
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) println("  \"${v.text}\"")
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}

/** Plain main(): runs LaunchApp through JUnitCore, so Robolectric sets up its sandbox as in a test. */
object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        // The property is set before JUnitCore starts the run that builds Robolectric's sandbox.
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore().run(LaunchApp::class.java)
        result.failures.forEach { println(it.trace) }
        // The exit code is 0 only when every test passed, so a calling script can check the run.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
