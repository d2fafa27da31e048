package com.dallalor.core.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrAndTransportTest {

    /** A QR code made by QrCodeUtil reads back to the same text. */
    @Test
    fun qrCodeIsMadeAndReadBack() {
        val url = "https://share.example/questionShare/exShare.html?exerciseID=42"
        val bitmap = QrCodeUtil.createQrcodeImage(url, 400, null)!!
        assertEquals(400, bitmap.width)
        assertEquals(url, QrCodeUtil.scanningImage(bitmap)!!.text)
        assertNull(QrCodeUtil.createQrcodeImage("", 400, null))
    }

    /** Bodies encrypted for the backend decrypt to the same JSON; plain JSON is not cipher text. */
    @Test
    fun transportEncryptionRoundTrips() {
        val json = "{\"phone\":\"13812345678\",\"name\":\"张三\"}"
        val cipher = AESOperator.encrypt(json)
        assertTrue(cipher.isNotEmpty() && !cipher.contains("phone"))
        assertEquals(json, AESOperator.decrypt(cipher))
        assertEquals(json, AESOperator.decrypt(cipher.chunked(16).joinToString("\n")))
        assertNull(AESOperator.decrypt("{\"code\":\"200\",\"message\":\"ok\"}"))
    }
}
