/*
 * Wraps the authorization code that is passed to the social sign-in callback.
 */
package com.melletia.app.data.remote.dto

data class SocialAuthCallbackRequest(val code: String)
