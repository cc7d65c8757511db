/*
 * Text styles: plain, bold, italic, or bold and italic.
 */
package com.nd.android.pandareader.common.view;

public enum TextStyle{
    /**
     * 无风格
     */
    NORMAL,
    
    /**
     * 加粗
     */
    BOLD,
    
    /**
     * 斜体
     */
    ITALIC,
    
    /**
     * 加粗斜体
     */
    BOLD_ITALIC
}
