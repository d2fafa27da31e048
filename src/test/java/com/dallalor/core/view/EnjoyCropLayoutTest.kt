package com.dallalor.core.view

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.dallalor.core.view.imagecrop.EnjoyCropLayout
import com.dallalor.core.view.imagecrop.core.clippath.ClipPathLayerView
import com.dallalor.core.view.imagecrop.core.clippath.ClipPathSquare
import com.dallalor.core.view.imagecrop.core.mask.ColorMask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The crop layout cuts out the part of the picture under its frame, as the avatar crop screen uses it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnjoyCropLayoutTest {

    @Test
    fun cropsThePartUnderTheFrame() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val crop = EnjoyCropLayout(activity)
        assertNull(crop.crop())

        // 400x400 picture: red in the middle 200x200, blue around it
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        for (x in 100 until 300) for (y in 100 until 300) bitmap.setPixel(x, y, Color.RED)
        crop.setImage(bitmap)
        val layer = ClipPathLayerView(activity)
        layer.setMask(ColorMask.getTranslucentMask())
        layer.setShape(ClipPathSquare(100f))
        crop.setLayerView(layer)
        crop.setRestrict(true)

        // laid out at 200x200: the picture is fitted at half size and the 100 px frame sits in the middle
        crop.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        crop.layout(0, 0, 200, 200)

        val out = crop.crop()!!
        assertEquals(200, out.width)
        assertEquals(200, out.height)
        assertEquals(Color.RED, out.getPixel(0, 0))
        assertEquals(Color.RED, out.getPixel(199, 199))
    }
}
