/*
 * Holds the 20-byte header of a "PMGL" chunk: read takes five little-endian ints from the cursor
 * and advances it by 20, and checkSignature then checks the first one against the tag.
 */
package com.nd.android.pandareaderlib.parser.chm;

final class PmglHeader
{
  public void checkSignature()
  {
    ChmBytes.checkTag(this.signature, "PMGL");
  }

  public void read(byte[] data, ReadCursor cursor)
  {
    this.signature     = ChmBytes.readIntLE(data, cursor.offset); 
    this.quickRefSize  = ChmBytes.readIntLE(data, cursor.offset + 4);
    this.reserved      = ChmBytes.readIntLE(data, cursor.offset + 8);
    this.previousChunk = ChmBytes.readIntLE(data, cursor.offset + 12);
    this.nextChunk     = ChmBytes.readIntLE(data, cursor.offset + 16);
    cursor.offset += 20;
  }

  int signature;      // "PMGL"
  int quickRefSize;
  int reserved;
  int previousChunk;
  int nextChunk;
}
