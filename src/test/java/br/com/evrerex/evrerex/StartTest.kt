/*
 * Checks the state right after launch: the app URL is loaded, light mode is forced for both the
 * app and the WebView, the screen is portrait with a black status bar, and the notification
 * channel used by alarms and pushes exists.
 */
package br.com.evrerex.evrerex

import android.app.NotificationManager
import android.content.pm.ActivityInfo
import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.webkit.WebSettingsCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startLoadsTheAppInLightPortraitWithItsChannel() {
        val activity = launch().get()

        assertEquals("https://nutrition.example/aplicativo/app_v2.php", activity.page.lastLoadedUrl)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // The WebSettingsCompat shadow answers true until a value is set, so false here shows that
        // the activity switched algorithmic darkening off.
        assertFalse(WebSettingsCompat.isAlgorithmicDarkeningAllowed(activity.webView.settings))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(Color.BLACK, activity.window.statusBarColor)
        // AlarmsTest expects this same channel id on the notification that an alarm posts.
        assertNotNull(activity.getSystemService(NotificationManager::class.java).getNotificationChannel("evrerex2024"))
    }
}
