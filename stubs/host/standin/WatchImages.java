package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.sonyericsson.extras.smartwatch.image.BitMagician;
import com.sonyericsson.j2.commands.Command;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Part of the watch stand-in: turns the images the app sends into PNG files a person can open.
 * The watch knows each image's form from the command that carries it: 10-bit indexed (a 1024
 * colour RGB565 palette, then 10-bit indexes), 8-bit indexed (a 256 colour palette, then a byte a
 * pixel), 4-bit alpha (two pixels a byte, drawn white on black) and RGB565 with or without a
 * 4-bit alpha plane. Sizes the payload does not carry are those the app renders
 * (NewmanImageFactory): widget images 128x110 (10-bit), event images carry their width and
 * height (10-bit), app names 56x16 and action button texts 106x16 (4-bit), event text blocks 110
 * wide (4-bit), app icons 36x36 and standby images 40x40 (8-bit), event and notification icons
 * 18x18 (RGB565 + 4-bit alpha), event backgrounds 128x55 and control images (RGB565).
 */
public class WatchImages {

    private enum Form { TEN_BIT, EIGHT_BIT, FOUR_BIT, RGB565, RGB565_A4 }

    /** A 128x128 4-bit text block of a text notification. */
    private static final int TEXT_BLOCK = 128 * 128 / 2;

    private final File dir;
    private int count;

    public WatchImages(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * Saves the image a frame carries; returns the file name and the image's size, or null when
     * it carries none.
     */
    public String save(int id, byte[] payload) {
        Bitmap bitmap;
        try {
            bitmap = decode(id, payload);
        } catch (RuntimeException e) {
            return "undecodable";
        }
        if (bitmap == null) {
            return null;
        }
        File file = new File(dir, String.format("%03d-%s.png", ++count, WatchStandIn.name(id)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return "unsaved";
        }
        return file.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    static Bitmap decode(int id, byte[] p) {
        if (p.length < 4) {
            return null;
        }
        switch (id) {
        case Command.COMMAND_WIDGET_IMAGE_RSP:
            return decode(Form.TEN_BIT, 128, p);
        case Command.COMMAND_EVENT_IMAGE_RSP: // width, height, then 10-bit indexed
            return crop(decode(Form.TEN_BIT, p[0] & 0xff, Arrays.copyOfRange(p, 2, p.length)),
                    p[1] & 0xff);
        case Command.COMMAND_APP_NAME_RSP: // the name as an image
        case Command.COMMAND_EVENT_ACTION_BUTTON_TEXT_RSP:
            return decode(Form.FOUR_BIT, id == Command.COMMAND_APP_NAME_RSP ? 56 : 106, p);
        case Command.COMMAND_EVENT_TEXT_BLOCK_RSP: // text height, then 4-bit alpha rows 110 wide
            return crop(decode(Form.FOUR_BIT, 110, Arrays.copyOfRange(p, 1, p.length)), p[0] & 0xff);
        case Command.COMMAND_APP_ICON_RSP:
        case Command.COMMAND_EVENT_ICON_RSP:
        case Command.COMMAND_NOTIFICATION_ICON_RSP:
            return p.length % 5 == 0 ? decode(Form.RGB565_A4, 0, p) : decode(Form.EIGHT_BIT, 0, p);
        case Command.COMMAND_EVENT_BACKGROUND_RSP:
            return decode(Form.RGB565, 128, p);
        case Command.COMMAND_OPEN_APP_IMAGE:
            // The control image: x, y, then RGB565 (taken as reaching the right edge if it fits).
            int w = 128 - (p[0] & 0xff);
            return decode(Form.RGB565, (p.length - 2) / 2 % w == 0 ? w : 128,
                    Arrays.copyOfRange(p, 2, p.length));
        case Command.COMMAND_NOTIFICATION_STANDBY_IMAGE_RSP:
            // An 8-bit indexed icon; for text notifications a 128x128 4-bit text block, two zero
            // bytes and the 8-bit indexed icon, shown one above the other.
            if (p.length > TEXT_BLOCK + 2 + 512) {
                return stack(decode(Form.FOUR_BIT, 128, Arrays.copyOf(p, TEXT_BLOCK)),
                        decode(Form.EIGHT_BIT, 0, Arrays.copyOfRange(p, TEXT_BLOCK + 2, p.length)));
            }
            return decode(Form.EIGHT_BIT, 0, p);
        default:
            return null;
        }
    }

    /** The bitmap's top rows, when height is less than its own. */
    private static Bitmap crop(Bitmap b, int height) {
        return b == null || height <= 0 || height >= b.getHeight() ? b
                : Bitmap.createBitmap(b, 0, 0, b.getWidth(), height);
    }

    private static Bitmap stack(Bitmap top, Bitmap bottom) {
        Bitmap both = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(both);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return both;
    }

    /** A width of 0 means square. */
    private static Bitmap decode(Form form, int width, byte[] p) {
        int[] colors;
        switch (form) {
        case TEN_BIT: {
            int[] indexes = BitMagician.readIntsAs10bitDataFromArray(Arrays.copyOfRange(p, 2048, p.length));
            colors = new int[indexes.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = rgb565(p, indexes[i] * 2);
            }
            break;
        }
        case EIGHT_BIT: {
            colors = new int[p.length - 512];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = rgb565(p, (p[512 + i] & 0xff) * 2);
            }
            break;
        }
        case FOUR_BIT: {
            int bytesPerRow = (width + 1) / 2;
            int rows = p.length / bytesPerRow;
            colors = new int[width * rows];
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < width; x++) {
                    int b = p[y * bytesPerRow + x / 2] & 0xff;
                    int level = (x % 2 == 0 ? b >> 4 : b & 0x0f) * 17;
                    colors[y * width + x] = 0xff000000 | level << 16 | level << 8 | level;
                }
            }
            break;
        }
        case RGB565_A4: {
            int n = p.length * 2 / 5;
            colors = new int[n];
            for (int i = 0; i < n; i++) {
                int a = p[n * 2 + i / 2] & 0xff;
                int alpha = (i % 2 == 0 ? a >> 4 : a & 0x0f) * 17;
                colors[i] = (rgb565(p, i * 2) & 0xffffff) | alpha << 24;
            }
            break;
        }
        default: {
            colors = new int[p.length / 2];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = rgb565(p, i * 2);
            }
            break;
        }
        }
        int w = width > 0 ? width : (int) Math.sqrt(colors.length);
        int h = colors.length / w;
        if (w == 0 || h == 0) {
            return null;
        }
        return Bitmap.createBitmap(Arrays.copyOf(colors, w * h), w, h, Bitmap.Config.ARGB_8888);
    }

    /** The RGB565 colour stored low byte first at offset. */
    private static int rgb565(byte[] p, int offset) {
        int v = (p[offset] & 0xff) | (p[offset + 1] & 0xff) << 8;
        int r = (v >> 11) & 0x1f;
        int g = (v >> 5) & 0x3f;
        int b = v & 0x1f;
        return 0xff000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
    }
}
