// Stand-in for the lender's server (test support only, not shipped in the app): draws the picture
// codes and reads the uploaded ID card and face pictures. No OCR or face matching is served; the
// identity it answers is derived from a hash of the picture bytes.
package lender;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

final class LenderPictures {
    /** Seven-segment patterns of 0-9; bit 0 = top, 1 = top right, 2 = bottom right, 3 = bottom,
     * 4 = bottom left, 5 = top left, 6 = middle. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final String[] SURNAMES = {"王", "李", "张", "刘", "陈", "杨", "赵", "黄", "周", "吴"};
    private static final String[] GIVEN = {"伟", "芳", "娜", "敏", "静", "磊", "洋", "勇", "军", "杰", "婷", "强"};
    private static final String[] REGIONS = {"110101", "310101", "440103", "330102", "510104", "420102"};

    private LenderPictures() {
    }

    /** A PNG of the digits drawn as seven-segment figures (no fonts needed). */
    static byte[] pictureCode(String digits, Random random) {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < digits.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            int pattern = SEGMENTS[digits.charAt(i) - '0'];
            int x = 10 + i * 22 + random.nextInt(3);
            int y = 6 + random.nextInt(4);
            int w = 14, h = 26, t = 3;
            int[][] bars = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2},
                    {x, y + h - t, w, t}, {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
            for (int s = 0; s < bars.length; s++) {
                if ((pattern >> s & 1) != 0) {
                    g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The bytes of a Base64 picture (line breaks allowed) that decodes as an image, else null. */
    static byte[] readImage(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            return ImageIO.read(new ByteArrayInputStream(bytes)) == null ? null : bytes;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** {name, 18-digit ID number}, both derived from the bytes. */
    static String[] identityOf(byte[] bytes) {
        byte[] h = sha256(bytes);
        String name = SURNAMES[u(h[0]) % SURNAMES.length] + GIVEN[u(h[1]) % GIVEN.length]
                + (u(h[2]) % 2 == 0 ? "" : GIVEN[u(h[3]) % GIVEN.length]);
        LocalDate birth = LocalDate.of(1970, 1, 1).plusDays((u(h[4]) << 8 | u(h[5])) % 10950);
        return new String[]{name, REGIONS[u(h[6]) % REGIONS.length] + birth.format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format(Locale.ROOT, "%04d", (u(h[7]) << 8 | u(h[8])) % 10000)};
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int u(byte b) {
        return b & 0xFF;
    }
}
