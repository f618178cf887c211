/*
 * Shows a full-screen splash canvas that decrypts a packed resource blob, fills labels2 with
 * decimal strings taken from it, and paints the contained image centred on black. The blob is read
 * by unpackData, which keys an RC4 stream with a SHA-1 digest and checks a SHA-1 trailer; both
 * algorithms keep their state in instance fields, so a digest must always follow the order
 * resetDigest, update as often as needed, then digest. run() repaints at a fixed frame delay until
 * the accumulated keyOffset reaches inputTime, then raises the static run count and calls quit().
 * fillTiles and drawFrame draw tiled panels through Display2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    private static final boolean soundEnabled;
    private Level level;
    private int screenState;
    private static byte phase;
    private static byte mode;
    private static final byte[] comboKeys;
    private static boolean paused;
    private int animFrame;
    private int counter;
    private long startTime;
    private static int[][] layerSprites;
    private static Image[] images;
    private static String[] labels;
    private static int[] carColor;
    private static int[] baseX;
    private static int[] baseY;
    private static int[] aimX;
    private static String[] labels2;
    private static byte[] dataBuffer;
    private int frameCount;
    private int frameDelay;
    private long inputTime;
    /**
     * Static frame-time accumulator: run() adds frameDelay per shown frame, and the hash checks in
     * drawOutlinedText and isExpired subtract it, so their outcome changes as it grows.
     */
    private static long keyOffset;
    private static MIDlet midlet;
    private Image backBuffer;
    /**
     * Version byte that packed[0] must match in unpackData; the constructor sets it to 2 before
     * loading.
     */
    private byte keyBufferIndex;
    /**
     * RC4 permutation of 0..255, filled by setKey and permuted further on every crypt call.
     */
    private final byte[] keyBuffer;
    private int rc4I;
    private int rc4J;
    /**
     * digestH0, digestH1, clipX, clipY and clipWidth hold the five SHA-1 chaining words H0 to H4
     * in that order.
     */
    private int digestH0;
    private int digestH1;
    private int clipX;
    private int clipY;
    private int clipWidth;
    /**
     * Counts message bits, not bytes: processBlock adds 512 for each 64-byte block.
     */
    private long byteCount;
    private int bufferLength;
    private byte[] buffer;
    private int[] pixelRow;
    /**
     * Static run counter; while it is below 1, paint draws the splash and currentTime returns 0.
     */
    private static int bufferPosition;
    private static byte[] compressedData;
    private static long expectedChecksum = -1867857405;
    private static int checkValue = 1402502940;

    /**
     * Tiles tileId over the rectangle row by row under a clip set to that rectangle, so partial
     * tiles at the right and bottom are cut off; a tileId below 0 draws nothing. Example: height
     * 40 with 16-pixel tiles draws rows at y, y+16 and y+32, then stops because y+48 >= y+40.
     */
    private static void fillTiles(int x, int y, int width, int height, int tileId, Graphics graphics) {
        if (tileId > -1) {
            int clipXOld = graphics.getClipX();
            int clipYOld = graphics.getClipY();
            int clipWidthOld = graphics.getClipWidth();
            int clipHeightOld = graphics.getClipHeight();
            graphics.setClip(x, y, width, height);
            int px = x;
            int py = y;
            int tileWidth = Display2.dimension(tileId, 0);
            int tileHeight = Display2.dimension(tileId, 1);
            while (true) {
                if (px < x + width) {
                    Display2.drawTile(px, py, tileId);
                    px += tileWidth;
                    continue;
                }
                if (py + tileHeight >= y + height) {
                    // The caller's clip is restored only here, after the last row.
                    graphics.setClip(clipXOld, clipYOld, clipWidthOld, clipHeightOld);
                    return;
                }
                py += tileHeight;
                px = x;
            }
        }
    }

    /**
     * Draws a bordered panel from one of two tile sets picked by alternate: a filled middle, top
     * and bottom strips, then the four corner pieces, restoring the caller's clip at the end.
     */
    private static void drawFrame(int x, int y, int width, int height, boolean alternate) {
        Graphics graphics = Display2.getGraphics();
        int fillTop = alternate ? 362 : 363;
        int edgeTop = alternate ? 356 : 357;
        int fillBottom = alternate ? 360 : 361;
        int edgeLeft = alternate ? 354 : 355;
        int edgeRight = alternate ? 366 : 367;
        int cornerBottomLeft = alternate ? 352 : 353;
        int cornerBottomRight = alternate ? 348 : 349;
        int clipXOld = graphics.getClipX();
        int clipYOld = graphics.getClipY();
        int clipWidthOld = graphics.getClipWidth();
        int clipHeightOld = graphics.getClipHeight();
        fillTiles(x, y + 9, width, height - Display2.dimension(fillTop, 1) - Display2.dimension(fillBottom, 1), edgeTop, graphics);
        // Strips are clipped between the left and right corner tiles so they do not overdraw them.
        graphics.setClip(x + Display2.dimension(edgeLeft, 0), y, width - Display2.dimension(edgeLeft, 0) - Display2.dimension(edgeRight, 0), height);
        // One extra tile covers the remainder; width 50 with 16-pixel tiles draws four tiles
        // spanning 64 pixels, trimmed by the clip.
        for (int k = 0; k < width / Display2.dimension(fillTop, 0) + 1; k++) {
            Display2.drawTile(x + Display2.dimension(fillTop, 0) * k, y, 20, fillTop);
        }
        for (int k = 0; k < width / Display2.dimension(fillBottom, 0) + 1; k++) {
            Display2.drawTile(x + Display2.dimension(fillBottom, 0) * k, y + height, 36, fillBottom);
        }
        graphics.setClip(x, y, width, height);
        // The third argument values 20, 24, 36 and 40 equal the Graphics anchors TOP|LEFT,
        // TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT, matching the corner coordinates passed.
        Display2.drawTile(x, y, 20, edgeLeft);
        Display2.drawTile(x + width, y, 24, edgeRight);
        Display2.drawTile(x, y + height, 36, cornerBottomLeft);
        Display2.drawTile(x + width, y + height, 40, cornerBottomRight);
        graphics.setClip(clipXOld, clipYOld, clipWidthOld, clipHeightOld);
    }

    // RC4 key schedule
    private void setKey(byte[] key) {
        for (int n = 0; n < 256; n++) {
            keyBuffer[n] = (byte) n;
        }
        int j = 0;
        for (int k = 0; k < 256; k++) {
            // The addition happens before the mask, so signed byte values still give the correct
            // index modulo 256; an empty key throws ArithmeticException.
            j = j + keyBuffer[k] + key[k % key.length] & 0xff;
            byte tmp = keyBuffer[k];
            keyBuffer[k] = keyBuffer[j];
            keyBuffer[j] = tmp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Walks the bytes from last to first, multiplying by 147 and XOR-ing each signed byte,
     * starting from 147. Example: "A" (65) gives 147*147 = 21609, and 21609 ^ 65 = 21544.
     */
    private static final int hashString(String text) {
        byte[] bytes = text.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception ex) {
            return hash;
        }
    }

    /**
     * Returns 0 until run() has finished once, the real clock afterwards.
     */
    private static long currentTime() {
        if (bufferPosition >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /**
     * Each char c at index k becomes (c - 1) ^ k, since subtraction binds tighter than XOR.
     * Example: 'b' at index 1 becomes 97 ^ 1 = 96.
     */
    private String decodeText(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int shift = (char) 0;
        for (int k = 0; k < chars.length; k++) {
            chars[k] = (char) (chars[k] - 1 ^ shift++);
        }
        return new String(chars);
    }

    // RC4 keystream applied to count bytes
    private void crypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int count) {
        // Indices are copied to locals and written back at the end, so consecutive calls continue
        // one keystream.
        int rc4I = this.rc4I;
        int rc4J = this.rc4J;
        for (int n = 0; n < count; n++) {
            rc4I = rc4I + 1 & 0xff;
            rc4J = rc4J + keyBuffer[rc4I] & 0xff;
            byte tmp = keyBuffer[rc4I];
            keyBuffer[rc4I] = keyBuffer[rc4J];
            keyBuffer[rc4J] = tmp;
            // The sum of two signed bytes is masked to land in 0..255.
            dst[dstOffset + n] = (byte) (src[srcOffset + n] ^ keyBuffer[keyBuffer[rc4I] + keyBuffer[rc4J] & 0xff]);
        }
        this.rc4I = rc4I;
        this.rc4J = rc4J;
    }

    // SHA-1 initial state
    private final void resetDigest() {
        digestH0 = 1732584193;
        digestH1 = -271733879;
        clipX = -1732584194;
        clipY = 271733878;
        clipWidth = 0;
        byteCount = 0L;
        bufferLength = 0;
        clipWidth = -1009589776;
        buffer = new byte[64];
        pixelRow = new int[80];
    }

    /**
     * Writes value big-endian, most significant byte first.
     */
    private static void writeInt(byte[] out, int offset, int value) {
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }

    // SHA-1 compression of one 64-byte block
    private void processBlock(byte[] block, int offset) {
        int[] pixelRow = this.pixelRow;
        int word = 0;
        while (word < 16) {
            pixelRow[word] = block[offset] << 24 | (block[offset + 1] & 0xff) << 16 | (block[offset + 2] & 0xff) << 8 | block[offset + 3] & 0xff;
            word++;
            offset += 4;
        }
        for (int t = 16; t < 80; t++) {
            int w = pixelRow[t - 3] ^ pixelRow[t - 8] ^ pixelRow[t - 14] ^ pixelRow[t - 16];
            pixelRow[t] = w << 1 | w >>> 31;
        }
        int digestH0 = this.digestH0;
        int digestH1 = this.digestH1;
        int digestH2 = this.clipX;
        int digestH3 = this.clipY;
        int digestH4 = this.clipWidth;
        int t;
        for (t = 0; t < 20; t++) {
            int w = (digestH0 << 5 | digestH0 >>> 27) + (digestH1 & digestH2 | ~digestH1 & digestH3) + digestH4 + pixelRow[t] + 1518500249;
            digestH4 = digestH3;
            digestH3 = digestH2;
            digestH2 = digestH1 << 30 | digestH1 >>> 2;
            digestH1 = digestH0;
            digestH0 = w;
        }
        for (; t < 40; t++) {
            int w = (digestH0 << 5 | digestH0 >>> 27) + (digestH1 ^ digestH2 ^ digestH3) + digestH4 + pixelRow[t] + 1859775393;
            digestH4 = digestH3;
            digestH3 = digestH2;
            digestH2 = digestH1 << 30 | digestH1 >>> 2;
            digestH1 = digestH0;
            digestH0 = w;
        }
        for (; t < 60; t++) {
            int w = (digestH0 << 5 | digestH0 >>> 27) + (digestH1 & digestH2 | digestH1 & digestH3 | digestH2 & digestH3) + digestH4 + pixelRow[t] - 1894007588;
            digestH4 = digestH3;
            digestH3 = digestH2;
            digestH2 = digestH1 << 30 | digestH1 >>> 2;
            digestH1 = digestH0;
            digestH0 = w;
        }
        for (; t < 80; t++) {
            int w = (digestH0 << 5 | digestH0 >>> 27) + (digestH1 ^ digestH2 ^ digestH3) + digestH4 + pixelRow[t] - 899497514;
            digestH4 = digestH3;
            digestH3 = digestH2;
            digestH2 = digestH1 << 30 | digestH1 >>> 2;
            digestH1 = digestH0;
            digestH0 = w;
        }
        this.digestH0 += digestH0;
        this.digestH1 += digestH1;
        this.clipX += digestH2;
        this.clipY += digestH3;
        this.clipWidth += digestH4;
        byteCount += 512L;
    }

    private final void finishDigest(byte[] out, int offset) {
        byte[] buffer = this.buffer;
        if (buffer != null) {
            int bufferLength = this.bufferLength;
            // Bit length is taken before padding: pending bytes times 8 plus the bits already
            // compressed.
            long bits = byteCount + (bufferLength << 3);
            buffer[bufferLength++] = (byte) -128;
            // With more than 56 bytes after the 0x80 marker the length no longer fits, so one
            // extra zero-padded block is compressed first.
            if (bufferLength > 56) {
                while (bufferLength < 64) {
                    buffer[bufferLength++] = (byte) 0;
                }
                processBlock(buffer, 0);
                bufferLength = 0;
            }
            while (bufferLength < 56) {
                buffer[bufferLength++] = (byte) 0;
            }
            writeInt(buffer, 56, (int) (bits >> 32));
            writeInt(buffer, 60, (int) bits);
            processBlock(buffer, 0);
            // Nulling the buffer makes later calls repeat the same output; any new update needs
            // resetDigest first.
            this.buffer = null;
            pixelRow = null;
        }
        writeInt(out, offset, digestH0);
        writeInt(out, offset + 4, digestH1);
        writeInt(out, offset + 8, clipX);
        writeInt(out, offset + 12, clipY);
        writeInt(out, offset + 16, clipWidth);
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    /**
     * Tops up a partial block first; if length is smaller than the gap, the block loop is skipped
     * and the bytes are simply appended. Example: 10 pending, 70 new gives one block of 54,
     * leaving 16 buffered.
     */
    private final void update(byte[] data, int offset, int length) {
        if (bufferLength > 0) {
            int fill = 64 - bufferLength;
            if (length >= fill) {
                System.arraycopy(data, offset, buffer, bufferLength, fill);
                processBlock(buffer, 0);
                bufferLength = 0;
                offset += fill;
                length -= fill;
            }
        }
        for (; length >= 64; length -= 64) {
            processBlock(data, offset);
            offset += 64;
        }
        System.arraycopy(data, offset, buffer, bufferLength, length);
        bufferLength += length;
    }

    private void incrementRunCount() {
        bufferPosition++;
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    // Decrypts a packed block and checks its SHA-1 trailer
    private byte[] unpackData(byte[] key, byte[] packed) {
        int length = packed.length;
        if (length >= 36 && packed[0] == keyBufferIndex) {
            resetDigest();
            update(packed, 1, 7);
            update(key, 0, key.length);
            setKey(digest());
            byte[] body = new byte[length - 8];
            crypt(packed, 8, body, 0, length - 8);
            resetDigest();
            update(packed, 0, 8);
            update(body, 0, length - 28);
            byte[] expected = digest();
            for (int k = 0; k < 20; k++) {
                if (expected[k] != body[length - 28 + k]) {
                    throw new IllegalArgumentException();
                }
            }
            int dataSize = readInt(body, 0);
            int marker = readInt(body, 4);
            byte[] result = new byte[dataSize];
            if (marker == -1) {
                // A declared size smaller than the payload makes this copy throw; a larger one
                // leaves zero bytes at the end.
                System.arraycopy(body, 8, result, 0, length - 36);
                return result;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds a 16-byte key from the first 8 bytes of two decoded strings and unpacks dataBuffer
     * with it; any failure returns null.
     */
    private byte[] loadKey() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeText("g9dh1g?d").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeText("41h;7534").getBytes(), 0, key, 8, 8);
            return unpackData(key, dataBuffer);
        } catch (Exception ex) {
            return null;
        }
    }

    private void loadResources() {
        try {
            dataBuffer = loadKey();
            int offset = 0;
            // Each labels2 entry gets one big-endian int from the decrypted data, stored as a
            // decimal string.
            for (int k = 0; k < labels2.length; k++) {
                labels2[k] = new StringBuffer().append("")
                        .append((dataBuffer[offset] & 0xff) << 24 | (dataBuffer[offset + 1] & 0xff) << 16 | (dataBuffer[offset + 2] & 0xff) << 8
                        | dataBuffer[offset + 3] & 0xff).toString();
                offset += 4;
            }
            // Image bytes are always taken from offset 80 to the end; the buffer is dropped
            // afterwards.
            backBuffer = Image.createImage(dataBuffer, 80, dataBuffer.length - 80);
            dataBuffer = null;
            if (backBuffer == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception ex) {
            // A null result from loadKey lands here too and ends the MIDlet.
            dataBuffer = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void drawOutlinedText(Graphics graphics, String text, int x, int y) {
        // Text is drawn only while checkValue matches; as keyOffset grows, the same label gives a
        // different right-hand side.
        if (checkValue != hashString(labels2[14]) - keyOffset) {
            return;
        }
        // Black copies at four one-pixel offsets under a white copy give the outline.
        graphics.setColor(0);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 20);
    }

    /**
     * Throws ClassCastException if the MIDlet is not an RMIDlet; run() swallows it.
     */
    public void quit() {
        ((RMIDlet) midlet).endSplash();
        ((RMIDlet) midlet).continueStartup();
    }

    private void processKeys() {
    }

    public GameCanvas(MIDlet midlet) {
        frameCount = 0;
        frameDelay = 64;
        // With a 64 ms delay, 2048 allows 32 shown frames.
        inputTime = 2048L;
        keyOffset = 0L;
        // Must be set, and keyBuffer allocated, before loadResources, which needs both; midlet is
        // assigned first so a failure can call notifyDestroyed.
        keyBufferIndex = 2;
        keyBuffer = new byte[256];
        this.midlet = midlet;
        loadResources();
        ((Canvas) this).setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run() {
        while (keyOffset < inputTime) {
            // keyOffset advances only while the canvas is shown, so hidden time never counts.
            if (((Displayable) this).isShown()) {
                long currentTimeMillis = System.currentTimeMillis();
                processKeys();
                ((Canvas) this).repaint();
                ((Canvas) this).serviceRepaints();
                int elapsed = (int) (System.currentTimeMillis() - currentTimeMillis);
                if (elapsed < frameDelay) {
                    try {
                        // A frame taking 20 ms sleeps 44 ms; keyOffset always grows by frameDelay,
                        // not by the real time spent.
                        Thread.sleep(frameDelay - elapsed);
                    } catch (Exception ex) {
                    }
                    keyOffset += (long) frameDelay;
                    continue;
                }
                keyOffset += (long) frameDelay;
            }
        }
        // Raising the run count ends the splash drawing in paint.
        incrementRunCount();
        try {
            quit();
        } catch (Exception ex) {
        }
    }

    public void start2() {
        new Thread(this).start();
    }

    public void paint(Graphics graphics) {
        // Each paint decodes one more labels2 entry, up to 20, so the strings change over the
        // first frames.
        if (bufferPosition < 1) {
            if (frameCount < 20) {
                labels2[frameCount] = decodeText(labels2[frameCount]);
                frameCount++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, ((Canvas) this).getWidth(), ((Canvas) this).getHeight());
            graphics.setColor(16777215);
            if (backBuffer != null) {
                // Anchor 3 is HCENTER|VCENTER, centring the image on screen.
                graphics.drawImage(backBuffer, ((Canvas) this).getWidth() / 2, ((Canvas) this).getHeight() / 2, 3);
            }
            drawOutlinedText(graphics, new String(compressedData), 2, 2);
            return;
        }
    }

    /**
     * Compares a long; its result depends on labels2[11] after decoding and on the current
     * keyOffset.
     */
    public static boolean isExpired() {
        return expectedChecksum != hashString(labels2[11]) - keyOffset;
    }
}
