package br.com.evrerex.evrerex

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Calendar

class MainActivity : AppCompatActivity() {

    private lateinit var WKWebView: WebView
    var inputTarget : String? = null
    var customView: View? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var pendingWebPermissionRequest: PermissionRequest? = null
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    private lateinit var fileChooserLauncher: ActivityResultLauncher<Intent>

    private val SCHEDULE_EXACT_ALARM_PERMISSION_REQUEST_CODE = 1001
    private val MIC_PERMISSION_CODE = 1002 // Request code para permissão de microfone
    private val NOTIFICATION_PERMISSION_CODE = 2017
    private val CAMERA_PERMISSION_CODE = 100

    private val REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 123
    private val REQUEST_SELECT_IMAGE = 124

    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val imageUri = result.data?.data

            if (imageUri != null) {
                try {
                    // Carrega a imagem da galeria e converte em Bitmap
                    val inputStream = contentResolver.openInputStream(imageUri)
                    val bitmap = inputStream.use { BitmapFactory.decodeStream(it) } ?: throw IOException("Image could not be decoded")

                    // Converte Bitmap para base64 e passa para o WKWebView
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
                    val base64 = byteArrayOutputStream.toByteArray().toBase64()

                    WKWebView.evaluateJavascript(
                        "carregarImagem(" + JSONObject.quote(base64) + "," + JSONObject.quote(inputTarget.toString()) + ")",
                        null
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, "Failed to read image", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Força o app no modo claro
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(R.layout.activity_main)

        // Habilitar o desenho da barra de status e definir a sua cor
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.BLACK // Cor preta da barra de status

        // Defina os ícones claros, dependendo da versão do Android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                0, // Remove a aparência clara da barra de status (ícones claros)
                android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            // Para versões antigas (API < 30), use SystemUiVisibility
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        window.isStatusBarContrastEnforced = false // Remover contraste sobreposto
        window.isNavigationBarContrastEnforced = false // Remover contraste sobreposto na barra de navegação (opcional)

        // Define a orientação para retrato (travada)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        FirebaseApp.initializeApp(this)

        WKWebView = findViewById(R.id.WV)

        if (!isNotificationChannelCreated(this, "evrerex2024")) {
            createNotificationChannel(this)
        }

        if (!isNotificationPermissionEnabled()) {
            requestNotificationPermission()
        }

// Configurações do WebView
        WKWebView.settings.apply {
            domStorageEnabled = true // Habilita o armazenamento local
            javaScriptEnabled = true // Habilita o JavaScript
            loadWithOverviewMode = true
            useWideViewPort = true
            textZoom = 100

            // Desativa o modo escuro no WebView
            if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(this, false)
            }
        }

// Desativa o modo escuro no conteúdo do WebView
        WKWebView.setForceDarkAllowed(false)

        // Força o app no modo claro
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

// Redirecionamento dentro do WebView
        WKWebView.webViewClient = WebViewClient()

        WKWebView.loadUrl("https://nutrition.example/aplicativo/app_v2.php")


        // Set up WebViewClient for page loading
        WKWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)

                // Verifica se o erro está relacionado à página principal
                if (request.isForMainFrame) {
                    // Carrega a página "Sem internet" local
                    view.loadUrl("file:///android_asset/no_internet.html")
                }
            }
            // Intercepta links dentro do WebView
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val originalUrl = WKWebView.url
                val intent = getIntent()

                if (intent != null && intent.extras != null) {
                    val bundle = intent.extras
                    var aba = bundle?.getString("aba")
                    if (originalUrl!= null && originalUrl.contains("index_v3.html")){
                        redirectNotification(aba)
                        intent.removeExtra("aba")
                    }
                }

