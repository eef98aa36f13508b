/*
 * Hilt module that binds GroupSenderKeyHook to SignalGroupSenderKeyHook in the singleton
 * component, so injections share one instance.
 */
package com.melletia.app.group

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class GroupSenderKeyHookModule {

    @Binds @Singleton
    abstract fun bindGroupSenderKeyHook(impl: SignalGroupSenderKeyHook): GroupSenderKeyHook
}
