/*
 * Checks how MainActivity's WebViewClient treats each custom-scheme link from the page. External
 * links go to the browser, and other links recolour the status bar, share a PDF, vibrate, or pick
 * a gallery image that is sent back to the page as JavaScript. Reserved links are consumed
 * silently, while ordinary https URLs are left for the WebView to load. JUnit makes a new instance
 * per test, so the activity field gives every test a freshly launched activity.
 */
package br.com.evrerex.evrerex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.VibrationEffect
import android.os.VibratorManager
import android.os.vibrator.PrebakedSegment
import android.util.Base64
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LinksTest {
    private val activity = launch().get()

    @Test
    fun externalLinksOpenInTheBrowser() {
        // Both schemes must behave alike. The path is kept and the custom scheme is replaced by
        // https.
        for (scheme in listOf("webdietexterno", "webdietlink")) {
            assertTrue(activity.link("$scheme://nutrition.example/receitas/1"))
            // nextStartedActivity removes the intent it returns, so each loop pass reads the
            // browser intent that its own link started.
            val browser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals(Uri.parse("https://nutrition.example/receitas/1"), browser.data)
        }
    }

    @Test
    fun statusColourLinkPaintsTheStatusBar() {
        // "#2e8b57" is expected to give red 0x2e, green 0x8b and blue 0x57.
        assertTrue(activity.link("webdietstatuscor://#2e8b57"))
        assertEquals(Color.rgb(0x2e, 0x8b, 0x57), activity.window.statusBarColor)
    }

    @Test
    fun sharePdfLinkOpensAShareChooser() {
        assertTrue(activity.link("sharepdf://https//nutrition.example/dieta.pdf"))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://nutrition.example/dieta.pdf", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun vibrateLinkGivesAHeavyClick() {
        assertTrue(activity.link("webdietvibrar://"))
        assertTrue(shadowOf(activity.getSystemService(VibratorManager::class.java).defaultVibrator).isVibrating)
        // SDK 35's shadow keeps the effect's segments, not its id
        val segments = ReflectionHelpers.getStaticField<List<Any>>(ShadowVibrator::class.java, "vibrationEffectSegments")
        // single() also requires that exactly one segment was played.
        assertEquals(VibrationEffect.EFFECT_HEAVY_CLICK, (segments.single() as PrebakedSegment).effectId)
    }

    @Test
    fun reservedLinksAreConsumedAndOthersLoad() {
        for (scheme in listOf("webdietperiodizacao", "webdietautologin", "webdietteste", "webdietdownload",
                "webdietkeyboard", "webdietgatilho", "webdietlock")) {
            // The scheme serves as the assertion message, so a failure names the link that was not
            // consumed.
            assertTrue(scheme, activity.link("$scheme://x"))
        }
        // None of the reserved links may start an activity or run JavaScript.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(activity.page.lastEvaluatedJavascript)
        // False leaves the https navigation for the WebView to perform.
        assertFalse(activity.link("https://nutrition.example/aplicativo/index_v3.html"))
    }

    @Test
    fun galleryLinkSendsThePickedImageToThePage() {
        val image = File(activity.cacheDir, "foto.png")
        // A 4x4 PNG is written to the cache directory so a file Uri can point the picker result at
        // a real image.
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The host, fotoRefeicao, is the name that must come back as the second argument.
        assertTrue(activity.link("webdietgaleria://fotoRefeicao"))
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))

        // The expected call looks like carregarImagem("<base64>","fotoRefeicao"). Wrapping its
        // arguments in brackets parses them as a JSON array, which also requires them to be JSON
        // string literals.
        val call = activity.page.lastEvaluatedJavascript
        assertTrue(call, call.startsWith("carregarImagem(") && call.endsWith(")"))
        val args = JSONArray("[" + call.removePrefix("carregarImagem(").removeSuffix(")") + "]")
        val jpeg = Base64.decode(args.getString(0), Base64.NO_WRAP)
        // The bytes 0xFF 0xD8 begin every JPEG, so the PNG is expected to be re-encoded as JPEG
        // before it is sent.
        assertEquals(0xFF, jpeg[0].toInt() and 0xFF)
        assertEquals(0xD8, jpeg[1].toInt() and 0xFF)
        assertEquals("fotoRefeicao", args.getString(1))
    }

    @Test
    fun galleryFileThatIsNoImageIsReportedNotSent() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // the legacy shadow decodes anything unless told
        // A text file makes decoding fail, so nothing may reach the page and a toast must report
        // the failure.
        val notImage = File(activity.cacheDir, "notas.txt").apply { writeText("não é imagem") }
        activity.link("webdietgaleria://fotoRefeicao")
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notImage)))
        assertNull(activity.page.lastEvaluatedJavascript)
        assertEquals("Failed to read image", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancelledGalleryPickSendsNothing() {
        activity.link("webdietgaleria://fotoRefeicao")
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        // A cancelled pick comes back with no data, and the page must get no call.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null)
        assertNull(activity.page.lastEvaluatedJavascript)
    }
}
