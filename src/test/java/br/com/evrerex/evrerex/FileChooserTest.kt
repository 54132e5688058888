/*
 * Checks the page's file upload through the WebChromeClient. With image read permission granted,
 * it starts an ACTION_PICK and the picked Uri reaches the page's ValueCallback. Without that
 * permission, it requests the permission and declines the chooser. received holds what the
 * callback got, and stays null until the callback is called.
 */
package br.com.evrerex.evrerex

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileChooserTest {
    private var received: Array<Uri>? = null
    private val callback = ValueCallback<Array<Uri>> { received = it }

    @Test
    fun pickedFileReachesTheUploadCallback() {
        // The permission is granted before launch, so the activity finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = launch().get()

        // The file chooser parameters are passed as null. A true result means the activity took
        // charge of calling back.
        assertTrue(activity.page.webChromeClient!!.onShowFileChooser(activity.webView, callback, null))
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, picker.action)

        val file = Uri.parse("content://media/external/images/media/7")
        // receiveResult routes the picked Uri to the activity's onActivityResult as if the picker
        // had returned.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), received)
    }

    @Test
    fun withoutStoragePermissionItIsRequested() {
        val activity = launch().get()

        // False tells the WebView that the callback will not be called, so received must stay
        // null.
        assertFalse(activity.page.webChromeClient!!.onShowFileChooser(activity.webView, callback, null))
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertNull(received)
    }
}
