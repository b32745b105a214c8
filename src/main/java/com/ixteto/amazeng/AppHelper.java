/*
 * Shared static state and helpers for the app's screens: a fixed pool of four threads for
 * background work, a trophy byte buffer kept in step with a file in app storage, the current color
 * scheme, and unit conversions for ad and layout sizing. loadTrophies fills trophyData from disk
 * and saveTrophies writes the whole buffer back, so callers change the buffer in memory between
 * the two calls. The public color fields start at defaults and applyPalette overwrites them
 * together from one row of the palettes table, so readers see whichever palette was applied last.
 */
package com.ixteto.amazeng;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AppHelper {
    /**
     * Core and maximum size are both 4 and the queue is unbounded, so at most four tasks run at
     * once and any further task waits in the queue instead of being rejected; the five-second
     * keep-alive never applies, because no thread beyond the core four is ever created.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /**
     * Fixed buffer of 170 * 3 = 510 bytes; its length caps what loadTrophies copies in and is
     * exactly what saveTrophies writes out. The reference is final, so every reader shares this
     * one array while its contents change.
     */
    public static final byte[] trophyData = new byte[170 * 3];
    /**
     * Defaults that hold until applyPalette runs; after that the fields take a table row in order:
     * primary from index 0, secondary 1, tertiary 2, quaternary 3, surface 4 and contrast 5.
     */
    public static int primaryColor = colorFromRgb(0.45490196f, 0.5019608f, 0.9137255f);
    public static int secondaryColor = Color.BLUE;
    public static int tertiaryColor = colorFromRgb(0.5647059f, 0.8f, 0.95686275f);
    public static int quaternaryColor = colorFromRgb(0.84705883f, 0.24705882f, 0.5294118f);
    public static int highlightColor = colorFromRgb(0.9882353f, 0.8039216f, 0.015686275f);
    public static int surfaceColor = colorFromRgb(0.9254902f, 0.9254902f, 0.9254902f);
    public static int contrastColor = Color.WHITE;
    /**
     * Table indexed by applyPalette modulo its length; each of the 23 rows holds six colors in the
     * field order primary, secondary, tertiary, quaternary, surface, contrast, and every row ends
     * with white as its contrast color.
     */
    private static final int[][] palettes = new int[][] {
            {
                    colorFromRgb(0.45490196f, 0.5019608f, 0.9137255f),
                    colorFromRgb(0.6509804f, 0.2901961f, 0.7882353f),
                    colorFromRgb(0.5647059f, 0.8f, 0.95686275f),
                    colorFromRgb(0.84705883f, 0.24705882f, 0.5294118f),
                    colorFromRgb(0.9254902f, 0.9254902f, 0.9254902f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.53333336f, 0.3764706f, 0.8156863f),
                    colorFromRgb(0.6509804f, 0.2901961f, 0.7882353f),
                    colorFromRgb(0.75686276f, 0.78431374f, 0.89411765f),
                    colorFromRgb(0.6509804f, 0.2901961f, 0.7882353f),
                    colorFromRgb(0.8727558f, 0.8767977f, 0.9254902f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.3372549f, 0.5019608f, 0.9137255f),
                    colorFromRgb(0.5176471f, 0.80784315f, 0.92156863f),
                    colorFromRgb(0.3529412f, 0.7254902f, 0.91764706f),
                    colorFromRgb(0.75686276f, 0.78431374f, 0.89411765f),
                    colorFromRgb(0.8300998f, 0.9789825f, 0.9852826f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.40784314f, 0.47058824f, 0.39215687f),
                    colorFromRgb(0.19215687f, 0.4392157f, 0.5568628f),
                    colorFromRgb(0.56078434f, 0.75686276f, 0.8901961f),
                    colorFromRgb(0.3137255f, 0.52156866f, 0.64705884f),
                    colorFromRgb(0.96862745f, 0.9764706f, 0.9843137f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.019607844f, 0.21960784f, 0.41960785f),
                    colorFromRgb(0.21568628f, 0.5882353f, 0.5137255f),
                    colorFromRgb(0.36078432f, 0.85882354f, 0.58431375f),
                    colorFromRgb(0.5568628f, 0.89411765f, 0.6862745f),
                    colorFromRgb(0.92941177f, 0.9607843f, 0.88235295f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.24705882f, 0.22352941f, 0.19215687f),
                    colorFromRgb(0.42745098f, 0.4745098f, 0.4509804f),
                    colorFromRgb(0.69803923f, 0.69803923f, 0.63529414f),
                    colorFromRgb(0.90588236f, 0.7294118f, 0.627451f),
                    colorFromRgb(0.8980392f, 0.85490197f, 0.80784315f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.6509804f, 0.2901961f, 0.7882353f),
                    colorFromRgb(0.9882353f, 0.8039216f, 0.015686275f),
                    colorFromRgb(1.0f, 0.7058824f, 0.56078434f),
                    colorFromRgb(0.9607843f, 0.9019608f, 0.8f),
                    colorFromRgb(0.7577579f, 0.9137255f, 0.9322237f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.011764706f, 0.4509804f, 0.40392157f),
                    colorFromRgb(0f, 0.15686275f, 0.12156863f),
                    colorFromRgb(0.74509805f, 0.6431373f, 0.18039216f),
                    colorFromRgb(0.48235294f, 0.5372549f, 0.35686275f),
                    colorFromRgb(0.48235294f, 0.83137256f, 0.8f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.20784314f, 0.10980392f, 0.3019608f),
                    colorFromRgb(0.4627451f, 0.32156864f, 0.52156866f),
                    colorFromRgb(0.9607843f, 0.67058825f, 0.6f),
                    colorFromRgb(1.0f, 0.49411765f, 0.37254903f),
                    colorFromRgb(1.0f, 0.95026714f, 0.9019764f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.18039216f, 0.19607843f, 0.23529412f),
                    colorFromRgb(0.16862746f, 0.25882354f, 0.31764707f),
                    colorFromRgb(0.35686275f, 0.49019608f, 0.5294118f),
                    colorFromRgb(0.27058825f, 0.25490198f, 0.36862746f),
                    colorFromRgb(0.5686275f, 0.7019608f, 0.7372549f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.24705882f, 0.22352941f, 0.19215687f),
                    colorFromRgb(0.42745098f, 0.4745098f, 0.4509804f),
                    colorFromRgb(0.69803923f, 0.69803923f, 0.63529414f),
                    colorFromRgb(0.90588236f, 0.7294118f, 0.627451f),
                    colorFromRgb(0.8980392f, 0.85490197f, 0.80784315f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.21176471f, 0.21960784f, 0.29803923f),
                    colorFromRgb(0.42745098f, 0.4745098f, 0.4509804f),
                    colorFromRgb(0.8901961f, 0.7294118f, 0.7019608f),
                    colorFromRgb(0.38039216f, 0.22745098f, 0.2627451f),
                    colorFromRgb(0.9137255f, 0.8627451f, 0.8039216f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.40784314f, 0.47058824f, 0.39215687f),
                    colorFromRgb(0.19215687f, 0.4392157f, 0.5568628f),
                    colorFromRgb(0.56078434f, 0.75686276f, 0.8901961f),
                    colorFromRgb(0.3137255f, 0.52156866f, 0.64705884f),
                    colorFromRgb(0.96862745f, 0.9764706f, 0.9843137f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.09803922f, 0.18039216f, 0.35686275f),
                    colorFromRgb(0.11372549f, 0.39607844f, 0.6509804f),
                    colorFromRgb(0.44705883f, 0.63529414f, 0.7529412f),
                    colorFromRgb(0f, 0.45490196f, 0.24705882f),
                    colorFromRgb(0.9490196f, 0.6313726f, 0.015686275f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.8862745f, 0.49019608f, 0.3764706f),
                    colorFromRgb(0.52156866f, 0.8627451f, 0.6901961f),
                    colorFromRgb(0.9098039f, 0.65882355f, 0.4862745f),
                    colorFromRgb(0.7647059f, 0.5529412f, 0.61960787f),
                    colorFromRgb(0.25490198f, 0.7019608f, 0.6392157f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.14117648f, 0.13725491f, 0.50980395f),
                    colorFromRgb(0.33333334f, 0.23921569f, 0.40392157f),
                    colorFromRgb(0.9647059f, 0.29803923f, 0.44705883f),
                    colorFromRgb(0.6f, 0.4509804f, 0.5568628f),
                    colorFromRgb(0.18431373f, 0.18431373f, 0.63529414f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.5529412f, 0.5294118f, 0.25490198f),
                    colorFromRgb(0.39607844f, 0.6156863f, 0.7411765f),
                    colorFromRgb(0.85490197f, 0.6784314f, 0.5254902f),
                    colorFromRgb(0.7372549f, 0.59607846f, 0.41568628f),
                    colorFromRgb(0.9843137f, 0.93333334f, 0.75686276f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.019607844f, 0.21960784f, 0.41960785f),
                    colorFromRgb(0.21568628f, 0.5882353f, 0.5137255f),
                    colorFromRgb(0.36078432f, 0.85882354f, 0.58431375f),
                    colorFromRgb(0.5568628f, 0.89411765f, 0.6862745f),
                    colorFromRgb(0.92941177f, 0.9607843f, 0.88235295f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.15294118f, 0.15294118f, 0.15294118f),
                    colorFromRgb(0.45490196f, 0.45490196f, 0.45490196f),
                    colorFromRgb(1.0f, 0.39607844f, 0.18431373f),
                    colorFromRgb(1.0f, 0.89411765f, 0f),
                    colorFromRgb(0.078431375f, 0.654902f, 0.42352942f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.3372549f, 0.5019608f, 0.9137255f),
                    colorFromRgb(0.5176471f, 0.80784315f, 0.92156863f),
                    colorFromRgb(0.3529412f, 0.7254902f, 0.91764706f),
                    colorFromRgb(0.75686276f, 0.78431374f, 0.89411765f),
                    colorFromRgb(0.53333336f, 0.3764706f, 0.8156863f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.6509804f, 0.2901961f, 0.7882353f),
                    colorFromRgb(0.9882353f, 0.8039216f, 0.015686275f),
                    colorFromRgb(1.0f, 0.7058824f, 0.56078434f),
                    colorFromRgb(0.9607843f, 0.9019608f, 0.8f),
                    colorFromRgb(0.09019608f, 0.9137255f, 0.8784314f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.6313726f, 0.7647059f, 0.81960785f),
                    colorFromRgb(0.7019608f, 0.60784316f, 0.78431374f),
                    colorFromRgb(0.9411765f, 0.92156863f, 0.95686275f),
                    colorFromRgb(0.94509804f, 0.44705883f, 0.6313726f),
                    colorFromRgb(0.9019608f, 0.2627451f, 0.59607846f),
                    Color.WHITE
            },
            {
                    colorFromRgb(0.12156863f, 0.14901961f, 0.019607844f),
                    colorFromRgb(0.12156863f, 0.39607844f, 0.12941177f),
                    colorFromRgb(0.3254902f, 0.5647059f, 0.05882353f),
                    colorFromRgb(0.6431373f, 0.654902f, 0.11764706f),
                    colorFromRgb(0.8392157f, 0.80784315f, 0.08235294f),
                    Color.WHITE
            }
    };

    /**
     * Builds an opaque color from channel values between 0 and 1. From API 26 on, the float
     * overload of Color.argb is used; on older releases each channel is scaled by 255 and
     * truncated toward zero, so 1.0 gives 255 and 0.5 gives 127.
     */
    private static int colorFromRgb(float r, float g, float b) {
        int c;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            c = Color.argb(1.0f, r, g, b);
        else
            c = Color.argb(255, (int) (255f * r), (int) (255f * g), (int) (255f * b));
        return c;
    }

    /**
     * Converts dp to physical pixels by the ratio of the screen's dpi to the 160 dpi baseline; for
     * example, 8 dp on a 480 dpi screen gives 8 * 480 / 160 = 24 px. The float result is not
     * rounded.
     */
    static float dpToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        // The cast to float before the division keeps the fraction; integer division would turn
        // 420 / 160 into 2 instead of 2.625.
        return (dp * ((float) densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns an anchored adaptive banner size as wide as the default display in the current
     * orientation. The ad size call takes dp, so the pixel width is divided by the density: 1080
     * px at density 2.625 gives 411.4, truncated to 411.
     */
    public static AdSize getAdSize(AppCompatActivity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Resets trophyData to zeros and then lays the saved bytes over it if the file exists. A
     * missing file leaves all zeros, a shorter file fills only its own length, and a longer one is
     * cut at 510 bytes. A read error is printed and leaves the buffer all zero, since the copy
     * only runs after a full read.
     */
    static void loadTrophies(Context context) {
        // trophies
        for (int i = 0; i < trophyData.length; i++)
            trophyData[i] = 0;
        // Same directory and file name as saveTrophies, so both methods work on one file.
        File file = new File(context.getFilesDir(), "trophies.dat");
        if (file.exists()) {
            androidx.core.util.AtomicFile atomicFile = new androidx.core.util.AtomicFile(file);
            try {
                byte[] dat = atomicFile.readFully();
                // Math.min bounds the copy by both lengths, so neither a longer nor a shorter file
                // can overrun either array.
                int count = Math.min(trophyData.length, dat.length);
                System.arraycopy(dat, 0, trophyData, 0, count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes all 510 bytes through AtomicFile: startWrite opens a separate stream, finishWrite
     * commits it as the file, and on an IOException failWrite discards the partial write, so the
     * previously saved contents stay in place.
     */
    public static void saveTrophies(Context context) {
        File file = new File(context.getFilesDir(), "trophies.dat");
        androidx.core.util.AtomicFile atomicFile = new androidx.core.util.AtomicFile(file);
        FileOutputStream dataFile = null;
        try {
            dataFile = atomicFile.startWrite();
            dataFile.write(trophyData);
            atomicFile.finishWrite(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
            atomicFile.failWrite(dataFile);
        }
    }

    /**
     * Sets all the color fields at once. The value -1 selects a fixed scheme with black surface
     * and contrast instead of a table row; any other value picks palettes[colors % 23], so 25
     * gives row 2 and 23 gives row 0. Java's % keeps the sign of the dividend, so callers must
     * pass -1 or a non-negative number.
     */
    public static void applyPalette(int colors) {
        if (colors == -1) {
            // Fixed opaque ARGB values for the -1 scheme; highlightColor is not set in this branch
            // because the line after the if/else sets it for both.
            primaryColor = 0xFFFFFF00;
            secondaryColor = 0xFFFF00FF;
            tertiaryColor = 0xFF00FF00;
            quaternaryColor = 0xFFFF0000;
            surfaceColor = Color.BLACK;
            contrastColor = Color.BLACK;
        } else {
            int[] palette = palettes[colors % palettes.length];
            primaryColor = palette[0];
            secondaryColor = palette[1];
            tertiaryColor = palette[2];
            quaternaryColor = palette[3];
            surfaceColor = palette[4];
            contrastColor = palette[5];
        }
        // highlightColor takes the same value whatever palette is chosen, the -1 scheme included,
        // and it matches its field default.
        highlightColor = colorFromRgb(0.9882353f, 0.8039216f, 0.015686275f);
    }
}
