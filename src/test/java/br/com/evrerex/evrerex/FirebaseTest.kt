/*
 * Drives Firebase Cloud Messaging through the app. The token link must pass the push token to the
 * page's gravarToken JavaScript. A push received while the app is in the background must post a
 * notification whose tap opens MainActivity with the push's "aba" extra. The SDK does its work on
 * background threads, so waitFor polls while idling the main looper instead of asserting at once.
 */
package br.com.evrerex.evrerex

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.Process
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Runs the main looper until the Firebase SDK's background threads give a value. */
    private fun <T> waitFor(value: () -> T?): T {
        // Up to 100 rounds with 50 ms sleeps means about five seconds before failing. repeat is
        // inline, so the return inside let returns from waitFor itself.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("nothing came")
    }

    @Test
    fun tokenLinkHandsThePushTokenToThePage() {
        val activity = launch().get()

        assertTrue(activity.link("webdiettoken://"))
        val task = FirebaseMessaging.getInstance().token
        // The task is read only once it is complete; until then null keeps waitFor polling.
        val token = waitFor { task.takeIf { it.isComplete }?.result }
        // The page call arrives after the token task completes, so this waits again. The
        // startsWith filter skips the app URL that was loaded at start.
        assertEquals("javascript:gravarToken('$token')", waitFor { activity.page.lastLoadedUrl.takeIf { it.startsWith("javascript:") } })
    }

    @Test
    fun backgroundPushShowsANotificationThatOpensMainActivityOnItsTab() {
        // The activity is paused and stopped, and the process is marked cached, so the app is not
        // in the foreground when the push arrives.
        launch().pause().stop()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            RunningAppProcessInfo(app.packageName, Process.myPid(), null).apply { importance = RunningAppProcessInfo.IMPORTANCE_CACHED }))

        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("from", "000000000000").putExtra("google.message_id", "m1")
            .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Novo cardápio").putExtra("gcm.n.body", "Veja sua dieta")
            .putExtra("aba", "3"))
        // the SDK may also start a registration with Play services, which this host lacks; the push is the MESSAGING_EVENT
        val event = waitFor { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == "com.google.firebase.MESSAGING_EVENT" } }
        // the system routes it to the service that the manifest declares for MESSAGING_EVENT
        assertEquals(MyFirebaseMessagingService::class.java.name, app.packageManager.resolveService(event, 0)?.serviceInfo?.name)
        // The service is built with the routed event intent, then created and started with flags 0
        // and start id 1, as the system would start it.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, event).create().startCommand(0, 1)

        val manager = app.getSystemService(NotificationManager::class.java)
        // The notification is posted after the service handles the event, possibly off the main
        // thread, so this polls for it.
        val notification = waitFor { shadowOf(manager).allNotifications.firstOrNull() }
        assertEquals("Novo cardápio", notification.extras.getString(Notification.EXTRA_TITLE))
        // The content intent's saved intent is what a tap would start. It must target MainActivity
        // and carry the push's aba value "3".
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals("3", tap.getStringExtra("aba"))
    }
}
