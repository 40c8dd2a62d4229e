/*
 * Shared helpers for random numbers, drawing sprites and bitmap-font text, and reading and writing
 * byte arrays. Both images are loaded once, when the class initializes. Icons, digits and panels
 * are cut out of the events image by drawClippedSprite, while text is cut glyph by glyph out of
 * the font image using the source rectangles from glyphInfo. All the drawString variants end in
 * drawStringWithSpacing and pick a font by a row offset. Centered and right-aligned text is placed
 * with measureString, which advances by the same widths as drawing. storeInt/readInt and
 * storeAsciiString/readAsciiString are matching pairs.
 */
package utilities;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Utils {

	private static final Random random = new Random();
	/**
	 * These images load during class initialization, so if a load fails, the first use of Utils
	 * fails with ExceptionInInitializerError.
	 */
	public static final Image eventsImage = loadImage("/images/events.png");
	private static final Image fontImage = loadImage("/images/font.png");

	/**
	 * n must be positive; zero throws ArithmeticException.
	 */
	public static final int randomBelow(int n) {
		return Math.abs(random.nextInt()) % n;
	}

	public static final int randomRange(int a, int b) {
		// Both ends are inclusive: randomRange(3, 5) is 3 + randomBelow(3), giving 3, 4 or 5.
		return a + randomBelow(b - a +1);
	}
	
	public static final String randomElement(String[] a){
		// An empty array means randomBelow(0), which throws ArithmeticException.
		return a[randomBelow(a.length)];
	}

	public static final Image loadImage(String name) {
		try {
			return Image.createImage(name); // PNG
		} catch (Exception e) {
			// Any failure, such as a missing resource or bad image data, becomes an unchecked
			// exception that names the resource.
			throw new RuntimeException("Utilities.loadImage() " + name );
		}
	}

	public static void drawEventIcon(int x, int y, Graphics g) {
		// x and y pick a cell in a grid of 30 by 20 pixel icons, so (2, 1) copies the source
		// rectangle at (60, 20). The icon is drawn at the current origin, so callers translate
		// first.
		drawClippedSprite(0, 0, x * 30, y * 20, 30, 20, g);
	}
	
    public static void drawNumber(int i, int x, int y, Graphics g){
    	String s;
		try {
			s = "" + i;
			// Each decimal digit is drawn 4 pixels apart: a 3-pixel glyph plus a 1-pixel gap. A
			// negative value yields "-", which parseInt rejects, so it ends in the
			// RuntimeException below.
			for(int ii=0; ii<s.length(); ii++){
				drawDigit( Integer.parseInt(s.substring(ii, ii+1)), x + ii*4, y, g );
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new RuntimeException("This will never happen");
		}
    }

    private static void drawDigit( int d, int x, int y, Graphics g ) {
        if ( ( d < 0 ) || ( d > 9 ) ) throw new IllegalArgumentException("Digit out of range");
        // Digits are 3 by 5 strips side by side from x 117 on row 120 of the events image; digit 4
        // comes from x 129.
        drawClippedSprite( x, y, 117 + (d * 3), 120, 3, 5, g );
    }

    public static void drawDubPlateIcon(Graphics g) {
		drawClippedSprite(0, 0, 90, 100, 12, 12, g);
	}
	public static void drawPromotionIcon(Graphics g) {
		drawClippedSprite(0, 0, 102, 100, 12, 12, g);
	}

	public static final void drawPanel(int x, int y, int mx, int mw, Graphics g) {
		// The full 117-pixel strip from row 120 is drawn first. Then only columns mx to mx+mw-1
		// are overlaid from the strip at row 129; mx 20 and mw 30 replace columns 20 to 49.
		drawClippedSprite( x, y, 0, 120, 117, 9, g);
		drawClippedSprite( x + mx, y, 0 + mx, 129, mw, 9, g);
	}

	/**
	 * Copies the sw by sh rectangle at (sx, sy) of the events image to (dx, dy) by clipping to the
	 * destination and drawing the whole image shifted by (-sx, -sy).
	 */
	private static void drawClippedSprite(int dx, int dy, int sx, int sy, int sw, int sh, Graphics g) {
		g.translate(dx,dy);

		// The clip is saved after translating, so it is in translated coordinates. Restoring it
		// before translating back returns the same region; swapping those two steps would shift
		// the caller's clip.
		int oldW = g.getClipWidth();
		int oldH = g.getClipHeight();
		int oldX = g.getClipX();
		int oldY = g.getClipY();

		// setClip replaces the clip rather than intersecting it, so the sprite is not limited by a
		// smaller clip the caller had set.
		g.setClip(0, 0, sw, sh);
		g.drawImage(eventsImage, -sx, -sy, Graphics.LEFT | Graphics.TOP);

		g.setClip(oldX, oldY, oldW, oldH);
		g.translate(-dx,-dy);
	}

	public static void storeInt(int value, byte[] bytes, int pos){
		checkAssert(pos + 4 <= bytes.length, "storeInt()");
		int mask3 = 0xFF000000;
		int mask2 = 0x00FF0000;
		int mask1 = 0x0000FF00;
		int mask0 = 0x000000FF;
		// Big-endian: 0x12345678 is written as 0x12, 0x34, 0x56, 0x78. The byte casts keep only
		// the low 8 bits, so the sign extension from >> 24 on negative values has no effect.
		int b3 = (value & mask3) >> 24;
		int b2 = (value & mask2) >> 16;
		int b1 = (value & mask1) >> 8;
		bytes[pos  ] = (byte)b3;
		bytes[pos+1] = (byte)b2;
		bytes[pos+2] = (byte)b1;
		bytes[pos+3] = (byte)(value & mask0);
	}

	public static int readInt(byte[] bytes, int pos){
		checkAssert(pos + 4 <= bytes.length, "readInt()");
		// The masks remove the sign extension from promoting each byte to int; bytes FF 00 00 01
		// give 0xFF000001.
		return ((bytes[pos]   << 24) & 0xFF000000) |
			   ((bytes[pos+1] << 16) & 0x00FF0000) |
			   ((bytes[pos+2] <<  8) & 0x0000FF00) |
			   ((bytes[pos+3])       & 0x000000FF);
	}

	public static void storeAsciiString(String s, byte[] bytes, int pos){
		checkAssert(s.length() + pos <= bytes.length, "storeAsciiString()");
		int len = s.length();
		// Each char is cast to byte, so only its low 8 bits are stored.
		for (int i=0 ; i<len ; i++)
			bytes[i + pos] = (byte)s.charAt(i);
	}

	public static String readAsciiString(byte[] bytes, int pos, int length){
		// Only the start position is checked; an empty string may start just past the end. The
		// end must be ensured by the caller, or indexing throws ArrayIndexOutOfBoundsException.
		checkAssert(pos <= bytes.length, "readAsciiString()");
		StringBuffer sb = new StringBuffer(length);
		for (int i=0 ; i<length ; i++)
			sb.append((char)bytes[pos + i]);
		return sb.toString();
	}

	private static void checkAssert(boolean exp, String msg){
		if (!exp) throw new RuntimeException("Serialization: assertion failed: " + msg);
	}
	
	public static void drawLines(String[] lines, int x, int y, Graphics g){
		for(int i=0; i<lines.length; i++){
			// Lines are drawn 8 pixels apart in the plain font.
			drawStringPlain(lines[i], x, y+i*8, g);
		}
	}
	
	public static void drawStringCentered(String s, int x, int y, Graphics g) {
		// Spacing -1 is used for both measuring and drawing so the centering matches: "AB"
		// measures (6-1)+(6-1) = 10 and is drawn from x-5.
		drawStringFont0(s, x - Utils.measureString(s, -1) / 2, y, -1, g);
	}
	
	public static void drawStringRight(String s, int x, int y, Graphics g) {
		// The text ends at x; the same rule applies to the disabled variant below.
		drawStringPlain(s, x - Utils.measureString(s, -1), y, g);
	}

	public static void drawStringRightDisabled(String s, int x, int y, Graphics g) {
		drawStringDisabled(s, x - Utils.measureString(s, -1), y, g);
	}

	public static void drawStringCenteredSelected(String s, int x, int y, Graphics g) {
		// This is the same centering rule with the selected font, 18 pixels down the font image.
		drawStringFont18(s, x - measureString(s, -1) / 2, y, -1, g);
	}

	public static void drawStringSelected(String s, int x, int y, Graphics g) {
		drawStringFont18(s, x, y, -1, g);
	}

	public static void drawStringPlain(String s, int x, int y, Graphics g) {
		drawStringFont0(s, x, y, -1, g);
	}

	public static void drawStringDisabled(String s, int x, int y, Graphics g) {
		drawStringFont36(s, x, y, -1, g);
	}

	public static final void drawStringFont0(String s, int x, int y, int space,
			Graphics g) {
		drawStringWithSpacing(s, x, y, space, 0, g);
	}

	public static final void drawStringFont18(String s, int x, int y,
			int space, Graphics g) {
		drawStringWithSpacing(s, x, y, space, 18, g);
	}

	public static final void drawStringFont36(String s, int x, int y,
			int space, Graphics g) {
		drawStringWithSpacing(s, x, y, space, 36, g);
	}

	/**
	 * yMod selects a font variant by shifting the source row: 0, 18 or 36 pixels down the font
	 * image for the plain, selected and disabled fonts. space is added after every glyph, and -1
	 * makes adjacent glyphs overlap by one column.
	 */
	public static final void drawStringWithSpacing(String s, int x, int y, int space,
			int yMod, Graphics g){
		// The clip is saved once because each glyph replaces it.
		int old_x_clip = g.getClipX();
		int old_y_clip = g.getClipY();
		int old_w_clip = g.getClipWidth();
		int old_h_clip = g.getClipHeight();
		
		int len = s.length();
		for(int i = 0; i<len; i++){
			// The char is cast to byte, so only its low 8 bits select the glyph.
			int[] gli = glyphInfo((byte)s.charAt(i));
			// Unknown characters draw nothing but still advance by 4 + space, so they act as
			// blanks.
			if (gli[0] >= 0) {
				// The clip is the glyph's size at the destination, so drawing the whole font image
				// shifted leaves only that glyph visible; yMod moves the source down to the chosen
				// variant.
				g.setClip(x, y, gli[2], gli[3]);
				g.drawImage(fontImage, x-gli[0], y-(gli[1]+yMod), Graphics.LEFT | Graphics.TOP ) ;
			}
			x += gli[2] + space;
		}
		g.setClip(old_x_clip,old_y_clip,old_w_clip,old_h_clip);
	}

	public static final int measureString(String s, int space) {
		int result = 0;
		int len = s.length();
		for (int i = 0; i < len ; i++) {
			// This uses the same advance as drawing, including the 4-pixel default for unlisted
			// characters.
			result += glyphInfo((byte)s.charAt(i))[2] + space;
		}
		return result;
	}

	/** Returns {srcX, srcY, width, height} of a glyph in the font image; srcX is -1 for unknown characters. */
	private static final int[] glyphInfo(byte c) {
		// Default for unlisted codes: no source position and a width of 4.
		int[] i = {-1,-1,4,-1};
		// yo is the source y of the second glyph row; entries using yo - 1 start one pixel higher
		// and are taller than dy.
		int yo = 9;
		// dy is the standard glyph height in pixels.
		int dy = 8;
		switch (c) {
		case 65: {
			i[0] = 0 ;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 66: {
			i[0] = 6 ;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 67: {
			i[0] = 12;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 68: {
			i[0] = 18;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 69: {
			i[0] = 24;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 70: {
			i[0] = 30;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 71: {
			i[0] = 36;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 72: {
			i[0] = 42;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 73: {
			i[0] = 48;
			i[1] = 0;
			i[2] = 3 ;
			i[3] = dy;
			break;
		}
		case 74: {
			i[0] = 51;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 75: {
			i[0] = 57;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 76: {
			i[0] = 63;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 77: {
			i[0] = 69;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 78: {
			i[0] = 75;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 79: {
			i[0] = 81;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 80: {
			i[0] = 87;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 81: {
			i[0] = 93;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 82: {
			i[0] = 99;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 83: {
			i[0] = 105;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 84: {
			i[0] = 111;
			i[1] = 0;
			i[2] = 5 ;
			i[3] = dy;
			break;
		}
		case 85: {
			i[0] = 116;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 86: {
			i[0] = 122;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 87: {
			i[0] = 128;
			i[1] = 0;
			i[2] = 7 ;
			i[3] = dy;
			break;
		}
		case 88: {
			i[0] = 135;
			i[1] = 0;
			i[2] = 5 ;
			i[3] = dy;
			break;
		}
		case 89: {
			i[0] = 140;
			i[1] = 0;
			i[2] = 5 ;
			i[3] = dy;
			break;
		}
		case 90: {
			i[0] = 145;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 97: {
			i[0] = 151;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 98: {
			i[0] = 157;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 99: {
			i[0] = 163;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 91: {
			i[0] = 87 ;
			i[1] = yo - 1;
			i[2] = 4 ;
			i[3] = dy + 2;
			break;
		}
		case 93: {
			i[0] = 91 ;
			i[1] = yo - 1;
			i[2] = 4 ;
			i[3] = dy + 2;
			break;
		}
		case 48: {
			i[0] = 0 ;
			i[1] = yo;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 49: {
			i[0] = 6 ;
			i[1] = yo;
			i[2] = 5 ;
			i[3] = dy;
			break;
		}
		case 50: {
			i[0] = 11;
			i[1] = yo;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 51: {
			i[0] = 17;
			i[1] = yo;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 52: {
			i[0] = 23;
			i[1] = yo;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 53: {
			i[0] = 29;
			i[1] = yo;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 54: {
			i[0] = 35;
			i[1] = yo;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 55: {
			i[0] = 41;
			i[1] = yo;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 56: {
			i[0] = 47;
			i[1] = yo;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 57: {
			i[0] = 53;
			i[1] = yo;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 33: {
			i[0] = 71;
			i[1] = yo;
			i[2] = 3 ;
			i[3] = dy + 1;
			break;
		}
		case 35: {
			i[0] = 114;
			i[1] = yo;
			i[2] = 7 ;
			i[3] = dy;
			break;
		}
		case 36: {
			i[0] = 95;
			i[1] = yo;
			i[2] = 7 ;
			i[3] = dy + 2;
			break;
		}
		case 37: {
			i[0] = 121;
			i[1] = yo;
			i[2] = 7 ;
			i[3] = dy;
			break;
		}
		case 38: {
			i[0] = 141;
			i[1] = yo;
			i[2] = 7 ;
			i[3] = dy;
			break;
		}
		case 47: {
			i[0] = 66;
			i[1] = yo;
			i[2] = 5 ;
			i[3] = dy;
			break;
		}
		case 41: {
			i[0] = 132;
			i[1] = yo - 1;
			i[2] = 4 ;
			i[3] = dy + 2;
			break;
		}
		case 40: {
			i[0] = 128;
			i[1] = yo - 1;
			i[2] = 4 ;
			i[3] = dy + 2;
			break;
		}
		case 62: {
			i[0] = 153;
			i[1] = yo;
			i[2] = 5 ;
			i[3] = dy;
			break;
		}
		case 58: {
			i[0] = 172;
			i[1] = yo;
			i[2] = 3 ;
			i[3] = dy;
			break;
		}
		case 61: {
			i[0] = 136;
			i[1] = yo;
			i[2] = 5 ;
			i[3] = dy;
			break;
		}
		case 60: {
			i[0] = 148;
			i[1] = yo;
			i[2] = 5 ;
			i[3] = dy;
			break;
		}
		case 63: {
			i[0] = 74;
			i[1] = yo - 1;
			i[2] = 6 ;
			i[3] = dy + 1;
			break;
		}
		case 64: {
			i[0] = 80;
			i[1] = yo - 1;
			i[2] = 7 ;
			i[3] = dy + 2;
			break;
		}
		case 34: {
			i[0] = 109;
			i[1] = yo;
			i[2] = 5 ;
			i[3] = dy;
			break;
		}
		case 42: {
			i[0] = 102;
			i[1] = yo;
			i[2] = 7 ;
			i[3] = dy;
			break;
		}
		case 39: {
			i[0] = 175;
			i[1] = yo;
			i[2] = 3 ;
			i[3] = dy;
			break;
		}
		case 45: {
			i[0] = 178;
			i[1] = yo;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 46: {
			i[0] = 59;
			i[1] = yo;
			i[2] = 3 ;
			i[3] = dy;
			break;
		}
		case 44: {
			i[0] = 62;
			i[1] = yo;
			i[2] = 4 ;
			i[3] = dy;
			break;
		}
		case 43: {
			i[0] = 169;
			i[1] = 0;
			i[2] = 6 ;
			i[3] = dy;
			break;
		}
		case 123: {
			i[0] = 158;
			i[1] = yo;
			i[2] = 7 ;
			i[3] = dy;
			break;
		}
		case 125: {
			i[0] = 165;
			i[1] = yo;
			i[2] = 7 ;
			i[3] = dy;
			break;
		}
		}
		return i;
	}
}