                if (url != null && url.startsWith("webdietexterno://")) {
                    // Extrair a URL após "webdietexterno//"
                    val cleanUrl = url.split("//".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()[1] // Remove o prefixo
                    val finalUrl = "https://$cleanUrl" // Adiciona o protocolo correto

                    // Cria um Intent para abrir o link no navegador padrão
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl))
                    view!!.context.startActivity(intent) // Abre o link no navegador externo
                    return true // Retorna true para indicar que a URL foi tratada

                } else if (url!!.startsWith("webdietlink://")) {
                    // Extrair a URL após "webdietlink//"
                    val cleanUrl = url.split("//".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()[1] // Remove o prefixo
                    val finalUrl = "https://$cleanUrl" // Adiciona o protocolo correto

                    // Cria um Intent para abrir o link no navegador padrão
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl))
                    view!!.context.startActivity(intent) // Abre o link no navegador externo
                    return true // Retorna true para indicar que a URL foi tratada

                } else if (url != null && url.startsWith("webdietlogout://")) {
                    cancelarAlarmes()
                    return true // Retorna true para indicar que a URL foi tratada
                }
                // Verifique se a URL começa com "webdietnotificacao://"
                else if (url != null && url.startsWith("webdietnotificacao://")) {
                    // Dividir a URL após "webdietnotificacao//"
                    val dados = url.split("//".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (dados.size > 1) {
                        val codigosHorario = dados[1].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (i in codigosHorario.indices) {
                            val c = codigosHorario[i].split("h".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            val hora = c[0].toInt()
                            val minuto = c[1].toInt()

                            // Agendar um alarme diário para o horário da refeição
                            programarAlarme(hora, minuto, i.toString(), "Lembre-se da sua refeição!", "Ver cardápio")
                        }
                    }
                    return true // Retorna true para indicar que a URL foi tratada
                }
                else if (url != null && url.startsWith("webdiettoken://")) {
                    FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            return@OnCompleteListener
                        }

                        // Get new FCM registration token
                        val token = task.result
                        Log.d("Token", "=======> Token firebase: " + token)

                        // Envia o token para a página
                        WKWebView.loadUrl("javascript:gravarToken('" + token + "')");
                    })
                    return true // Retorna true para indicar que a URL foi tratada
                }
                else if (url != null && url.startsWith("webdietingestao://")) {

                    programarAlarme(8, 0, "100", "Mantenha-se hidratado!", "É hora de beber água!")
                    programarAlarme(11, 0, "101", "Mantenha-se hidratado!", "É hora de beber água!")
                    programarAlarme(14, 0, "102", "Mantenha-se hidratado!", "É hora de beber água!")
                    programarAlarme(17, 0, "103", "Mantenha-se hidratado!", "É hora de beber água!")
                    programarAlarme(20, 0, "104", "Mantenha-se hidratado!", "É hora de beber água!")
                    return true // Retorna true para indicar que a URL foi tratada
                }
                else if (url != null && url.startsWith("webdietmetas://")) {
                    programarAlarme(20, 30, "200", "Lembrete: Check-in de suas metas!", "Lembre-se de marcar as metas realizadas hoje.")
                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("webdietgaleria://")) {
                    val dados = url.split("//".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    inputTarget = dados[1]
                    openGallery()
                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("webdietperiodizacao://")) {
                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("webdietstatuscor://")) {

                    val dados = url.split("//".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val corHex = dados[1]
                    print(corHex)
                    val hexa = Color.parseColor(corHex)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = hexa

                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("sharepdf://")) {

                    // Dividir a URL após "sharepdf://https//"
                    val dados = url.split("sharepdf://https//".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val finalUrl = "https://" + dados[1]
                    sendPDF(finalUrl)
                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("webdietautologin://")) {

                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("webdietteste://")) {

                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("webdietdownload://")) {

                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("webdietkeyboard://")) {

                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("webdietgatilho://")) {

                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("webdietlock://")) {

                    return true // Retorna true para indicar que a URL foi tratada
                }

                else if (url != null && url.startsWith("webdietvibrar://")) {
                    vibrateImpactMedium()
                    return true // Retorna true para indicar que a URL foi tratada
                }

                return false // Retorna false para outros casos
            }
        }

        WKWebView.webChromeClient = object : WebChromeClient() {

            private var mCustomView: View? = null
            private var mCustomViewCallback: CustomViewCallback? = null
            private var mOriginalSystemUiVisibility = 0
            private var mOriginalOrientation = 0

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                if (mCustomView != null) {
                    callback?.onCustomViewHidden()
                    return
                }

                mCustomView = view
                mOriginalSystemUiVisibility = window.decorView.systemUiVisibility
                mOriginalOrientation = requestedOrientation
                mCustomViewCallback = callback

                // Alterar orientação para paisagem (landscape)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                // Ocultar barras do sistema
                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                        )

                // Adicionar a View customizada à decorView
                (window.decorView as FrameLayout).addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            }

            override fun onHideCustomView() {
                // Remove a View customizada
                (window.decorView as FrameLayout).removeView(mCustomView)
                mCustomView = null

                // Restaurar orientação e UI
                window.decorView.systemUiVisibility = mOriginalSystemUiVisibility
                requestedOrientation = mOriginalOrientation

                // Notificar o callback de exibição
                mCustomViewCallback?.onCustomViewHidden()
                mCustomViewCallback = null
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Verificar permissão de leitura de armazenamento externo (das imagens, a partir do Android 13)
                val storagePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
                val hasPermission = ContextCompat.checkSelfPermission(this@MainActivity, storagePermission) == PackageManager.PERMISSION_GRANTED

                if (!hasPermission) {
                    // Solicitar permissão ao usuário
                    ActivityCompat.requestPermissions(this@MainActivity, arrayOf(storagePermission), REQUEST_READ_EXTERNAL_STORAGE_PERMISSION)
                    return false
                }

                // Caso já tenha permissão, configurar o WebView para selecionar arquivos
                uploadMessage?.onReceiveValue(null)
                uploadMessage = filePathCallback
                fileChooserLauncher.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))  // Abre a galeria para selecionar um arquivo

                return true
            }

            override fun onPermissionRequest(request: PermissionRequest) {
                val hasAudioResource = request.resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                val hasVideoResource = request.resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                val domain = request.origin.scheme + "://" + request.origin.host

                if (domain != "https://nutrition.example") {
                    request.deny()
                    return
                }

                val needsMicrophonePermission = hasAudioResource && ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                val needsCameraPermission = hasVideoResource && ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED

                if (needsMicrophonePermission || needsCameraPermission) {
                    pendingWebPermissionRequest = request

                    val permissionsToRequest = mutableListOf<String>().apply {
                        if (needsMicrophonePermission) add(Manifest.permission.RECORD_AUDIO)
                        if (needsCameraPermission) add(Manifest.permission.CAMERA)
                    }.toTypedArray()

                    ActivityCompat.requestPermissions(this@MainActivity, permissionsToRequest, MIC_PERMISSION_CODE)
                } else {
                    val resources = mutableListOf<String>().apply {
                        if (hasAudioResource) add(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                        if (hasVideoResource) add(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                    }.toTypedArray()

                    request.grant(resources)
                }
            }
        }

        // Entrega o arquivo selecionado ao callback de upload do WebView
        fileChooserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val uri = result.data?.data
                if (uri != null) {
                    uploadMessage?.onReceiveValue(arrayOf(uri))
                }
                uploadMessage = null
            }
        }


    }

    private fun redirectNotification(aba: String?){
        // Gerar o script para clicar no elemento
        val elementId = JSONObject.quote("item$aba")
        val script = """
            if (document.getElementById($elementId)) {
                document.getElementById($elementId).click();
            } else {
                console.log('Elemento não encontrado.');
            }
        """

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            WKWebView.evaluateJavascript(script) { result ->
                if (result != null) {
                    Log.d("FCM", "Resultado do JavaScript: $result")
                } else {
                    Log.d("FCM", "Erro ao executar JavaScript")
                }
            }
        }, 1000) // Aguarda 1 segundo antes de chamar

    }

    override fun onResume() {
        super.onResume()
        try {
            // Obter o token do link que abriu o app
            val data = getIntent().data.toString();
            val token = data.split("//".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                WKWebView.evaluateJavascript("tokenLogin(" + JSONObject.quote(token) + ")", null)
            }, 1000) // Aguarda 1 segundo antes de chamar
            getIntent().setData(null);
        } catch (e: Exception) {
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val closePopupsScript = "fecharFloat(); " +
                "removerBalaoParcial(); " +
                "swal.close(); " +
                "fecharCard();"

        WKWebView.loadUrl("javascript:$closePopupsScript")
    }

    fun sendPDF(link: String){
        var sendIntent = Intent()
        sendIntent.setAction(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_TITLE, "Compartilhar PDF")
        sendIntent.putExtra(Intent.EXTRA_TEXT, link)
        sendIntent.setType("text/plain")

        var shareIntent = Intent.createChooser(sendIntent, null)
        startActivity(shareIntent)
    }

    // Verifica se as notificações estão habilitadas
    fun isNotificationPermissionEnabled(): Boolean {
        val notificationManager = NotificationManagerCompat.from(this)
        return notificationManager.areNotificationsEnabled()
    }

    // Solicita permissão para notificações
    fun requestNotificationPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_PERMISSION_CODE)
    }

    fun enterFullScreen() {
        window.setDecorFitsSystemWindows(false)

        val windowInsetsController = window.insetsController
        if (windowInsetsController != null) {
            windowInsetsController.hide(
                android.view.WindowInsets.Type.statusBars() or
                        android.view.WindowInsets.Type.navigationBars()
            )

            windowInsetsController.systemBarsBehavior =
                android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    fun exitFullScreen() {
        window.setDecorFitsSystemWindows(true)

        val windowInsetsController = window.insetsController
        if (windowInsetsController != null) {
            windowInsetsController.show(
                android.view.WindowInsets.Type.statusBars() or
                        android.view.WindowInsets.Type.navigationBars()
            )
        }
    }

    fun isNotificationChannelCreated(context: Context, channelId: String): Boolean {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = notificationManager.getNotificationChannel(channelId)
        return channel != null
    }


    fun createNotificationChannel(context: Context) {
        val channelId = "evrerex2024" // Substituir pelo ID específico do seu canal
        val channelName = "Notificação EvreRex" // Substituir pelo nome desejado
        val importance = NotificationManager.IMPORTANCE_DEFAULT // Definir a importância desejada

        val channel = NotificationChannel(channelId, channelName, importance).apply {
            description = "Todas as notificações do EvreRex" // Descrição opcional
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
    // Função para configurar impacto de feedback físico no WebView
    @RequiresApi(Build.VERSION_CODES.R)
    private fun vibrateImpactMedium() {
        val vibrationEffect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK)

        val vibrationManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
        } else {
            null
        }

        val vibrator = vibrationManager?.defaultVibrator ?: getSystemService(VIBRATOR_SERVICE) as Vibrator

        vibrator.vibrate(vibrationEffect)
    }

    fun programarAlarme(hora: Int, minuto: Int, code: String, titulo: String, corpo: String) {
        try {
            // Verificar e solicitar permissão para SCHEDULE_EXACT_ALARM
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val permissionCheck = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()
            if (permissionCheck) {
                val intent = Intent(this@MainActivity, AlarmReceiver::class.java).apply {
                    putExtra("titulo", titulo)
                    putExtra("corpo", corpo)
                    putExtra("codigo", code)
                }

                val pendingIntent = PendingIntent.getBroadcast(
                    this@MainActivity,
                    code.toInt(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )

                val calendar = Calendar.getInstance().apply {
                    timeInMillis = System.currentTimeMillis()
                    set(Calendar.HOUR_OF_DAY, hora)
                    set(Calendar.MINUTE, minuto)
                    set(Calendar.SECOND, 0)
                    if (timeInMillis <= System.currentTimeMillis()) {
                        add(Calendar.DAY_OF_YEAR, 1)
                    }
                }

                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)

            } else {
                startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:$packageName")))
            }
        } catch (_: ArithmeticException) { }
    }


    fun cancelarAlarmes() {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val context = this@MainActivity

        val intent = Intent(context, AlarmReceiver::class.java)

        val requestCodes = arrayOf("0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20",
            "100","101","102","103","104","105","106","107","108","109","110",
            "200","201","202","203","204","205")

        for (i in requestCodes.indices) {
            val requestCode = requestCodes[i].toInt() // Obtém o código do alarme atual
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Verifica se a permissão de câmera foi concedida
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Se a permissão foi concedida
                pendingWebPermissionRequest?.let { request ->
                    // Verifica se o recurso solicitado é a câmera
                    if (request.resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        // Conceda a permissão de câmera ao WebView
                        request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                    } else {
                        // Se não for para acessar a câmera, nega a permissão
                        request.deny()
                    }
                    pendingWebPermissionRequest = null  // Limpar a requisição de permissão pendente
                }
            }
        }
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permissão concedida, tentar abrir a galeria novamente
                openGallery()
            }
        }
        // Verifica se a permissão foi concedida
        if (requestCode == MIC_PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permissão de microfone concedida
                pendingWebPermissionRequest?.let { request ->
                    // Validar permissões antes de conceder
                    val approvedResources = ArrayList<String>()
                    if (request.resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        approvedResources.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                    }
                    // Se câmera foi solicitada também, verifica novamente
                    if (request.resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                        approvedResources.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                    }

                    if (approvedResources.isNotEmpty()) {
                        request.grant(approvedResources.toTypedArray())
                    } else {
                        request.deny()
                    }
                    pendingWebPermissionRequest = null
                }
            } else {
                // Permissão de microfone negada
                pendingWebPermissionRequest?.deny()
                pendingWebPermissionRequest = null
                Toast.makeText(this, "Permissão de microfone negada", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        resultLauncher.launch(intent)
    }

    // Função de conversão para Base64 sem quebras de linha
    private fun ByteArray.toBase64(): String {
        return Base64.encodeToString(this, Base64.NO_WRAP)
    }

}
