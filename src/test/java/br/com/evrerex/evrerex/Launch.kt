package br.com.evrerex.evrerex

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/** The intent that the manifest resolves for the app's launcher. */
fun launcherIntent(): Intent {
    val app = RuntimeEnvironment.getApplication()
    return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
}

/** Starts the activity that the manifest resolves for the intent, as the system would. */
fun launch(intent: Intent = launcherIntent()): ActivityController<MainActivity> {
    FirebaseApp.clearInstancesForTest() // Firebase keeps static state between tests in one sandbox
    val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(target) as Class<MainActivity>, intent).setup()
}

val MainActivity.webView: WebView get() = findViewById(R.id.WV)
val MainActivity.page: ShadowWebView get() = shadowOf(webView)

/** The page navigates to the link: the WebViewClient that onCreate sets decides. */
@Suppress("DEPRECATION")
fun MainActivity.link(url: String): Boolean = page.webViewClient.shouldOverrideUrlLoading(webView, url)

/** Lets the activity's delayed calls (one second) run. */
fun idleSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
