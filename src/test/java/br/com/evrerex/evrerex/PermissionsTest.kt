/*
 * Checks the app's permission handling. At launch with notifications off, the activity asks for
 * POST_NOTIFICATIONS. The page's camera and microphone requests arrive through
 * onPermissionRequest. They are granted when the app already holds the Android permissions and the
 * origin is the app's own, and denied for other origins. A missing permission is first requested
 * from the user, with the page's request answered after the result. PageRequest records that
 * answer.
 */
package br.com.evrerex.evrerex

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.PermissionRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A camera/microphone request of the page; answer is what the activity gave it. */
    private class PageRequest(private val origin: String, private vararg val wanted: String) : PermissionRequest() {
        // Null means not yet answered, a list means granted with those resources, and an empty
        // list means denied.
        var answer: List<String>? = null
        override fun getOrigin(): Uri = Uri.parse(origin)
        override fun getResources() = arrayOf(*wanted)
        override fun grant(resources: Array<String>) { answer = resources.toList() }
        override fun deny() { answer = emptyList() }
    }

    private fun ask(activity: MainActivity, request: PermissionRequest) = activity.page.webChromeClient!!.onPermissionRequest(request)

    @Test
    fun startWithNotificationsOffAsksForThem() {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = launch().get()
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun pageGetsCameraAndMicrophoneWhenTheAppHasThem() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val request = PageRequest("https://nutrition.example/", PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        ask(launch().get(), request)
        // The page asked for video then audio, but the grant is expected as audio then video, and
        // list equality depends on order.
        assertEquals(listOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE), request.answer)
    }

    @Test
    fun otherOriginsAreDenied() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val activity = launch().get()
        // The second origin begins with the app's host but is another host, and it must be denied
        // as well.
        for (origin in listOf("https://other.example/", "https://nutrition.example.other.example/")) {
            val request = PageRequest(origin, PermissionRequest.RESOURCE_VIDEO_CAPTURE)
            ask(activity, request)
            // The origin serves as the message, so a failure names the origin that was not denied.
            assertEquals(origin, emptyList<String>(), request.answer)
        }
    }

    /** The page asks for the microphone that the app lacks: it is requested, then the user answers with result. */
    private fun microphoneAnswered(result: Int): List<String>? {
        val activity = launch().get()
        val request = PageRequest("https://nutrition.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        ask(activity, request)
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions)
        // The page's request stays unanswered while the system permission dialog is pending.
        assertNull(request.answer)
        // The result is delivered with the request code and permissions that the activity itself
        // used, as the system would return them.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        return request.answer
    }

    /**
     * A granted microphone must grant the page exactly the audio resource.
     */
    @Test
    fun grantedMicrophoneGrantsThePendingRequest() =
        assertEquals(listOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE), microphoneAnswered(PackageManager.PERMISSION_GRANTED))

    /**
     * A refused microphone must call deny, which records an empty list.
     */
    @Test
    fun refusedMicrophoneDeniesThePendingRequest() =
        assertEquals(emptyList<String>(), microphoneAnswered(PackageManager.PERMISSION_DENIED))
}
