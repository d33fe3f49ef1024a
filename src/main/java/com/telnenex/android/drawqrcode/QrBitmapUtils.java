/*
 * Rasterises a QR BitMatrix into an RGB_565 Bitmap one pixel at a time, and writes a Bitmap out as
 * a PNG file. toBitmap picks an odd square cell size, then visits every module and paints it
 * through fillRect, drawDividedModule or drawModule according to drawType. drawDividedModule reads
 * pixels of cells drawn before it, so it depends on the column-major visiting order in toBitmap.
 */
package com.telnenex.android.drawqrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QrBitmapUtils {

    // drawType: 0 = filled cells, 1 = outlined cells with a center dot,
    // 2 = blue outlined cells with light gray empty cells inside the border
    public static Bitmap toBitmap(BitMatrix matrix,
                                  int base_size,
                                  int color,
                                  int drawType) {
        // A null matrix yields a null bitmap, which QrBitmapTask shows as a drawing error.
        if (null == matrix) {
            return null;
        }

        int rawSize = matrix.getWidth();
        // Cell size is base_size split across the modules, made odd so that cellSize / 2 is the
        // exact middle pixel, then raised to at least 15, which is itself odd. With base 400, a
        // 23-module matrix gives 17 and a 391-pixel bitmap, while 27 modules give 14, then 13,
        // then 15 and a 405-pixel bitmap, so the result can exceed base_size.
        int cellSize = base_size / rawSize;
        if (cellSize % 2 == 0) {
            cellSize--;
        }
        if (cellSize < 15) {
            cellSize = 15;
        }
        int size = cellSize * rawSize;

        // The bitmap is drawn pixel by pixel
        Bitmap pixels = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);

        int initX = 0, initY = 0;

        // Columns run in the outer loop, so the left and upper neighbours of a cell are always
        // drawn before it. drawDividedModule depends on this.
        for (int x = 0; x < rawSize; x++, initX += cellSize) {
            // initY restarts for each column while initX advances one cell per column, so module
            // (x, y) starts at pixel (x * cellSize, y * cellSize).
            initY = 0;
            for (int y = 0; y < rawSize; y++, initY += cellSize) {
                if (matrix.get(x, y)) {
                    // Only drawType 0, 1 and 2 paint dark modules; any other value leaves those
                    // cells as the bitmap was created.
                    if (drawType == 0) {
                        fillRect(pixels, initX, initY, cellSize, color);
                    } else if (1 == drawType) {
                        drawDividedModule(pixels, initX, initY, cellSize, color);
                    } else if (2 == drawType) {
                        drawModule(pixels, initX, initY, cellSize, Color.BLUE, true);
                    }
                } else {
                    // For drawType 2, light modules off the outer ring get a light gray outline,
                    // while the outer ring, which is the one-module margin QrEncodeTask requests,
                    // stays solid white.
                    if (2 == drawType && x != 0 && y != 0 && (rawSize - 1) != x && (rawSize - 1) != y) {
                        drawModule(pixels, initX, initY, cellSize, Color.LTGRAY, false);
                    } else {
                        fillRect(pixels, initX, initY, cellSize, Color.WHITE);
                    }
                }
            }
        }

        return pixels;
    }

    /**
     * Draws a dark module as a one-pixel outline with a centre dot. The right and bottom edges and
     * the centre always take color. A left or top edge pixel takes color unless the pixel just
     * across the edge already has color; in that case both turn white, erasing the border between
     * two dark modules. The comparisons rely on getPixel returning exactly color, which holds for
     * colors RGB_565 stores without loss, such as the black QrBitmapTask passes.
     */
    private static void drawDividedModule(Bitmap canvas,
                                          final int initX,
                                          final int initY,
                                          final int cellSize,
                                          final int color) {
        int toX = initX + cellSize - 1;
        int toY = initY + cellSize - 1;
        // With the odd cell size this is the true middle; for cellSize 15 the dot sits 7 pixels in
        // from each side.
        int centerX = initX + cellSize / 2;
        int centerY = initY + cellSize / 2;
        int white = Color.WHITE;

        for (int i = initY; i <= toY; i++) {
            for (int j = initX; j <= toX; j++) {
                int pixel;
                if (j == toX || i == toY) {
                    pixel = color;
                } else if (j == centerX && i == centerY) {
                    pixel = color;
                } else if (j == initX || i == initY) {
                    // Clear the neighbouring cell's edge so adjacent cells share a single line
                    if (j == initX && i == initY) {
                        // Cells start at multiples of at least 15, so this only holds for cells on
                        // the image's left or top edge, which have no neighbour to merge with and
                        // keep their edge.
                        if (j - 1 <= 0 || i - 1 <= 0) {
                            pixel = color;
                        } else {
                            // The corner pixel is cleared only when the left, upper and diagonal
                            // pixels all have color, so a corner where a dark neighbour touches on
                            // one side only keeps its pixel.
                            if (canvas.getPixel(j - 1, i) == color
                                    && canvas.getPixel(j, i - 1) == color
                                    && canvas.getPixel(j - 1, i - 1) == color) {
                                canvas.setPixel(j - 1, i, white);
                                canvas.setPixel(j, i - 1, white);
                                canvas.setPixel(j - 1, i - 1, white);
                                pixel = white;
                            } else {
                                pixel = color;
                            }
                        }
                    } else if (j == initX) {
                        if (j - 1 <= 0) {
                            pixel = color;
                        } else {
                            if (canvas.getPixel(j - 1, i) == color) {
                                canvas.setPixel(j - 1, i, white);
                                pixel = white;
                            } else {
                                pixel = color;
                            }
                        }
                    } else {
                        if (i - 1 <= 0) {
                            pixel = color;
                        } else {
                            if (canvas.getPixel(j, i - 1) == color) {
                                canvas.setPixel(j, i - 1, white);
                                pixel = white;
                            } else {
                                pixel = color;
                            }
                        }
                    }
                } else {
                    // Everything inside the outline except the centre dot is white.
                    pixel = white;
                }
                canvas.setPixel(j, i, pixel);
            }
        }
    }

    /**
     * Draws a module as a one-pixel outline in fillColor around a white interior, plus a centre
     * dot in fillColor when star is true; unlike drawDividedModule it never reads or changes
     * neighbouring pixels.
     */
    private static void drawModule(Bitmap canvas,
                                   final int initX,
                                   final int initY,
                                   final int cellSize,
                                   int fillColor,
                                   boolean star) {
        int toX = initX + cellSize - 1;
        int toY = initY + cellSize - 1;
        int centerX = initX + cellSize / 2;
        int centerY = initY + cellSize / 2;
        int white = Color.WHITE;

        for (int i = initY; i <= toY; i++) {
            for (int j = initX; j <= toX; j++) {
                int pixel;
                if (j == toX || i == toY) {
                    pixel = fillColor;
                } else if (j == initX || i == initY) {
                    pixel = fillColor;
                } else {
                    if (star && j == centerX && i == centerY) {
                        pixel = fillColor;
                    } else {
                        pixel = white;
                    }
                }
                canvas.setPixel(j, i, pixel);
            }
        }
    }

    /**
     * Writes the bitmap as a PNG to imagePath, replacing any existing file. A null or empty path
     * returns false without touching the file system; otherwise true is returned once the stream
     * is written. IOException from creating or writing the file reaches the caller, and the stream
     * is closed in the finally block either way.
     */
    public static boolean saveBitmap(final Bitmap qrImageBmp, final String imagePath) throws IOException {
        boolean result = false;
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect here.
                qrImageBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            } finally {
                stream.close();
            }
            result = true;
        }

        return result;
    }

    /**
     * Paints the cellSize square from (initX, initY) with both end coordinates inclusive, so
     * adjacent cells tile the bitmap with no gap or overlap.
     */
    private static void fillRect(Bitmap canvas,
                                 final int initX,
                                 final int initY,
                                 final int cellSize,
                                 int fillColor) {

        int toX = initX + cellSize - 1;
        int toY = initY + cellSize - 1;

        for (int i = initY; i <= toY; i++) {
            for (int j = initX; j <= toX; j++) {
                canvas.setPixel(j, i, fillColor);
            }
        }
    }
}
