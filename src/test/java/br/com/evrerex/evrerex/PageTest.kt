package br.com.evrerex.evrerex

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageTest {
    private fun failedLoad(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://nutrition.example/aplicativo/app_v2.php")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private val offline = object : WebResourceError() {
        override fun getErrorCode() = -2
        override fun getDescription() = "net::ERR_INTERNET_DISCONNECTED"
    }

    @Test
    fun mainFrameLoadErrorShowsTheOfflinePage() {
        val activity = launch().get()
        // A failed subresource must not replace the page, so the start URL is still the last one
        // loaded.
        activity.page.webViewClient.onReceivedError(activity.webView, failedLoad(false), offline)
        assertEquals("https://nutrition.example/aplicativo/app_v2.php", activity.page.lastLoadedUrl)

        activity.page.webViewClient.onReceivedError(activity.webView, failedLoad(true), offline)
        // A failure of the main frame must load the bundled offline asset, whose text is checked
        // next.
        assertEquals("file:///android_asset/no_internet.html", activity.page.lastLoadedUrl)
        assertTrue(activity.assets.open("no_internet.html").reader().readText().contains("Sem internet"))
    }

    @Test
    fun notificationTabIsClickedOnTheNextLinkOfTheIndexPage() {
        // The aba extra is added to the launch intent, as a tapped push notification would carry
        // it.
        val activity = launch(launcherIntent().putExtra("aba", "3")).get()
        // The index page is loaded first, because the tab click is expected only on that page.
        activity.webView.loadUrl("https://nutrition.example/aplicativo/index_v3.html")

        activity.link("webdietperiodizacao://")
        // The click is scripted after a one-second delay, so the looper is advanced by that
        // second. Aba "3" must become a click on element item3.
        idleSeconds(1)
        assertTrue(activity.page.lastEvaluatedJavascript.contains("document.getElementById(\"item3\").click();"))
        // The extra is removed after use, so later links do not click the tab again.
        assertFalse(activity.intent.hasExtra("aba"))
    }

    @Test
    fun fullScreenVideoTurnsLandscapeWithoutBarsAndBack() {
        val activity = launch().get()
        val video = View(activity)
        var hidden = false
        val chrome = activity.page.webChromeClient!!

        // Showing a custom view must turn the screen to landscape, hide the status and navigation
        // bars, and attach the video to the decor view.
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        @Suppress("DEPRECATION")
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
            activity.window.decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION))
        assertSame(activity.window.decorView, video.parent)

        // Hiding must undo each step: portrait again, bars shown, video detached. It must also
        // call the callback that the WebView supplied.
        chrome.onHideCustomView()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        @Suppress("DEPRECATION")
        assertEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
        assertNull(video.parent)
        assertTrue(hidden)
    }

    @Test
    fun backButtonClosesThePageOverlays() {
        val activity = launch().get()
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        // Back is expected to leave the activity open and close the page's overlays through one
        // javascript: URL.
        assertEquals("javascript:fecharFloat(); removerBalaoParcial(); swal.close(); fecharCard();", activity.page.lastLoadedUrl)
    }

    @Test
    fun deepLinkLogsInWithItsTokenAfterASecond() {
        // The host of the deep link, abc123, is the login token.
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("evrerex://abc123"))).get()
        // Nothing runs before the one-second delay; after it, tokenLogin receives the token as a
        // quoted string.
        assertNull(activity.page.lastEvaluatedJavascript)
        idleSeconds(1)
        assertEquals("tokenLogin(\"abc123\")", activity.page.lastEvaluatedJavascript)
    }

    @Test
    fun startWithoutDeepLinkCallsNoTokenLogin() {
        val activity = launch().get()
        idleSeconds(1)
        // Without a deep link, no JavaScript is evaluated even after the delay.
        assertNull(activity.page.lastEvaluatedJavascript)
    }
}
