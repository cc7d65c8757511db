/*
 * Mutable holder for a page's index, offset and actual offset; only the actual offset has a
 * getter, while toString shows all three.
 */
package com.nd.android.pandareader.bookread.text;

public final class PagePosition {
   private int index;
   private long offset;
   private long actualOffset;

   public final long getActualOffset() {
      return this.actualOffset;
   }

   public final void setIndex(int index) {
      this.index = index;
   }

   public final void setOffset(long offset) {
      this.offset = offset;
   }

   public final void setActualOffset(long actualOffset) {
      this.actualOffset = actualOffset;
   }

   @Override
   public final String toString() {
      // For example, index 3, offset 120 and actual offset 96 print as "index: 3, offset: 120,
      // actualOffset: 96".
      return "index: " + this.index + ", offset: " + this.offset + ", actualOffset: " + this.actualOffset;
   }
}
