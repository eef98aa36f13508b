/*
 * Moves media between device URIs and backend storage through presigned URLs. uploadMedia reads a
 * Uri into memory, encrypts it with MediaCipher for the conversation, asks for an upload URL, PUTs
 * the bytes there and confirms the key. uploadAvatar makes the same three calls without
 * encryption. Each upload step must succeed before the next runs, and any non-success response
 * throws, so callers get either a finished result or an exception. Reading back downloads by key,
 * decrypts with the MediaRef's conversationId and can write the plaintext into the cache
 * directory, while the quota, signed-URL and delete calls report failure as null or false.
 */
package com.melletia.app.media

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Orquestra o upload de mídia:
 *
 *   1. Cifra o conteúdo do `Uri` com [MediaCipher] (chave por conversa).
 *   2. Pede ao backend uma URL presigned → recebe `(uploadUrl, key)`.
 *   3. `PUT` do blob cifrado para o `uploadUrl`.
 *   4. Confirma o upload no backend.
 *
 * O download é o caminho inverso: baixa o blob pela chave e
 * decifra com a mesma chave da conversa.
 */
@Singleton
open class MediaRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mediaApi: MediaApi,
    private val mediaCipher: MediaCipher,
) {

    /**
     * Sobe um arquivo do device (URI), cifrado.
     */
    open suspend fun uploadMedia(uri: Uri, type: String, conversationId: String): MediaRef =
        withContext(Dispatchers.IO) {
            // The whole file is read into memory, and an unreadable Uri fails here before any
            // network call.
            val plain = readUriBytes(uri) ?: throw IllegalArgumentException("Não foi possível ler o Uri $uri")
            // With no resolver type, the extension of the last path segment is looked up:
            // "photo.png" gives "png" and so "image/png". A segment without a dot is passed whole.
            val mime = context.contentResolver.getType(uri)
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    uri.lastPathSegment?.substringAfterLast('.').orEmpty()
                )
            val fileName = uri.lastPathSegment

            val ciphertext = mediaCipher.encryptFile(plain, conversationId)
            // The size sent to the backend is the ciphertext length, not the original file length,
            // so it matches the bytes that are PUT.
            val size = ciphertext.size.toLong()

            // (1) presigned URL
            val urlResp = mediaApi.requestUploadUrl(
                UploadUrlRequest(
                    filename = fileName ?: "file",
                    contentType = mime ?: "application/octet-stream",
                    fileSize = size,
                ),
            )
            // A success code with an empty body also counts as failure, which keeps the later !!
            // from throwing.
            if (!urlResp.isSuccessful || urlResp.body() == null) {
                throw IllegalStateException("requestUploadUrl falhou: ${urlResp.code()}")
            }
            val presigned = urlResp.body()!!

            // (2) PUT cifrado na URL presigned
            val body = ciphertext.toRequestBody("application/octet-stream".toMediaTypeOrNull())
            // The body is declared as octet-stream whatever the original mime is, because the
            // bytes are ciphertext. The real mime goes only into the upload-url request and the
            // returned MediaRef.
            val putResp = mediaApi.putPresigned(presigned.uploadUrl, body)
            if (!putResp.isSuccessful) {
                throw IllegalStateException("PUT presigned falhou: ${putResp.code()}")
            }

            // (3) confirma
            val confirmResp = mediaApi.confirmUpload(
                ConfirmRequest(
                    mediaKey = presigned.key,
                    conversationId = conversationId,
                    mediaType = type,
                    mediaSize = size,
                ),
            )
            // This check runs after the PUT, so when it throws the blob may already be stored
            // under presigned.key.
            if (!confirmResp.isSuccessful) {
                throw IllegalStateException("confirmUpload falhou: ${confirmResp.code()}")
            }

            // conversationId is kept so downloadAndDecrypt can decrypt with the same conversation
            // key. thumbnailKey is always null here.
            MediaRef(
                key = presigned.key,
                type = type,
                size = size,
                thumbnailKey = null,
                conversationId = conversationId,
                mimeType = mime,
                fileName = fileName,
            )
        }

    /**
     * Baixa o blob cifrado e devolve o plaintext decifrado.
     */
    open suspend fun downloadAndDecrypt(ref: MediaRef): ByteArray = withContext(Dispatchers.IO) {
        val resp = mediaApi.downloadMedia(ref.key)
        if (!resp.isSuccessful || resp.body() == null) {
            throw IllegalStateException("downloadMedia falhou: ${resp.code()}")
        }
        // The whole blob is buffered before it is decrypted.
        val cipherBytes = resp.body()!!.bytes()
        mediaCipher.decryptFile(cipherBytes, ref.conversationId)
    }

    /** The decrypted media as a file in the app's cache, for players and viewers that read a file. */
    open suspend fun downloadToCache(ref: MediaRef): File {
        val plain = downloadAndDecrypt(ref)
        // The key is flattened into one file name, so "media/a/b.jpg" becomes "media_a_b.jpg". The
        // same key always maps to the same file, and a repeated download overwrites it.
        val name = ref.key.replace('/', '_').replace('\\', '_').replace("..", "__")
        return withContext(Dispatchers.IO) { File(context.cacheDir, name).apply { writeBytes(plain) } }
    }

    /**
     * Any non-success response gives null instead of an exception.
     */
    open suspend fun getQuota(): MediaQuotaResponse? {
        val resp = mediaApi.getQuota()
        return if (resp.isSuccessful) resp.body() else null
    }

    /**
     * Null both for a failed response and for a success without a body.
     */
    open suspend fun getSignedUrl(key: String): String? {
        val resp = mediaApi.getMediaUrl(key)
        return if (resp.isSuccessful) resp.body()?.url else null
    }

    /**
     * Only the HTTP status is reported, and the body is ignored.
     */
    suspend fun delete(key: String): Boolean {
        val resp = mediaApi.deleteMedia(key)
        return resp.isSuccessful
    }

    /**
     * Sobe o avatar do usuário logado, SEM cifra.
     *
     * Devolve a chave do objeto enviado.
     */
    open suspend fun uploadAvatar(uri: Uri): String = withContext(Dispatchers.IO) {
        val plain = readUriBytes(uri) ?: throw IllegalArgumentException("Não foi possível ler o Uri $uri")
        // Unlike uploadMedia, there is no extension lookup: an unknown type defaults to
        // image/jpeg, and the file name is always "avatar.jpg".
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        val size = plain.size.toLong()

        val urlResp = mediaApi.requestAvatarUploadUrl(
            AvatarUploadUrlRequest("avatar.jpg", mime, size),
        )
        if (!urlResp.isSuccessful || urlResp.body() == null) {
            throw IllegalStateException("requestAvatarUploadUrl falhou: ${urlResp.code()}")
        }
        val presigned = urlResp.body()!!

        // Avatar bytes are sent unencrypted with their real mime type.
        val body = plain.toRequestBody(mime.toMediaTypeOrNull())
        val putResp = mediaApi.putPresigned(presigned.uploadUrl, body)
        if (!putResp.isSuccessful) {
            throw IllegalStateException("PUT presigned avatar falhou: ${putResp.code()}")
        }

        // conversationId is left out, so ConfirmRequest uses its default for it.
        val confirmResp = mediaApi.confirmUpload(
            ConfirmRequest(
                mediaKey = presigned.key,
                mediaType = "image",
                mediaSize = size,
            ),
        )
        if (!confirmResp.isSuccessful) {
            throw IllegalStateException("confirmUpload avatar falhou: ${confirmResp.code()}")
        }
        presigned.key
    }

    /**
     * Returns null when the resolver gives no stream, and use closes the stream even if reading
     * throws.
     */
    private fun readUriBytes(uri: Uri): ByteArray? =
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
}
