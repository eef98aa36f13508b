package com.melletia.app.profile

import com.melletia.app.data.remote.dto.UserPreferencesDto

/** The same partial preferences payload users/me/preferences takes. */
typealias UpdatePreferencesRequest = UserPreferencesDto
