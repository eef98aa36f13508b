package com.melletia.app.profile

data class SessionListResponse(val sessions: List<SessionDto> = emptyList())
