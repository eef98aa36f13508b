/*
 * Lists which OAuth providers are on; an instance built without arguments has all three false.
 */
package com.melletia.app.data.remote.dto

data class SocialStatusResponse(val oauth: OAuthProviders = OAuthProviders()) {
    data class OAuthProviders(
        val google: Boolean = false,
        val facebook: Boolean = false,
        val instagram: Boolean = false,
    )
}
