/*
 * Scales an image file to a given width and height and writes the result as PNG. main turns its
 * four command-line arguments into files and sizes and hands them to saveScaledImage on the shared
 * INSTANCE.
 */
package com.daltalin.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import unnamed.Checks;

public final class ImageScaler {
    public static final ImageScaler INSTANCE = new ImageScaler();
    
    public static final void main(String[] args) throws FileNotFoundException {
        Checks.checkParameterNotNull(args, "args");
        // With no arguments it prints usage and exits with status 0; with more than four it prints
        // an error and exits with status 1.
        if ((args.length == 0)) {
            System.out.println((Object) "Scales an tile\nUsage:\nscaleimage [input] [output] [new width] [new height]");
            System.exit(0);
        } else if (args.length > 4) {
            System.err.println("Too many arguments");
            System.exit(1);
        }
        File file = new File(args[0]);
        File file1 = new File(args[1]);
        // Width and height must be decimal integers, or parseInt throws NumberFormatException.
        int parseInt = Integer.parseInt(args[2]);
        int parseInt1 = Integer.parseInt(args[3]);
        INSTANCE.saveScaledImage(file, file1, parseInt, parseInt1);
    }
    
    public final void saveScaledImage(File input, File output, int width, int height) throws FileNotFoundException {
        Checks.checkParameterNotNull(input, "input");
        Checks.checkParameterNotNull(output, "output");
        File parentFile = output.getParentFile();
        // A bare file name has no parent directory, so nothing needs creating.
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        // Filtering is off, so pixels are sampled without smoothing. The quality value of 100 has
        // no effect for lossless PNG.
        Bitmap.createScaledBitmap(BitmapFactory.decodeFile(input.getPath()), width, height, false).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(output));
    }
}
