package com.melletia.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.melletia.app.auth.DeepLinkHandler
import com.melletia.app.ui.auth.GoogleSignInLauncher
import com.melletia.app.ui.auth.LocalGoogleSignInLauncher
import com.melletia.app.ui.navigation.MelletiaNavHost
import com.melletia.app.ui.theme.MelletiaTheme
import com.melletia.app.ui.viewmodel.SettingsViewModel
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.EntryPointAccessors
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The app's only activity. A FragmentActivity, because the login and PIN screens show the
 * fingerprint prompt on it. Deep links (the OAuth return, notification taps, invites) arrive as the
 * intent's data, at start and through onNewIntent.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var deepLinkHandler: DeepLinkHandler

    private val settingsViewModel: SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // A recreated activity has handled its intent's link already.
        if (savedInstanceState == null) intent?.data?.let(deepLinkHandler::handle)
        showSessionExpiredNotices()
        setContent {
            val prefs by settingsViewModel.prefs.collectAsStateWithLifecycle()
            MelletiaTheme(themeMode = prefs.themeMode) {
                CompositionLocalProvider(LocalGoogleSignInLauncher provides remember { GoogleSignInLauncher(this) }) {
                    MelletiaNavHost()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent.data?.let(deepLinkHandler::handle)
    }

    /** The message SessionExpiredWatcher publishes after it signed the user out. */
    private fun showSessionExpiredNotices() {
        val watcher = EntryPointAccessors
            .fromApplication(applicationContext, AppEntryPoints.WiringEntryPoint::class.java)
            .sessionExpiredWatcher()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                watcher.notices.collect { Toast.makeText(this@MainActivity, it, Toast.LENGTH_LONG).show() }
            }
        }
    }
}
