package com.melletia.app

/**
 * Marca uma classe que os testes precisam de subclassar para criar mocks/fakes.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class OpenForMock
