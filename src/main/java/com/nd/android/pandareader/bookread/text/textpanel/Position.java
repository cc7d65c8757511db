package com.nd.android.pandareader.bookread.text.textpanel;

/**
 * TextPage的位置
 * 
 */
public final class Position {
	  final TextDraw draw;
	  
  /**
   * {@link TextPage}索引值
   */
  public int index;
  /**
   * {@link TextPage}的偏移值
   */
  public float offset;
  
  
  /**
   * @param textDraw draw
   */
  public Position(TextDraw textDraw){ 
	  draw = textDraw;
	  index = 0;
	  offset=0;
  }
}
