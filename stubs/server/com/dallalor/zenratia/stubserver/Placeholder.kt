// Stand-in for the app's backend: the pictures the seed names (banners, icons, product logos) are plain
// placeholders, one solid colour each (picked from the name), written as a small PNG; its documents (".pdf")
// one-page PDFs holding one solid rectangle.
package com.dallalor.zenratia.stubserver

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

object Placeholder {
    private val colours = intArrayOf(0x1E6FFF, 0xFF8A00, 0x2BB673, 0xE5484D, 0x7C5CFF, 0x00A3BF)

    fun png(name: String, w: Int = 48, h: Int = 48): ByteArray {
        val c = colours[Math.floorMod(name.hashCode(), colours.size)]
        val raw = ByteArrayOutputStream()
        for (y in 0 until h) {
            raw.write(0)
            repeat(w) { raw.write(c shr 16 and 255); raw.write(c shr 8 and 255); raw.write(c and 255) }
        }
        val idat = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        val ihdr = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(w); writeInt(h); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk(d, "IHDR", ihdr.toByteArray())
        chunk(d, "IDAT", idat.toByteArray())
        chunk(d, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    fun pdf(name: String): ByteArray {
        val c = colours[Math.floorMod(name.hashCode(), colours.size)]
        val fill = String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f rg 72 72 451 698 re f", (c shr 16 and 255) / 255.0, (c shr 8 and 255) / 255.0, (c and 255) / 255.0)
        val objs = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R >>", "<< /Length ${fill.length} >>\nstream\n$fill\nendstream")
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.US_ASCII)
    }

    private fun chunk(d: DataOutputStream, type: String, data: ByteArray) {
        d.writeInt(data.size)
        val t = type.toByteArray(Charsets.US_ASCII)
        d.write(t)
        d.write(data)
        d.writeInt(CRC32().apply { update(t); update(data) }.value.toInt())
    }
}
