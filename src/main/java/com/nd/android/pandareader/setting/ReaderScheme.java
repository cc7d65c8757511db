/*
 * Holds one reading scheme: background choice, font size, spacing, alignment, background mode,
 * font identity, id, scheme folder, text padding and the two corners of the text area.
 * fromCurrentSettings copies AppSettings into a new scheme, and applyScheme writes part of a
 * scheme back through saveToSettings. The loader fills instances through the setters. The
 * background type decides which of imagePath and imageIndex is meaningful: 1 uses the path, any
 * other value uses the index.
 */
package com.nd.android.pandareader.setting;

import android.graphics.PointF;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.setting.color.ColorSetting;
import com.nd.android.pandareader_ssj.R;

/**
 * <p>
 * 阅读方案类
 * </p>
 */
public final class ReaderScheme {

    // 自定义名称
    private String schemeName;
    // 背景类型
    private int backgroundType = 1;
    // 图片序号
    private int imageIndex;
    // 自定义图片
    private String imagePath;
    // 字体大小
    private int fontSize;
    // 行距
    private int lineSpacing;
    // 段间距
    private int paragraphSpacing;
    // 页面样式名称
    private String pageStyleName = ApplicationInit.appContext.getString(R.string.string_defaule);
    // 文字对齐方式
    private int textAlignment;
    // 背景模式
    private int backgroundMode;
    // 字体名称
    private String fontName;
    // 字体ttf文件路径
    private String fontPath;
    // 字体
    private String fontFamily;
    // 方案Id
    private long schemeId;
    // 缩略图路径，文本类型
    private String thumbPath;
    // 文字边距，两侧各一个数
    private float[] textPadding = { 0, 0 };
    // 文字显示区域的两个角点，都是由x和y组成
    private PointF[] corners = { new PointF(-99999, -99999), new PointF(-99999, -99999) };

    /**
     * 静态方法，用来快捷获取当前设置的阅读方案。
     */
    public static ReaderScheme fromCurrentSettings() {
        // schemeName, schemeId and thumbPath are not copied. Neither is whichever of imagePath or
        // imageIndex the type does not use. So the snapshot has getSchemeName "" until a name is
        // set.
        AppSettings settings = AppSettings.getInstance();
        ReaderScheme scheme = new ReaderScheme();
        // Any stored type other than 1 becomes 2 and carries the image index; for example, a
        // stored 3 becomes type 2.
        if (settings.getBackgroundType() == 1) {
            scheme.backgroundType = 1;
            scheme.imagePath = settings.getBackgroundImagePath();
        } else {
            scheme.backgroundType = 2;
            scheme.imageIndex = settings.getImageIndex();
        }
        // The value of getFontColor is stored in fontSize, the field that saveToSettings passes on
        // as the colour.
        scheme.fontSize = settings.getFontColor();
        scheme.lineSpacing = settings.getLineSpacing();
        scheme.paragraphSpacing = settings.getParagraphSpacing();
        scheme.pageStyleName = settings.getPageStyleName();
        scheme.textAlignment = settings.getTextAlignment();
        scheme.backgroundMode = settings.getBackgroundMode();
        scheme.fontName = settings.getFontName();
        scheme.fontPath = settings.getFontPath();
        scheme.fontFamily = settings.getFontFamily();
        // setTextPadding and setCorners ignore null, so missing stored values leave the field
        // defaults in place.
        scheme.setTextPadding(settings.getTextPadding());
        scheme.setCorners(settings.getCorners());
        return scheme;
    }

    /**
     * A null scheme is ignored. Only the name, font size, background, corners and padding reach
     * the settings.
     */
    public static void applyScheme(ReaderScheme scheme) {
        if (scheme != null) {
            // getCorners and getTextPadding pass array copies, so the settings never receive this
            // scheme's own arrays.
            saveToSettings(scheme.getSchemeName(), scheme.fontSize, scheme.backgroundType, scheme.imagePath,
                    scheme.imageIndex, scheme.getCorners(), scheme.getTextPadding());
        }
    }

    /**
     * 静态方法，用来保存一个方案到设置中。
     */
    public static void saveToSettings(String name, int fontSize, int backgroundType, String imagePath, int imageIndex,
            PointF[] corners, float[] textPadding) {
        AppSettings settings = AppSettings.getInstance();
        settings.setSchemeName(name);

        settings.setBackgroundType(backgroundType);
        // Only the value matching the type is written: type 1 stores the image path, any other
        // type the index. The other stored value is left unchanged.
        if (backgroundType == 1) {
            settings.setBackgroundImagePath(imagePath);
        } else {
            settings.setImageIndex(imageIndex);
        }
        // fontSize holds the scheme's text colour; ColorSetting.resolveColor gives it as the colour.
        settings.setFontSize(fontSize, ColorSetting.resolveColor(fontSize));
        settings.setCorners(corners);
        settings.setTextPadding(textPadding);
    }

    /**
     * 设置方案的背景类型
     * 
     * @param type
     *            背景类型
     */
    public final void setBackgroundType(int type) {
        this.backgroundType = type;
    }

    /**
     * 设置方案的Id
     * 
     * @param id
     *            方案id
     */
    public final void setSchemeId(long id) {
        this.schemeId = id;
    }

    /**
     * 设置方案的自定义名称
     * 
     * @param name
     *            方案名称
     */
    public final void setSchemeName(String name) {
        this.schemeName = name;
    }

