package com.melletia.app

import android.content.Context
import com.melletia.app.data.remote.SessionExpiredWatcher
import com.melletia.app.debug.DLog
import com.melletia.app.debug.LogCollector
import com.melletia.app.db.MelletiaDatabase
import com.melletia.app.panic.ParanoidWipe
import com.melletia.app.paranoid.ParanoidStateObserver
import com.melletia.app.socket.SocketDbBridge
import com.melletia.app.socket.SocketOutboundRelay
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Conveniências para resolver dependências que precisam de ser inicializadas
 * cedo (logo após a criação do Application). Mantém o `MelletiaApplication.kt`
 * limpo de Hilt EntryPoint. Inclui [wireAllModules], que faz o wiring do
 * `LogCollector` e dos restantes módulos num único lugar.
 */
object AppEntryPoints {

    /**
     * EntryPoint resolvido pela Application depois do Hilt component estar
     * criado.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WiringEntryPoint {
        fun logCollector(): LogCollector
        fun paranoidStateObserver(): ParanoidStateObserver

        fun socketOutboundRelay(): SocketOutboundRelay

        fun socketDbBridge(): SocketDbBridge

        /**
         * Bootstrap pós-autenticação (Signal + socket + signaling + ntfy).
         */
        fun postAuthLauncher(): PostAuthLauncher

        fun sessionExpiredWatcher(): com.melletia.app.data.remote.SessionExpiredWatcher
    }

    /**
     * Resolve o `LogCollector`, regista o log de arranque e inicia o observer
     * de estado paranoico, os módulos do socket, o bootstrap pós-autenticação
     * e o watcher de sessão expirada.
     *
     * **Importante**: a Application chama esta função em `onCreate`.
     */
    fun wireAllModules(context: Context) {
        val applicationContext = context.applicationContext
        // fromApplication needs the Hilt singleton component, which exists only after
        // Application.onCreate has called super, so this must not run earlier.
        val entryPoint = EntryPointAccessors.fromApplication(applicationContext, WiringEntryPoint::class.java)

        // 1. LogCollector — instanciar logo no arranque.
        entryPoint.logCollector()
        DLog.i("Melletia", "LogCollector inicializado")

        // 2. ParanoidStateObserver.
        entryPoint.paranoidStateObserver().start()

        // 3. SocketOutboundRelay.
        entryPoint.socketOutboundRelay().start()

        // 4. SocketDbBridge.
        entryPoint.socketDbBridge().start()

        // 5. PostAuthLauncher — subscreve `authRepository.authState` e,
        //    quando passa a Authenticated, dispara Signal+socket+signaling+ntfy.
        entryPoint.postAuthLauncher().start()

        // 6. SessionExpiredWatcher.
        entryPoint.sessionExpiredWatcher().start()
    }

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ParanoidWipeEntryPoint {
        fun paranoidWipe(): ParanoidWipe
        fun melletiaDatabase(): MelletiaDatabase
    }
}
