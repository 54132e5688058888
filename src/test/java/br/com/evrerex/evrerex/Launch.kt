package br.com.evrerex.evrerex

import android.content.Intent
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** MainActivity as the launcher starts it: the intent that the manifest resolves for the app's package. */
fun launcherIntent(): Intent {
    val app = RuntimeEnvironment.getApplication()
    return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
}

fun launch(intent: Intent = launcherIntent()): ActivityController<MainActivity> {
    FirebaseApp.clearInstancesForTest() // Firebase keeps static state between tests in one sandbox
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
    return Robolectric.buildActivity(activityClass, intent).setup()
}
