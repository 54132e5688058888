/*
 * Receives Firebase Cloud Messaging messages; onMessageReceived only hands each message to the
 * base class, displaying nothing itself.
 */
package br.com.evrerex.evrerex

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService: FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

    }
}
