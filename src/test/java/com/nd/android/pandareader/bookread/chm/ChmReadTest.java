/*
 * Builds small CHM files byte by byte and checks how the app reads them. chm lays out an ITSF
 * header, an ITSP directory header, one PMGL chunk of directory entries written by entry and
 * encInt, and content section 0. compressedChm instead puts the texts into an LZX frame made by
 * storedBlock or verbatimBlock, written through Bits, plus the control data and reset table the
 * compressed section needs. read opens a file through FileBrowserHelper and waits on the reader's
 * realPath. The tests then check the first page, its contents name, the failure toast for a broken
 * file and the contents screen.
 */
package com.nd.android.pandareader.bookread.chm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;

import com.nd.android.pandareader_ssj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Function;

/** A CHM book from the file browser opens in the reader on its first page; its contents list its pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChmReadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Size of the one directory chunk, 4096 bytes; the ITSP header records it too, and the PMGL
     * buffer is exactly this long.
     */
    private static final int CHUNK = 0x1000;

    /** A CHM number: 7 bits a byte, the high ones first, the high bit set while more follow */
    private static void encInt(ByteArrayOutputStream out, int value) {
        // A higher group is written only while something remains at or above it: for 300, shift 7
        // gives 2 and writes 0x82, then the low seven bits 0x2C end the number. Values under 128
        // take one byte, and once a high group is written every lower one follows, since the
        // remaining value stays nonzero.
        for (int shift = 28; shift > 0; shift -= 7) {
            if (value >>> shift != 0) {
                out.write(0x80 | (value >>> shift) & 0x7f);
            }
        }
        out.write(value & 0x7f);
    }

    /** A directory entry: name, section, offset in the section, length */
    private static void entry(ByteArrayOutputStream listing, String name, int section, int offset, int length) {
        // The length prefix counts UTF-8 bytes, not characters.
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        encInt(listing, bytes.length);
        listing.writeBytes(bytes);
        encInt(listing, section);
        encInt(listing, offset);
        encInt(listing, length);
    }

    /** A CHM file holding the files uncompressed in content section 0 */
    static File chm(File file, String... namesAndTexts) throws Exception {
        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // Arguments come in name and text pairs; each text is appended to content and its entry
        // records the offset where it starts, so "/" with "" gives a zero-length entry at offset
        // 0.
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            byte[] data = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
            entry(listing, namesAndTexts[i], 0, content.size(), data.length);
            content.writeBytes(data);
        }
        // entries is the pair count; the directory chunk stores it in its last two bytes.
        return chm(file, listing, namesAndTexts.length / 2, content.toByteArray());
    }

    /** LZX bits, high bits first, in 16-bit little-endian words */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int word;
        int count;

        /**
         * Writes the value's low bits, most significant first; each full 16 bits go out low byte
         * then high byte. After put(0, 1).put(3, 3) the word holds 0011 with count 4, and nothing
         * is written yet.
         */
        Bits put(int value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                word = (word << 1) | ((value >>> i) & 1);
                if (++count == 16) {
                    out.write(word & 0xff);
                    out.write(word >>> 8);
                    word = 0;
                    count = 0;
                }
            }
            return this;
        }

        /** A pretree giving the two symbols one-bit codes, the lower one 0 */
        Bits pretree(int first, int second) {
            // Twenty 4-bit lengths, 1 for the two chosen symbols and 0 for the rest, give each
            // chosen symbol a one-bit code.
            for (int symbol = 0; symbol < 20; symbol++) {
                put(symbol == first || symbol == second ? 1 : 0, 4);
            }
            return this;
        }

        /** Runs of zero lengths: 20 to 51 with pretree symbol 18 (code 1), 4 to 19 with 17 (code 0) */
        Bits zeros(int n) {
            // Each round emits symbol 18 with 5 extra bits holding the run minus 20: for 249 the
            // runs are 51, 51, 51, 51 and 45, ending at 0, so no symbol 17 follows.
            for (; n >= 20; n -= Math.min(n, 51)) {
                put(1, 1).put(Math.min(n, 51) - 20, 5);
            }
            return n == 0 ? this : put(0, 1).put(n - 4, 4);
        }

        byte[] bytes() {
            // Pads with zeros up to the next 16-bit boundary; the modulo makes the pad 0 when no
            // bits are pending, and 12 bits when 4 are.
            put(0, (16 - count) % 16);
            return out.toByteArray();
        }
    }

    /** One LZX frame (no E8 translation) of a single uncompressed block: type 3, size, padding, R0 to R2, the bytes */
    static byte[] storedBlock(byte[] text) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // 1 + 3 + 24 = 28 bits, padded by bytes() to 32, so the header takes 4 bytes and the 12
        // bytes of R0 to R2 follow on a word boundary.
        frame.writeBytes(new Bits().put(0, 1).put(3, 3).put(text.length, 24).bytes());
        frame.writeBytes(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(1).putInt(1).array());
        frame.writeBytes(text);
        return frame.toByteArray();
    }

    /**
     * One LZX frame (no E8 translation) of a single verbatim block for a 64 KB window: every literal
     * an 8-bit code (its own value), no matches (512 main symbols), no lengths (249), then the bytes.
     */
    static byte[] verbatimBlock(byte[] text) {
        // The same 28-bit header as storedBlock, but here the bits run on into the trees without
        // padding.
        Bits bits = new Bits().put(0, 1).put(1, 3).put(text.length, 24);
        // pretree symbol 9 (code 0) gives length (0 - 9) mod 17 = 8
        bits.pretree(9, 18);
        // Each 0 bit picks symbol 9, so all 256 literals get length 8; being equal, their
        // canonical codes come out as the byte values themselves.
        for (int i = 0; i < 256; i++) {
            bits.put(0, 1);
        }
        // The remaining 256 main-tree lengths (512 minus the 256 literals) and then all 249
        // length-tree lengths are zero.
        bits.pretree(17, 18).zeros(256);
        bits.pretree(17, 18).zeros(249);
        for (byte b : text) {
            bits.put(b & 0xff, 8);
        }
        // bytes() pads the last word, so the frame is a whole number of 16-bit words.
        return bits.bytes();
    }

    /**
     * A CHM file holding the files in the LZX compressed section 1 as one frame made by block, its
     * control data (LZXC 2, 64 KB window) and reset table in section 0.
     */
    static File compressedChm(File file, Function<byte[], byte[]> block, String... namesAndTexts) throws Exception {
        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            byte[] data = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
            // All texts go into section 1 back to back; these offsets count in the uncompressed
            // text that the single frame decodes to.
            entry(listing, namesAndTexts[i], 1, text.size(), data.length);
            text.writeBytes(data);
        }
        byte[] lzx = block.apply(text.toByteArray());
        ByteBuffer control = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
        // The control data fills exactly 28 bytes: a leading int, the LZXC signature and five more
        // ints.
        control.putInt(6).put("LZXC".getBytes(StandardCharsets.US_ASCII)).putInt(2).putInt(2).putInt(2).putInt(1).putInt(0);
        ByteBuffer reset = ByteBuffer.allocate(0x30).order(ByteOrder.LITTLE_ENDIAN);
        // Four ints and four longs fill the 48 bytes; the two lengths recorded are the
        // uncompressed text's and the frame's.
        reset.putInt(2).putInt(1).putInt(8).putInt(0x28).putLong(text.size()).putLong(lzx.length).putLong(0x8000).putLong(0);
        String storage = "::DataSpace/Storage/MSCompressed/";
        // The three system files share section 0 back to back, frame first, then control data,
        // then reset table, matching the order the content is written below; they account for the
        // +3 in the entry count.
        entry(listing, storage + "Content", 0, 0, lzx.length);
        entry(listing, storage + "ControlData", 0, lzx.length, control.capacity());
        entry(listing, storage + "Transform/{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable", 0,
                lzx.length + control.capacity(), reset.capacity());
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.writeBytes(lzx);
        content.writeBytes(control.array());
        content.writeBytes(reset.array());
        return chm(file, listing, namesAndTexts.length / 2 + 3, content.toByteArray());
    }

    /**
     * A CHM (ITSF 3) file: header, header section 0, directory (ITSP header and one PMGL listing
     * chunk), content section 0.
     */
    private static File chm(File file, ByteArrayOutputStream listing, int entries, byte[] content) throws Exception {
        ByteBuffer pmgl = ByteBuffer.allocate(CHUNK).order(ByteOrder.LITTLE_ENDIAN);
        // The PMGL header is 20 bytes: signature, free space left after the listing, a zero, and
        // -1 for no previous and no next chunk. The listing must fit in the chunk and leave its
        // last two bytes free, because they hold the entry count.
        pmgl.put("PMGL".getBytes(StandardCharsets.US_ASCII)).putInt(CHUNK - 20 - listing.size()).putInt(0)
                .putInt(-1).putInt(-1).put(listing.toByteArray());
        pmgl.putShort(CHUNK - 2, (short) entries);
        ByteBuffer itsp = ByteBuffer.allocate(0x54).order(ByteOrder.LITTLE_ENDIAN);
        // 0x54 bytes in all: signature, twelve ints, 16 zero bytes and four more ints, among them
        // the header length and CHUNK as the chunk size.
        itsp.put("ITSP".getBytes(StandardCharsets.US_ASCII)).putInt(1).putInt(0x54).putInt(10).putInt(CHUNK)
                .putInt(2).putInt(1).putInt(-1).putInt(0).putInt(0).putInt(-1).putInt(1).putInt(0x409)
                .put(new byte[16]).putInt(0x54).putInt(-1).putInt(-1).putInt(-1);
        // The directory follows the 0x60-byte ITSF header and its 0x18-byte header section 0:
        // offset 0x78 (120), length 0x54 + 4096 = 4180, so content section 0 starts at 4300.
        long dirOffset = 0x60 + 0x18;
        long dirLength = 0x54 + CHUNK;
        ByteBuffer itsf = ByteBuffer.allocate(0x60 + 0x18).order(ByteOrder.LITTLE_ENDIAN);
        itsf.put("ITSF".getBytes(StandardCharsets.US_ASCII)).putInt(3).putInt(0x60).putInt(1).putInt(0).putInt(0x409)
                .put(new byte[32]).putLong(0x60).putLong(0x18).putLong(dirOffset).putLong(dirLength)
                .putLong(dirOffset + dirLength);
        // Header section 0's long is the whole file's length, 4300 plus the content, matching what
        // is written below.
        itsf.putInt(0x1fe).putInt(0).putLong(dirOffset + dirLength + content.length).putInt(0).putInt(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(itsf.array());
        out.writeBytes(itsp.array());
        out.writeBytes(pmgl.array());
        out.writeBytes(content);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private File book() throws Exception {
        // The file name comes from the temporary folder's name, so each test's book has a name of
        // its own; "/" is the root entry and has no text.
        return chm(new File(folder.getRoot(), folder.getRoot().getName() + ".chm"), "/", "",
                "/rise.htm", "<html><body>The moon rises.</body></html>",
                "/set.htm", "<html><body>The moon sets.</body></html>");
    }

    /**
     * One sitemap list item naming a topic and the file it opens, as a .hhc contents file lists
     * them.
     */
    private static String topic(String name, String local) {
        return "<li><object type=\"text/sitemap\"><param name=\"Name\" value=\"" + name + "\">"
                + "<param name=\"Local\" value=\"" + local + "\"></object>";
    }

    /** Opens the book from the file browser and gives the reader once it has found the page */
    private static TextViewerActivity read(File book) throws Exception {
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserHelper.getInstance(browser).openFile(book);
        // FileBrowserHelper only records the start; the test then builds the reader from that
        // intent itself.
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());

        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, started).setup().get();
        // the reader reads the book itself first, then the page its loading thread took out of it
        for (int i = 0; i < 100 && book.getPath().equals(ReflectionHelpers.getField(reader, "realPath")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reader;
    }

    @Test
    public void theReaderOpensTheFirstPage() throws Exception {
        TextViewerActivity reader = read(book());

        // Although "/" comes first in the directory, the page opened is /rise.htm, and realPath
        // names a file holding its text unchanged.
        assertEquals("/rise.htm", ReflectionHelpers.getField(reader, "chapterName"));
        String page = ReflectionHelpers.getField(reader, "realPath");
        assertEquals("<html><body>The moon rises.</body></html>",
                new String(Files.readAllBytes(new File(page).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aBookCompressedWithLzxIsRead() throws Exception {
        String[] pages = {"/", "", "/rise.htm", "<html><body>The moon rises.</body></html>",
                "/set.htm", "<html><body>The moon sets.</body></html>"};
        // stored blocks hold the bytes as they are, verbatim blocks hold them in Huffman codes
        String name = folder.getRoot().getName();
        // Each file gets a name of its own, so the two readers do not share a path.
        TextViewerActivity stored = read(compressedChm(new File(folder.getRoot(), name + "s.chm"), ChmReadTest::storedBlock, pages));
        TextViewerActivity verbatim = read(compressedChm(new File(folder.getRoot(), name + "v.chm"), ChmReadTest::verbatimBlock, pages));

        for (TextViewerActivity reader : new TextViewerActivity[] {stored, verbatim}) {
            String page = ReflectionHelpers.getField(reader, "realPath");
            assertEquals("<html><body>The moon rises.</body></html>",
                    new String(Files.readAllBytes(new File(page).toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aTableOfContentsNamesThePagesInItsOrder() throws Exception {
        File book = chm(new File(folder.getRoot(), folder.getRoot().getName() + ".chm"), "/", "",
                "/a.htm", "<html><body>Preface.</body></html>",
                "/set.htm", "<html><body>The moon sets.</body></html>",
                "/toc.hhc", "<html><body><ul>" + topic("Moon Set", "set.htm") + topic("Preface", "a.htm#top")
                        + "</ul></body></html>");

        TextViewerActivity reader = read(book);

        // The contents list Moon Set before Preface although a.htm precedes set.htm in the
        // directory, so the first topic decides the page opened.
        assertEquals("Moon Set", ReflectionHelpers.getField(reader, "chapterName"));
        assertTrue(((String) ReflectionHelpers.getField(reader, "realPath")).endsWith("/set.htm"));
    }

    @Test
    public void aBrokenBookIsReportedAndTheReaderCloses() throws Exception {
        File book = new File(folder.getRoot(), folder.getRoot().getName() + ".chm");
        // Only the ITSF signature and some text, too short for a header.
        Files.write(book.toPath(), "ITSF but nothing more".getBytes(StandardCharsets.US_ASCII));

        TextViewerActivity reader = read(book);

        assertTrue(reader.isFinishing());
        assertEquals(reader.getString(R.string.chm_parser_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theContentsListThePagesAndHandBackTheOneTapped() throws Exception {
        File book = book();
        CHMIndex2Activity contents = Robolectric.buildActivity(CHMIndex2Activity.class,
                new Intent().putExtra("absolutePath", book.getPath()).putExtra("chapterIndex", 0)).setup().get();
        // Waits up to 50 rounds of 20 ms for the adapter to be set.
        for (int i = 0; i < 50 && contents.adapter == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, contents.contentList.getAdapter().getCount());
        // Tapping position 1 must finish the screen with RESULT_OK and chapterIndex 1 in the
        // result intent.
        contents.contentList.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(contents).getResultCode());
        assertEquals(1, shadowOf(contents).getResultIntent().getIntExtra("chapterIndex", -1));
    }
}