    /**
     * 设置方案的文字内间距
     * 
     * @param padding
     *            内间距，包括两个数，分别指两侧内间距
     */
    public final void setTextPadding(float[] padding) {
        // A null array is ignored, keeping the previous padding, which starts as {0, 0}. A given
        // array is kept by reference, not copied.
        if (padding != null) {
            this.textPadding = padding;
        }
    }

    /**
     * 设置方案的文字区域
     * 
     * @param cs
     *            文字区域的两个角点，均由两个数表示，x和y
     */
    public final void setCorners(PointF[] cs) {
        // A null array keeps the previous corners, which start as two points at (-99999, -99999).
        // A given array is kept by reference.
        if (cs != null) {
            this.corners = cs;
        }
    }

    /**
     * 获取方案的名称
     */
    public final String getSchemeName() {
        // Null becomes "", which saveSchemes tests with isEmpty to skip unnamed schemes.
        return schemeName == null ? "" : schemeName;
    }

    /**
     * 获取方案的背景图片序号
     */
    public final int getImageIndex() {
        return imageIndex;
    }

    /**
     * 设置方案的背景图片序号
     * 
     * @param imageIndex
     *            背景图片序号
     */
    public final void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    /**
     * 设置方案的背景图片路径
     * 
     * @param imagePath
     *            背景图片路径
     */
    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * 获取方案的背景类型
     */
    public final int getBackgroundType() {
        return backgroundType;
    }

    /**
     * 设置方案中的字体大小
     * 
     * @param fontSize
     *            字体大小
     */
    public final void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * 设置方案中字体样式名称
     * 
     * @param name
     *            字体样式名称
     */
    public final void setPageStyleName(String name) {
        this.pageStyleName = name;
    }

    /**
     * 获取方案背景图片所在路径
     */
    public final String getImagePath() {
        return imagePath;
    }

    /**
     * 设置方案中的行间距
     * 
     * @param lineSpacing
     *            行间距
     */
    public final void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * 设置方案中的字体名称
     * 
     * @param name
     *            字体名称
     */
    public final void setFontName(String name) {
        this.fontName = name;
    }

    /**
     * 设置方案中的段间距
     * 
     * @param paragraphSpacing
     *            段间距
     */
    public final void setParagraphSpacing(int paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
    }

    /**
     * 设置方案中的字体ttf文件路径
     * 
     * @param path
     *            字体ttf文件路径
     */
    public final void setFontPath(String path) {
        this.fontPath = path;
    }

    /**
     * 获取方案的字体大小
     */
    public final int getFontSize() {
        return fontSize;
    }

    /**
     * 设置方案中的文字对齐方式
     * 
     * @param mode
     *            文字对齐方式
     */
    public final void setTextAlignment(int mode) {
        this.textAlignment = mode;
    }

    /**
     * 设置方案中的字体
     * 
     * @param family
     *            字体
     */
    public final void setFontFamily(String family) {
        this.fontFamily = family;
    }

    /**
     * 获取方案的行间距
     */
    public final int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * 设置方案中的背景模式
     * 
     * @param mode
     *            背景模式
     */
    public final void setBackgroundMode(int mode) {
        this.backgroundMode = mode;
    }

    /**
     * 设置方案的缩略图路径，文本类型
     * 
     * @param thumbPath
     *            缩略图路径的绝对路径
     */
    public final void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * 获取方案的段间距
     */
    public final int getParagraphSpacing() {
        return paragraphSpacing;
    }

    /**
     * 获取方案中的文字对齐方式
     */
    public final int getTextAlignment() {
        return textAlignment;
    }

    /**
     * 获取方案中的背景模式
     */
    public final int getBackgroundMode() {
        return backgroundMode;
    }

    /**
     * 获取方案中的字体名称
     */
    public final String getFontName() {
        return fontName;
    }

    /**
     * 获取方案中的字体ttf文件路径
     */
    public final String getFontPath() {
        return fontPath;
    }

    /**
     * 获取方案中的字体
     */
    public final String getFontFamily() {
        return fontFamily;
    }

    /**
     * 获取方案的Id
     */
    public final long getSchemeId() {
        return schemeId;
    }

    /**
     * 获取方案中的文字内间距
     */
    public final float[] getTextPadding() {
        // clone copies the float array, so changing the result leaves the scheme unchanged.
        return textPadding.clone();
    }

    /**
     * 获取方案中的文字区域
     */
    public final PointF[] getCorners() {
        // Array clone is shallow: the PointF objects are still shared, so changing a returned
        // point's x or y changes this scheme.
        return corners.clone();
    }

    /**
     * 方案缩略图：方案目录中的 thumb.png
     */
    public final String getThumbnailPath() {
        // thumbPath is the scheme folder set by loadSchemeFile; for a folder SettingScheme/Night
        // this gives SettingScheme/Night/thumb.png. A null folder gives null.
        return thumbPath == null ? null : thumbPath + java.io.File.separator + "thumb.png";
    }

    /**
     * 1 表示方案有缩略图文件，0 表示没有
     */
    public final int getThumbnailType() {
        String path = getThumbnailPath();
        // A missing file, or a directory with that name, both give 0.
        return path != null && new java.io.File(path).isFile() ? 1 : 0;
    }
}
