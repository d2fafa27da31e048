/*
 * Serializes a request object to JSON with the Gson type adapter, encrypts the JSON text with
 * AESOperator, and sends the single-line result as a text/plain body. If the serialization is
 * empty, the body is empty.
 */
package com.dallalor.zenratia.net.convert

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.dallalor.core.util.AESOperator
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

/**
 * description: 数据加密转换器
 */
class EncryptedGsonRequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {
    private val MEDIA_TYPE_JSON: MediaType = "application/json; charset=UTF-8".toMediaTypeOrNull()!!
    private val MEDIA_TYPE_TEXT: MediaType = "text/plain; charset=UTF-8".toMediaTypeOrNull()!!

    private val UTF_8 = Charset.forName("UTF-8")
    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        jsonWriter.close()
        // Reading the buffer as UTF-8 drains it, so this has to come after closing the writer,
        // which flushes the written JSON into the buffer.
        val requestBody = buffer.readUtf8()
        var encryptData = ""
        if (requestBody.isEmpty()) {
            // readUtf8 has already drained the buffer, so this body has no bytes.
            return RequestBody.create(MEDIA_TYPE_TEXT, buffer.readByteString())
        } else {
            encryptData = AESOperator.encrypt(requestBody)
            // Line breaks in the encrypted text are stripped so the body is sent as one line.
            encryptData = encryptData.replace("\n", "")
        }
        return RequestBody.create(MEDIA_TYPE_TEXT, encryptData)
    }
}
