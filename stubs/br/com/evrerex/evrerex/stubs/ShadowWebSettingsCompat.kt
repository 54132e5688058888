// Stand-in for the system WebView's algorithmic darkening, which Robolectric does not have: a shadow of
// androidx.webkit.WebSettingsCompat that keeps the value it is given for each WebSettings. Registered for every
// Robolectric run in src/test/resources/robolectric.properties.
package br.com.evrerex.evrerex.stubs

import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.WeakHashMap

@Implements(WebSettingsCompat::class)
class ShadowWebSettingsCompat {
    companion object {
        private val algorithmicDarkening = WeakHashMap<WebSettings, Boolean>()

        @Implementation
        @JvmStatic
        fun setAlgorithmicDarkeningAllowed(settings: WebSettings, allow: Boolean) {
            algorithmicDarkening[settings] = allow
        }

        @Implementation
        @JvmStatic
        fun isAlgorithmicDarkeningAllowed(settings: WebSettings): Boolean = algorithmicDarkening[settings] ?: true
    }
}
