package com.belnotec.yegameSdk;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the H5 shell under Robolectric against the server stand-in, does what the game
 * page does first (youyusdk.apkLogin()) and prints what came back. Not a test: run it with
 * mvn test -Dtest=ShellStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellStart extends ShellTestBase {

    @Test
    public void start() throws Exception {
        startShell();
        System.out.println("[start] server stand-in: " + server.url());
        System.out.println("[start] the shell loaded: " + lastUrl());

        page().apkLogin();
        waitUntil("a login screen shows", () -> dialog() != null && dialog().isShowing());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("[start] dialog " + d.getClass().getSimpleName() + ": " + texts(d));
            }
        }
        System.out.println("[start] last toast: " + toast());
        System.out.println("[start] screen: " + screenshot(new File("target/shell-start.png")).getAbsolutePath());
    }

    /** The activity's window with every showing dialog drawn over it, centred, as a PNG. */
    private File screenshot(File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                View v = d.getWindow().getDecorView();
                canvas.save();
                canvas.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
                v.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
