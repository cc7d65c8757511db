/*
 * Decodes an LZX stream one frame per call and writes output_length bytes to the caller's buffer.
 * The sliding window, the repeated-offset registers R0–R2, block progress and Intel E8 bookkeeping
 * live in the inherited state, so successive calls continue the same stream. Each call reads the
 * E8 header once, then loops: when a block is used up it reads a new block header and either
 * builds decoding tables or loads R0–R2, and then it decodes runs into the window. At the end it
 * copies the frame out, saves the locals back and undoes E8 call translation. It returns 0 on
 * success, 1 when a run would cross the window end, 2 on data errors and 4 on any other throwable.
 */
package com.nd.android.pandareaderlib.parser.chm;

/**
 * LZX decompression engine.
 */
public final class LzxDecompressor extends LzxDecoder {
  /**
   * Prepare to decompress using the specified window size
   * 
   * @return an LZX Decompressor instance
   */
  public static LzxDecompressor setWindowSize(int windowBits) {
    // Each call builds a new instance with its own state, so every frame of one stream must go
    // through the same instance, in order.
    return new LzxDecompressor(windowBits);
  }

  /**
   * Initialise the decompressor to the specified window size 
   */
  private LzxDecompressor(int windowBits) {
    super(windowBits);
  }

  /**
   * Decompresses an LZX data stream. 
   * @param input - compressed input bytes
   * @param output - receives the decompressed bytes
   * @param output_length - number of bytes to produce
   * @return 0 on success, otherwise an error code
   */
  public final int decompress(byte[] input, byte[]output, int output_length) { 
    // Window position and R0–R2 are written back to state only after a frame succeeds, so an error
    // return leaves them unchanged; blockType and blockRemaining are updated in state directly.
    try {
      /* Read a few frequently used variables into locals */
      byte[] window = state.window;
      int window_pos = state.windowPosition;
      int window_size = state.windowSize;
      int r0 = state.r0;
      int r1 = state.r1;
      int r2 = state.r2;

      BitReader input_bits = new BitReader(input);
      int togo = output_length;
      int this_run, main_element;

      /*
       * Read the Intel E8 header once
       */
      if (state.headerRead == 0) {
        // One flag bit, then a 32-bit file size made of two 16-bit reads with the high half first;
        // hi=0x0001 and lo=0x2000 give 0x12000. headerRead stops this from being read again on
        // later frames.
        if (readBits(input_bits, 1) != 0) {
          int hi = readBits(input_bits, 16);
          int lo = readBits(input_bits, 16);
          state.intelFileSize = (hi << 16) | lo;
        } else {
          state.intelFileSize = 0;
        }
        state.headerRead = 1;
      }

      while (togo > 0) {
        if (state.blockRemaining == 0) {
          // After an uncompressed block, an odd block size means a padding byte is skipped, and
          // the buffered bits are dropped so the next header is read from fresh input.
          if (state.blockType == 3) {
            if ((state.blockSize & 1) != 0) {
              input_bits.pos++;
            }
            input_bits.bitsLeft = 0;
            input_bits.bitBuffer = 0;
          }
          // Block header: a 3-bit type, then a 24-bit size read as 16 high bits and 8 low bits;
          // hi=0x0080 and lo=0 give 32768.
          state.blockType = (short) readBits(input_bits, 3);
          int hi = readBits(input_bits, 16);
          int lo = readBits(input_bits, 8);
          state.blockSize = (hi << 8) | lo;
          state.blockRemaining = state.blockSize;

          switch (state.blockType) {
          case 1: // Verbatim
          case 2: // Aligned offset
            if (state.blockType == 2) { // aligned offset tree
              // An aligned-offset block first sends 8 three-bit code lengths for table 3, which
              // the match decoding below uses for the low offset bits.
              for (int i = 0; i < 8; i++) {
                int length = readBits(input_bits, 3);
                getSymbolLengths(3)[i] = (byte) length;
              }
              buildTable(3);
            }
            // Main-tree lengths are read in two passes, the 256 literals and then the match
            // symbols up to mainElements, and table 1 is built from both.
            readCodeLengths(input_bits, 1, 0, 256);
            readCodeLengths(input_bits, 1, 256, state.mainElements);
            buildTable(1);
            // A nonzero code length for symbol 0xE8 means literal E8 bytes can occur, so E8
            // translation is switched on for the output.
            if (getSymbolLengths(1)[0xe8] != 0) {
              state.intelStarted = 1;
            }
            // Table 2 holds the 249-symbol length tree that is used when a match length header is
            // 7.
            readCodeLengths(input_bits, 2, 0, 249);
            buildTable(2);
            break;
          
          case 3: // Uncompressed  
            state.intelStarted = 1;
            int disk_int = refillBits(input_bits, 16);
            // R0–R2 follow as three little-endian 32-bit values. When more than 16 bits are
            // buffered, refillBits' result supplies R0's low 16 bits and the next two bytes its
            // high half, so 10 more bytes are consumed instead of 12.
            if (input_bits.bitsLeft > 16) {
              r0 = disk_int | ((input[input_bits.pos] & 0xFF) | (input[input_bits.pos + 1] & 0xFF) << 8) << 16;
              r1 = readIntLE(input, input_bits.pos + 2);
              r2 = readIntLE(input, input_bits.pos + 6);
              input_bits.pos += 10;
            } else {
              r0 = readIntLE(input, input_bits.pos); // read 3 x 32bit R values
              r1 = readIntLE(input, input_bits.pos + 4);  
              r2 = readIntLE(input, input_bits.pos + 8);
              input_bits.pos += 12;
            }
            break;
          
          // A 3-bit type can be 0 to 7, and only 1, 2 and 3 are decodable.
          default:
            return 2;
          }
        }

        /* buffer exhaustion check */
        if (input_bits.pos > input_bits.data.length) {
          /*
           * a short overread is allowed, but at least 16 bits must still be
           * buffered
           */
          if (input_bits.pos > (input_bits.data.length + 2) || input_bits.bitsLeft < 16) {
            return 2;
          }
        }

        // Each run is the smaller of what is left in the block and what is left to produce. With
        // blockRemaining 40000 and togo 32768, this frame takes 32768 and 7232 stay in state for
        // the next call.
        while ((this_run = state.blockRemaining) > 0 && togo > 0) {
          if (this_run > togo) {
            this_run = togo;
          }
          togo -= this_run;
          state.blockRemaining -= this_run;

          /* apply 2^x-1 mask */
          window_pos &= window_size - 1;
          /* runs can't straddle the window wraparound */
          if ((window_pos + this_run) > window_size) {
            // The mask keeps window_pos inside the window, which assumes a power-of-two size, and
            // a run must end at or before the window end.
            return 1;
          }

          switch (state.blockType) {
          case 1: // Verbatim
            while (this_run > 0) {
              // Symbols below 256 are literal bytes. For the rest, subtracting 256 leaves the
              // length header in the low 3 bits and the position slot above them.
              main_element = decodeSymbol(input_bits, 1);
              if (main_element < 256) {
                /* literal: 0 to 255 */
                window[window_pos++] = (byte) (main_element & 0xFF);
                this_run--;
              } else {
                main_element -= 256;

                int match_length = main_element & 7;
                // Header 7 takes an extra amount from the length tree, and 2 is always added.
                // Header 0 gives length 2, and header 7 with length symbol 10 gives 19.
                if (match_length == 7) {
                  match_length += decodeSymbol(input_bits, 2);
                }
                match_length += 2;

                // Slot 3 means offset 1. A higher slot adds slotBits extra bits to slotBase minus
                // 2. Either new offset is pushed into R0, shifting R0 to R1 and R1 to R2.
                int match_offset = main_element >> 3;
                if (match_offset > 2) {
                  if (match_offset != 3) {
                    int bits = LzxDecompressor.slotBits[match_offset];
                    int extra = readBits(input_bits, bits);
                    int base = LzxDecompressor.slotBase[match_offset] - 2;
                    r2 = r1;
                    r1 = r0;
                    r0 = base + extra;
                  } else {
                    r2 = r1;
                    r1 = r0;
                    r0 = 1;
                  }
                } else {
                  switch (match_offset) {
                  case 0:
                    break;

                  // Slot 1 swaps R0 with R1 and slot 2 swaps R0 with R2, both reusing a recent
                  // offset. Slot 0 keeps R0 as it is.
                  case 1:
                    int swap = r1;
                    r1 = r0;
                    r0 = swap;
                    break;

                  case 2:
                    int newr = r2;
                    r2 = r0;
                    r0 = newr;
                    break;
                  }
                }

                // The source is R0 bytes back; when it is negative, it is read from the window end
                // until it passes index 0.
                int match_src = window_pos - r0;
                int match_dest = window_pos + match_length;
                if (match_dest > window_size) {
                  return 2;
                }
                this_run -= match_length;
                // The copy goes byte by byte so that overlapping matches repeat fresh output; R0=1
                // with length 4 writes the previous byte four times.
                while (match_length-- > 0) {
                  if (match_src < 0) {
                    window[window_pos++] = window[match_src + state.windowSize];
                    match_src++;
                  } else {
                    window[window_pos++] = window[match_src++];
                  }
                }
                window_pos = match_dest;
              }
            }
            break;

          case 2: // Aligned Offset
            while (this_run > 0) {
              main_element = decodeSymbol(input_bits, 1);
              if (main_element < 256) {
                /* literal: 0 to 255 */
                window[window_pos++] = (byte) (main_element & 0xFF);
                this_run--;
              } else {
                main_element -= 256;

                int match_length = main_element & 7;
                if (match_length == 7) {
                  match_length += decodeSymbol(input_bits, 2);
                }
                match_length += 2;

                int match_offset = main_element >> 3;
                if (match_offset > 2) {
                  int offset;
                  int bits = LzxDecompressor.slotBits[match_offset];
                  int base = LzxDecompressor.slotBase[match_offset] - 2;
                  // With more than 3 extra bits, the upper bits are read directly and the low 3
                  // come from the aligned tree. With bits=5, reading 2 bits gives v, and offset =
                  // base + v*8 + symbol. Exactly 3 bits come wholly from the tree, fewer are read
                  // directly, and none mean offset 1.
                  if (bits > 3) {
                    bits -= 3;
                    int bitsRead = readBits(input_bits, bits);
                    offset = base + (bitsRead << 3);
                    offset += decodeSymbol(input_bits, 3);
                  } else if (bits == 3) {
                    offset = base + decodeSymbol(input_bits, 3);
                  } else if (bits > 0) {
                    offset = base + readBits(input_bits, bits);
                  } else {
                    offset = 1;
                  }

                  r2 = r1;
                  r1 = r0;
                  r0 = offset;
                } else {
                  switch (match_offset) {
                  case 0:
                    break;

                  case 1:
                    int swap = r1;
                    r1 = r0;
                    r0 = swap;
                    break;

                  case 2:
                    int newr = r2;
                    r2 = r0;
                    r0 = newr;
                    break;
                  }
                }

                int match_dest = window_pos + match_length;
                int match_src = window_pos - r0;
                if (match_dest > window_size) {
                  return 2;
                }
                this_run -= match_length;
                while (match_length-- > 0) {
                  if (match_src < 0) {
                    window[window_pos++] = window[match_src + state.windowSize];
                    match_src++;
                  } else {
                    window[window_pos++] = window[match_src++];
                  }
                }
                window_pos = match_dest;
              }
            }
            break;

          case 3: // Uncompressed 
            // Uncompressed bytes are copied straight from the input at the reader's byte position,
            // so the whole run must be present there.
            if ((input_bits.pos + this_run) > input_bits.data.length) {
              return 2;
            }
            copyBytes(window, input, this_run, window_pos, input_bits.pos);
            window_pos += this_run;
            input_bits.pos += (this_run);
            break;

          default:
            return 2;
          }
        } /* while ((this_run = state.blockRemaining) > 0 && togo > 0) */
      }

      if (togo != 0) {
        return 2;
      }
      
      int overrun;
      // The frame is the last output_length bytes written. window_pos 0 means the window filled
      // exactly to its end, so the window size is used instead; a 65536 window with an
      // output_length of 32768 copies from 32768.
      if (window_pos == 0) {
        overrun = window_size;
      } else {
        overrun = window_pos;
      }
      overrun -= output_length;

      copyBytes(output, window, output_length, 0, overrun);
      state.windowPosition = window_pos;
      state.r0 = r0;
      state.r1 = r1;
      state.r2 = r2;

      /*-------- INTEL E8 DECODING --------*/
      if ((state.framesRead++) < 32768 && state.intelFileSize != 0) {
        // Translation runs only for the first 32768 frames, counted by framesRead, and only when
        // the header gave a nonzero file size.
        int pos = 0;
        // Frames of 6 bytes or fewer, and frames before E8 literals are enabled, only advance the
        // running stream position.
        if (output_length > 6 && state.intelStarted != 0) {
          int data = pos;
          // Scanning stops 10 bytes before the end, so the 4-byte operand after an E8 never runs
          // past the frame.
          int dataEnd = (output_length - 10);
          int curpos = state.intelCurPos;
          int filesize = state.intelFileSize;
          // The stream position is advanced by the whole frame up front; curpos is only a local
          // cursor for this frame.
          state.intelCurPos = curpos + output_length; // Save instance variable.
          while (data < dataEnd) {
            // curpos is the stream position of the byte just checked, and each non-E8 byte
            // advances it by 1.
            if (output[data++] != (byte) 0xe8) {
              curpos++;
              continue;
            }
            int absoffset = readIntLE(output, data);
            // Only values in [-curpos, filesize) change: a non-negative value becomes absoffset -
            // curpos, and a negative one becomes absoffset + filesize. At curpos 100, 1280 becomes
            // 1180.
            if (absoffset >= -curpos && absoffset < filesize) {
              int reloffset = (absoffset >= 0) ? (absoffset - curpos) : (absoffset + filesize);
              // The converted offset is stored back little-endian over the same 4 bytes.
              output[data + 0] = (byte) (reloffset & 0xFF);
              output[data + 1] = (byte) ((reloffset >> 8) & 0xFF);
              output[data + 2] = (byte) ((reloffset >> 16) & 0xFF);
              output[data + 3] = (byte) ((reloffset >> 24) & 0xFF);
            }
            // The 4 operand bytes are skipped, and curpos moves 5, covering the E8 byte and its
            // operand.
            data += 4;
            curpos += 5;
          }
        } else {
          state.intelCurPos += output_length;
        }
      }

      return 0;
    } catch (LzxException e) {
      // Decoder errors signalled by LzxException count as bad data.
      return 2;
    } catch (Throwable e) {
      // Any other throwable, such as an index past the input or the window from corrupt data,
      // gives 4.
      return 4;
    }
  }
}
