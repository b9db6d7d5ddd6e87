package com.pelrorex.schedules.library

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README's start command (mvn -B -q test -Dtest=AppStart), not a test of the suite (pom.xml's
 * surefire configuration leaves it out of mvn test): the app started as a phone starts it, in
 * Robolectric, against the league API stand-in. It prints what the main screen shows and writes a
 * screenshot of it to app-start/main-screen.png in the build directory.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.PHONE)
class AppStart {

    @Test
    fun start() {
        // Everything below reads from the started app, so a failure in start() throws before
        // anything is printed or written.
        val app = AppLauncher.start()
        try {
            val activity = app.activity
            println()
            println("League API stand-in: ${app.apiUrl}")
            // Only the splash activity's class name is printed; its progress messages come next.
            println("Splash (${app.splash.get().javaClass.simpleName}) showed:")
            // A progress message can span lines. Each is printed on one line, with " / " between
            // its parts.
            app.splashProgress.forEach { println("  " + it.replace("\n", " / ")) }
            println("Main screen: ${activity.javaClass.simpleName}")
            println("Toolbar title: ${AppLauncher.toolbarTitle(activity)}")
            println("Texts on screen:")
            AppLauncher.visibleTexts(activity).forEach { println("  $it") }
            val rows = AppLauncher.gameListRows(activity)
            println("Game list (${rows.size} rows shown):")
            rows.forEach { println("  $it") }
            // The app.start.dir system property picks the output directory. Without it the path
            // target/app-start is relative to the working directory.
            val dir = File(System.getProperty("app.start.dir", "target/app-start"))
            val png = AppLauncher.screenshot(activity, File(dir, "main-screen.png"))
            println("Screenshot: ${png.absolutePath}")
            println()
        } finally {
            // Runs even when a print or the screenshot throws, so the started app never outlives
            // this method.
            app.close()
        }
    }
}
