package com.melletia.app.socket

import dagger.Module

/**
 * Módulo Hilt vazio.
 */
@Module
object SocketHiltModule
