package br.com.evrerex.evrerex

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

class AlarmReceiver: BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {

        //crio uma instancia do notification manager
        val notificationManager= ContextCompat.getSystemService(
            context!!,
            NotificationManager::class.java
        )as NotificationManager

        //Crio uma variável que recebe os dados que estavam salvos no intent.
        val titulo =intent?.getStringExtra("titulo").toString()
        val corpo =intent?.getStringExtra("corpo").toString()
        // If an extra is missing, toString() turns null into the text "null", so the notification
        // shows "null" and codigo cannot be parsed.
        val codigo =intent?.getStringExtra("codigo").toString()

        //Crio o tipo de notificacao que eu vou enviar
        val notification=createNotification(
            context,
            titulo,
            corpo
        )

        //enviar a notificacao
        System.out.print(codigo)
        // codigo must hold an integer or toInt() throws; reusing a value replaces the earlier
        // notification instead of adding one.
        notificationManager.notify(codigo.toInt(),notification)

    }

    /**
     * On Android 8 and later, nothing shows unless a channel with id "evrerex2024" exists.
     */
    private fun createNotification(context: Context, titulo: String, corpo: String): Notification {

        //Criar uma instancia do notification e gerar a notificacao
        return NotificationCompat.Builder(
            context,
            "evrerex2024"
        ).setContentTitle(titulo)
            .setContentText(corpo)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }

}
