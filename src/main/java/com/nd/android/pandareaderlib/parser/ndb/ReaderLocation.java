/*
 * Holds a reading position as a type code, offset and source string, and converts it to and from
 * text. The text form is "nd:" + type + "`~" + offset, optionally followed by "`~" + source. An
 * extended source is itself "nd:" + chapterIndex, chapterOffset, lineIndex and the real source,
 * joined by "`~". Type codes 101–103 and 201–203 map to kinds 1–3.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import com.nd.android.pandareaderlib.util.CommonUtils;
import com.nd.android.pandareaderlib.util.StringUtils;

public final class ReaderLocation {
    private int type;
    private long offset;
    private String source;
    private long chapterOffset;
    private int lineIndex;
    private int chapterIndex;

    public ReaderLocation(int type, int offset, String source) {
        this.chapterIndex = -1;
        this.lineIndex = -1;
        this.type = type;
        this.offset = (long) offset;
        this.source = source;
    }

    /**
     * Example: "nd:201`~500`~nd:3`~1200`~7`~a.html" gives type 201 and offset 500. The nested part
     * then gives chapterIndex 3, chapterOffset 1200, lineIndex 7 and source "a.html".
     */
    public ReaderLocation(String encodedLocation) {
        this.chapterIndex = -1;
        this.lineIndex = -1;
        this.type = 0;
        if (!StringUtils.isEmpty(encodedLocation)) {
            try {
                // A plain number such as "4096" becomes type 203 with that offset.
                this.offset = Long.parseLong(encodedLocation);
                this.type = 203;
            } catch (NumberFormatException e) {
                if (!encodedLocation.startsWith("nd:")) {
                    // Text without the "nd:" prefix becomes type 1, with the whole string as the
                    // source.
                    this.type = 1;
                    this.source = encodedLocation;
                } else {
                    // A limit of 3 keeps any further "`~" inside the source field.
                    String[] tokens = encodedLocation.substring(3).split("`~", 3);
                    if (tokens != null && tokens.length != 0) {
                        this.type = CommonUtils.parseIntOrDefault(tokens[0], 0);
                        // An unparsable or zero type leaves the offset at 0 and the source null.
                        if (this.type != 0) {
                            if (tokens.length > 1) {
                                this.offset = CommonUtils.parseLongOrDefault(tokens[1], 0L);
                            }

                            if (tokens.length > 2) {
                                this.source = tokens[2];
                                if (this.source != null && this.source.startsWith("nd:")) {
                                    String[] tokens2 = this.source.substring(3).split("`~", 4);
                                    // With fewer than 4 nested fields, the source stays the whole
                                    // nested string and the indexes stay -1.
                                    if (tokens2.length >= 4) {
                                        this.chapterIndex = CommonUtils.parseIntOrDefault(tokens2[0], -1);
                                        this.chapterOffset = CommonUtils.parseLongOrDefault(tokens2[1], -1L);
                                        this.lineIndex = CommonUtils.parseIntOrDefault(tokens2[2], -1);
                                        this.source = tokens2[3];
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Maps kinds 1–3 to codes 201–203, which getKind maps back.
     */
    public static int toTypeCode(int xpsKind) {
        switch (xpsKind) {
            case 1:
                return 201;
            case 2:
                return 202;
            case 3:
                return 203;
            default:
                return 0;
        }
    }

    /**
     * A null source is left out, so encode(203, 4096, null) gives "nd:203`~4096".
     */
    public static String encode(int type, long offset, String source) {
        String ret = "nd:" + type + "`~" + offset;
        if (source != null) {
            ret = ret + "`~" + source;
        }

        return ret;
    }

    /**
     * Always uses type 201, and a null source is written as the text "null".
     */
    public static String encodeExtended(long offset, int chapterIndex, long chapterOffset, int lineIndex, String source) {
        StringBuilder builder = new StringBuilder();
        builder.append("nd:").append(chapterIndex).append("`~").append(chapterOffset).append("`~").append(lineIndex).append("`~").append(source);
        String s = encode(201, offset, builder.toString());
        return s;
    }

    public final int getType() {
        return this.type;
    }

    public final long getOffset() {
        return this.offset;
    }

    public final String getSource() {
        return this.source;
    }

    public final long getChapterOffset() {
        return this.chapterOffset;
    }

    public final int getLineIndex() {
        return this.lineIndex;
    }

    public final int getChapterIndex() {
        return this.chapterIndex;
    }

    public final int getKind() {
        switch (this.type) {
            case 101:
            case 201:
                return 1;
            case 102:
            case 202:
                return 2;
            case 103:
            case 203:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Code 204 counts as extended but not as valid, and getKind maps it to 0.
     */
    public final boolean isValid() {
        switch (this.type) {
            case 101:
            case 102:
            case 103:
            case 201:
            case 202:
            case 203:
                return true;
            default:
                return false;
        }
    }

    public final boolean isExtended() {
        switch (this.type) {
            case 201:
            case 202:
            case 203:
            case 204:
                return true;
            default:
                return false;
        }
    }

    /**
     * After an extended string is parsed, source holds only its last field, so this text leaves
     * out the chapter and line fields.
     */
    public final String toString() {
        return encode(this.type, this.offset, this.source);
    }
}
