/*
 * Builds a small RAR archive byte by byte, with its entries stored uncompressed, and checks that
 * RarCompressFile lists the entry names in archive order and extracts one of them to a given path.
 * The two helpers work as a pair: rar lays out the signature, an opening block, one block plus raw
 * bytes per file and a closing block, and header wraps each block's fields in the seven-byte head
 * with its checksum. The test only writes the archive to a temporary folder and reads it back
 * through the class under test.
 */
package com.nd.android.pandareader.browser.compressfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

/** A rar archive is listed and its entries extracted through the native unrar stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RarCompressFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A RAR 4 header: its CRC is the low half of the CRC32 of the bytes after the CRC field. */
    private static byte[] header(int type, int flags, byte[] rest) {
        // Seven fixed bytes come first: the two-byte CRC, one type byte, two bytes of flags and
        // two bytes of total length; the length counts itself, so an empty rest gives a length
        // field of 7.
        ByteBuffer head = ByteBuffer.allocate(7 + rest.length).order(ByteOrder.LITTLE_ENDIAN);
        head.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
        CRC32 crc = new CRC32();
        // The CRC covers everything from offset 2 to the end, the type byte included, and is
        // written over the zero placeholder only after the rest is in place.
        crc.update(head.array(), 2, head.capacity() - 2);
        // Only the low 16 bits of the CRC32 value are kept by the cast to short.
        head.putShort(0, (short) crc.getValue());
        return head.array();
    }

    /** A RAR 4 archive holding the files stored, uncompressed. */
    static byte[] rar(String... namesAndTexts) {
        // The arguments alternate name, text, name, text; an odd count would make namesAndTexts[i
        // + 1] throw.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        out.writeBytes(header(0x73, 0, new byte[6]));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            byte[] name = namesAndTexts[i].getBytes(StandardCharsets.UTF_8);
            byte[] data = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(data);
            // The file block's fixed fields take 25 bytes and the name follows them, so for
            // "a.txt" the block is 30 bytes and, with its 7-byte head, 37 bytes.
            ByteBuffer file = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            // The data's byte count is written twice, then the CRC32 of the data, so the extractor
            // can check the stored bytes it copies out.
            file.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                    .putInt(0x5a210000).put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
            out.writeBytes(header(0x74, 0x8000, file.array()));
            out.writeBytes(data);
        }
        out.writeBytes(header(0x7b, 0x4000, new byte[0]));
        return out.toByteArray();
    }

    @Test
    public void entriesAreListedAndExtracted() throws Exception {
        File archive = folder.newFile("books.rar");
        Files.write(archive.toPath(), rar("a.txt", "first book", "b.txt", "second book"));
        // The out folder is never created here, so extraction has to write into a folder that does
        // not yet exist.
        File target = new File(folder.getRoot(), "out/b.txt");

        RarCompressFile rar = new RarCompressFile(archive.getPath());

        assertEquals(Arrays.asList("a.txt", "b.txt"), rar.listEntryNames());
        // Extracts the second entry by name, which needs the reader to skip the first entry's
        // header and its stored bytes correctly.
        assertEquals(true, rar.extractFile3("b.txt", target.getPath()));
        assertArrayEquals("second book".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target.toPath()));
    }
}
