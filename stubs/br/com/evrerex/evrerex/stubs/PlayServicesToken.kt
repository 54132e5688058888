// Stand-in for Google Play services' token service, which this host lacks: a Firebase component that supplies the
// SDK's optional FirebaseInstanceIdInternal (firebase-iid-interop). FirebaseMessaging.getToken() uses it when it is
// registered, so no network is tried. StubsApplication registers it for the Robolectric runs.
package br.com.evrerex.evrerex.stubs

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import java.util.UUID

class PlayServicesToken : FirebaseInstanceIdInternal {
    private val id = UUID.randomUUID().toString()
    private var token: String? = null
    private val listeners = mutableListOf<FirebaseInstanceIdInternal.NewTokenListener>()

    override fun getId(): String = id

    /** The token is made when first asked, and the same one is given after until it is deleted. */
    @Synchronized
    override fun getToken(): String = token ?: "$id:${UUID.randomUUID()}".also { made ->
        token = made
        listeners.forEach { it.onNewToken(made) }
    }

    override fun getTokenTask(): Task<String> = Tasks.forResult(getToken())

    @Synchronized
    override fun deleteToken(senderId: String, scope: String) {
        token = null
    }

    @Synchronized
    override fun addNewTokenListener(listener: FirebaseInstanceIdInternal.NewTokenListener) {
        listeners.add(listener)
    }

    class Registrar : ComponentRegistrar {
        override fun getComponents(): List<Component<*>> =
            listOf(Component.builder(FirebaseInstanceIdInternal::class.java).factory { PlayServicesToken() }.build())
    }
}
