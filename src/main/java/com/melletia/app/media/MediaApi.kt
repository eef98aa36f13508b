package com.melletia.app.media

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Retrofit API for media upload/download.
 */
interface MediaApi {

    /**
     * Request a presigned upload URL from the backend.
     */
    @POST("media/upload-url")
    suspend fun requestUploadUrl(@Body request: UploadUrlRequest): Response<UploadUrlResponse>

    /**
     * Upload file directly to server.
     */
    @POST("media/upload")
    suspend fun uploadDirect(@Body body: RequestBody): Response<UploadUrlResponse>

    /**
     * Upload thumbnail image.
     */
    @POST("media/upload/thumbnail")
    suspend fun uploadThumbnail(@Body body: RequestBody): Response<UploadUrlResponse>

    /**
     * Upload file via presigned URL to object storage.
     */
    @PUT
    suspend fun putPresigned(
        @retrofit2.http.Url presignedUrl: String,
        @Body body: RequestBody
    ): Response<Unit>

    /**
     * Request a presigned upload URL for user avatar.
     */
    @POST("media/upload-url")
    suspend fun requestAvatarUploadUrl(
        @Body request: AvatarUploadUrlRequest
    ): Response<UploadUrlResponse>

    /**
     * Confirm upload completion and attach media to a message.
     */
    @POST("media/confirm")
    suspend fun confirmUpload(@Body request: ConfirmRequest): Response<Unit>

    /**
     * Get a temporary download URL for a media key.
     */
    @GET("media/{key}/url")
    suspend fun getMediaUrl(@Path("key") key: String): Response<MediaUrlResponse>

    /**
     * Delete a media file.
     */
    @DELETE("media/{key}")
    suspend fun deleteMedia(@Path("key") key: String): Response<Unit>

    /**
     * Get the user's media quota.
     */
    @GET("media/quota")
    suspend fun getQuota(): Response<MediaQuotaResponse>

    /**
     * Download media file bytes from backend.
     */
    @GET("media/{key}/download")
    suspend fun downloadMedia(@Path("key") key: String): Response<ResponseBody>
}
