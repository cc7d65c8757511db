/*
 * Mutable record with public fields. offset is a long file position but length is an int, so one
 * section spans at most Integer.MAX_VALUE bytes.
 */
package com.nd.android.pandareaderlib.parser.ndb;

/**
 * Where one section of an NDB file starts, how long it is and the key its data is encrypted with.
 */
public final class SectionMarker {
    public long offset;
    public int length;
    public int key;

    public SectionMarker(long offset, int length, int key) {
        this.offset = offset;
        this.length = length;
        this.key = key;
    }
}
