package com.pellevan.watermarkme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainBaseActivity as a user does, from the launcher or with a VIEW intent on
 * the image named by -Dimage, and writes a PNG of the window to -Dout.
 * Run it with: mvn test -Dtest=StartApp -Dout=screen.png [-Dimage=photo.jpg]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class StartApp extends AppDriver {

    @Test
    public void start() throws Exception {
        String image = System.getProperty("image", "");
        if (image.isEmpty())
            launch(new Intent(Intent.ACTION_MAIN));
        else
            launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(image).getAbsoluteFile()), "image/*"));
        settle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("out", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
