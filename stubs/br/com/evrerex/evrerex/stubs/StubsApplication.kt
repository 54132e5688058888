// Stand-in application for the Robolectric runs (robolectric.properties): it adds PlayServicesToken's registrar to
// the meta-data of Firebase's ComponentDiscoveryService, as a manifest entry would, without changing the app's manifest.
package br.com.evrerex.evrerex.stubs

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.components.ComponentRegistrar
import org.robolectric.Shadows.shadowOf

class StubsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val discovery = ComponentName(this, ComponentDiscoveryService::class.java)
        val info = packageManager.getServiceInfo(discovery, PackageManager.GET_META_DATA)
        info.metaData.putString("com.google.firebase.components:" + PlayServicesToken.Registrar::class.java.name,
            ComponentRegistrar::class.java.name)
        shadowOf(packageManager).addOrUpdateService(info)
    }
}
