package com.melletia.app.group

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hilt entry point exposing [GroupMuteRepository] to the group screens' navigation. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface GroupMuteEntryPoint {
    fun groupMuteRepository(): GroupMuteRepository
}
