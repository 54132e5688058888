package br.com.evrerex.evrerex

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start under Robolectric, its Android host here (README: `mvn -q test -Dtest=AppStart`). */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launch().get()
        println("MainActivity loads " + activity.page.lastLoadedUrl)
    }
}
