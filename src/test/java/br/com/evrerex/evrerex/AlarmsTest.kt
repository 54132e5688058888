/*
 * Checks under Robolectric how MainActivity schedules, cancels and fires its daily reminder alarms
 * in response to links from the page. Each test launches the activity and passes a custom-scheme
 * URL to its WebViewClient through link. It then reads the shadow AlarmManager back as sorted
 * "code hh:mm title" strings. The @Before step grants exact-alarm access, so scheduling is
 * expected unless a test revokes that access first.
 */
package br.com.evrerex.evrerex

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each read looks up the shadow of the current AlarmManager again instead
     * of holding one captured at construction.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * This runs before every test, so a test that turns exact alarms off, as
     * withoutExactAlarmAccessItsSettingIsOpened does, cannot leave the others without access.
     */
    @Before
    fun allowExactAlarms() = ShadowAlarmManager.setCanScheduleExactAlarms(true)

    /** Each scheduled alarm as "code hh:mm title", daily. */
    private fun scheduled(): List<String> = alarms.scheduledAlarms.map { alarm: ScheduledAlarm ->
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)
        // Calendar uses the default time zone, so an alarm set for 08:00 local time reads back as
        // hour 8 and minute 0.
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        // The PendingIntent's saved intent holds the extras that the activity put in, so codigo
        // and titulo are read from it.
        val extras = shadowOf(alarm.operation).savedIntent
        // Each alarm's request code must equal its codigo extra, which makes the
        // code-to-PendingIntent pairing part of the checked contract.
        assertEquals(shadowOf(alarm.operation).requestCode.toString(), extras.getStringExtra("codigo"))
        "%s %02d:%02d %s".format(extras.getStringExtra("codigo"), at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE],
            extras.getStringExtra("titulo"))
    }.sorted()

    @Test
    fun mealLinkSchedulesADailyAlarmPerTime() {
        // The host "8h00,12h30" names two times, expected as codes 0 and 1 in list order, at 08:00
        // and 12:30.
        assertTrue(launch().get().link("webdietnotificacao://8h00,12h30"))
        assertEquals(listOf("0 08:00 Lembre-se da sua refeição!", "1 12:30 Lembre-se da sua refeição!"), scheduled())
    }

    @Test
    fun mealLinkWithoutTimesSchedulesNothing() {
        // A link with no times is still consumed (true), yet nothing is scheduled.
        assertTrue(launch().get().link("webdietnotificacao://"))
        assertEquals(emptyList<String>(), scheduled())
    }

    @Test
    fun withoutExactAlarmAccessItsSettingIsOpened() {
        // Access is revoked before launch, so the activity sees it missing from the start.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val activity = launch().get()
        assertTrue(activity.link("webdietmetas://"))
        assertEquals(emptyList<String>(), scheduled())
        // Instead of scheduling, the activity is expected to open the exact-alarm settings screen
        // for this package.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    @Test
    fun waterLinkSchedulesFiveAlarms() {
        assertTrue(launch().get().link("webdietingestao://"))
        // The water times 8, 11, 14, 17 and 20 map to codes 100 to 104, so i=0 gives "100 08:00"
        // and i=4 gives "104 20:00". All codes have the same length, so sorting keeps this order.
        assertEquals(listOf(8, 11, 14, 17, 20).mapIndexed { i, h -> "10$i %02d:00 Mantenha-se hidratado!".format(h) }, scheduled())
    }

    @Test
    fun goalsLinkSchedulesTheEveningAlarm() {
        assertTrue(launch().get().link("webdietmetas://"))
        // The goals link gives one alarm, code 200, at 20:30.
        assertEquals(listOf("200 20:30 Lembrete: Check-in de suas metas!"), scheduled())
    }

    @Test
    fun logoutCancelsEveryAlarm() {
        val activity = launch().get()
        // The three links schedule 1 + 5 + 1 = 7 alarms, and logout must remove all of them.
        activity.link("webdietnotificacao://8h00")
        activity.link("webdietingestao://")
        activity.link("webdietmetas://")
        assertTrue(activity.link("webdietlogout://"))
        assertEquals(emptyList<String>(), scheduled())
    }

    @Test
    fun firedAlarmPostsItsNotification() {
        launch().get().link("webdietmetas://")
        // single() fails unless exactly one alarm exists. send() delivers its PendingIntent as the
        // system would when the alarm goes off.
        alarms.scheduledAlarms.single().operation!!.send()
        // The broadcast is dispatched on the main looper, so it has to be idled before the
        // notification exists.
        shadowOf(Looper.getMainLooper()).idle()

        // The notification id 200 equals the goals alarm's code.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(200)
        assertEquals("Lembrete: Check-in de suas metas!", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Lembre-se de marcar as metas realizadas hoje.", notification.extras.getString(Notification.EXTRA_TEXT))
        // This channel id is the same one that StartTest expects to be created at launch.
        assertEquals("evrerex2024", notification.channelId)
    }
}
