package com.privetor.yourcar.start

import com.privetor.yourcar.TestBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start as users run it here (README): the backend stand-in on this machine, Robolectric creating
 * YourCarApp from the manifest and launching the launcher activity; prints each screen until the app waits for
 * the user. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TestBackend.start()
        val host = AppHost()
        println("application ${host.app.javaClass.simpleName} started")
        host.launch()
        var last = ""
        var still = 0
        // Stops after five one-second runs in a row with no change on screen.
        while (still < 5) {
            val now = host.screen()
            // Only changes are printed, so a screen that stays the same appears once.
            if (now != last) {
                print(now)
                last = now
                still = 0
            } else {
                still++
            }
            host.run(1)
        }
        println("waiting for the user")
    }
}
