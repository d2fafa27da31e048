package com.dallalor.core.util

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The build: Robolectric reads the resource package and the library's code runs on its framework. */
@RunWith(RobolectricTestRunner::class)
class BuildSmokeTest {
    @Test
    fun resourcePackageAndLibraryCodeRun() {
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals("com.zenratia.A6072114656807", ctx.packageName)
        val png = File.createTempFile("img", ".bin").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47)) }
        assertEquals(FileTypeUtil.PNG, FileTypeUtil.getImagesFormat(png.path))
    }
}
