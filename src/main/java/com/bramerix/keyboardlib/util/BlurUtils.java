/*
 * Blurs a bitmap with the RenderScript intrinsic blur after shrinking it to a tenth of its size,
 * and returns the blurred small copy; a null bitmap gives null.
 */
package com.bramerix.keyboardlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils
{

    /**
     * 模糊背景
     *
     * @param context
     *            上下文
     * @param bitmap
     *            Bitmap 源图
     * @param radius
     *            float 模糊半径0-25
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius)
    {
        if (bitmap == null)
        {
            return null;
        }

        // Downscaling cuts the pixels the blur must touch and widens its effect on the picture; a
        // 1080 by 1920 source becomes 108 by 192, and that is the size returned.
        float scale = 0.1f;
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth()
                * scale), Math.round(bitmap.getHeight() * scale), false);
        // Output starts as a copy of the scaled bitmap so the out allocation matches its size and
        // format.
        Bitmap output = Bitmap.createBitmap(bitmap);
        final RenderScript rs = RenderScript.create(context);
        final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        final Allocation allOut = Allocation.createFromBitmap(rs, output);

        blurScript.setRadius(radius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(output);
        // Allocations, script and context are released on each call.
        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        rs.destroy();

        return output;
    }

}
