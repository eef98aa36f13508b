package com.melletia.app

import android.util.Log
import dagger.hilt.android.HiltAndroidApp
import java.security.Security
import org.conscrypt.Conscrypt

@HiltAndroidApp
class MelletiaApplication : Hilt_MelletiaApplication() {
    override fun onCreate() {
        super.onCreate()
        // Regista o Conscrypt como provider #1 antes de qualquer outro módulo arrancar.
        installConscrypt()
        // Runs after installConscrypt, so every module started here sees Conscrypt as the
        // preferred JCA provider.
        AppEntryPoints.wireAllModules(this)
    }

    /**
     * Instala o Conscrypt como provider preferido; se falhar, ficam os providers do sistema.
     */
    private fun installConscrypt() {
        // Catching Throwable also covers native-library load errors, so the app still starts
        // without Conscrypt.
        try {
            Security.insertProviderAt(Conscrypt.newProvider(), 1)
            Log.i("Melletia", "Conscrypt instalado como provider 1")
        } catch (t: Throwable) {
            Log.e("Melletia", "Falha a instalar Conscrypt — fallback para SecurityProvider do sistema", t)
        }
    }
}
