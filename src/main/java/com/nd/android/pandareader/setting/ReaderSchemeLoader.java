/*
 * Reads and writes reading schemes in two formats. A user scheme is a folder whose scheme.ini
 * holds one key=value line per field in a fixed order. writeScheme produces that order, and
 * loadSchemeFile cuts each line at the length of its key, so the two must change together.
 * Built-in schemes come from the assets TextBackImage/<index>/cfg.ini through openSchemeReader,
 * which also stores each scheme's background colour in the "back_page_color" preferences under the
 * scheme name.
 */
package com.nd.android.pandareader.setting;

import java.io.IOException;

import java.io.FileOutputStream;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.view.ColorPickerView;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * 阅读方案加载。<br/>
 * <p>
 * 可以用来将一个外部文件解析为阅读方案，也可以读取软件自带的阅读方案。
 * </p>
 */
public final class ReaderSchemeLoader {

    /**
     * 读取阅读方案的设置文本文件。
     */
    public static ReaderScheme loadSchemeFile(File file) {
        // Returns null only when the folder is null or absent. Otherwise a scheme is returned even
        // when scheme.ini is missing or broken, holding whatever was parsed before the first
        // failure.
        ReaderScheme scheme = null;
        if (file != null && file.exists()) {
            scheme = new ReaderScheme();
            String filePath = file.getAbsolutePath();
            // The folder path itself becomes thumbPath, from which ReaderScheme builds the
            // thumbnail file path.
            scheme.setThumbPath(filePath);
            filePath += "/scheme.ini";

            RandomAccessFile random = null;
            try {
                // RandomAccessFile.readLine maps each byte to one char, so the image path, font
                // name and font path go through readUtf8Line; the other lines are read directly.
                random = new RandomAccessFile(new File(filePath), "rw");

                String context = random.readLine();
                // Each substring offset is the length of the key that writeScheme writes.
                // "backgroundType=" has 15 characters, so "backgroundType=2" yields "2". A missing
                // line makes readLine return null, and the substring then throws, which ends
                // parsing.
                scheme.setBackgroundType(Integer.parseInt(context.substring(15)));

                // "backgroundImagePath=" has 20 characters and "backgroundIndex=" has 16. The type
                // just read decides which line is expected, matching the branch in writeScheme.
                if (scheme.getBackgroundType() == 1) {
                    scheme.setImagePath(readUtf8Line(random).substring(20));
                } else {
                    scheme.setImageIndex(Integer.parseInt(random.readLine().substring(16)));
                }

                // 使用方案文件夹的名称
                scheme.setSchemeName(file.getName());

                // The offsets follow the key lengths: "font_size=" 10, "lineSpac=" 9,
                // "paragraphS=" 11, "textAlig=" 9, "backMode=" 9.
                scheme.setFontSize(Integer.parseInt(random.readLine().substring(10)));
                scheme.setLineSpacing(Integer.parseInt(random.readLine().substring(9)));
                scheme.setParagraphSpacing(Integer.parseInt(random.readLine().substring(11)));
                scheme.setTextAlignment(Integer.parseInt(random.readLine().substring(9)));
                scheme.setBackgroundMode(Integer.parseInt(random.readLine().substring(9)));
                String fontName = readUtf8Line(random).substring(9);
                // writeScheme writes a null font name as the text "null", so that text is turned
                // back into null here. Font path and family are handled the same way.
                if (!fontName.equals("null")) {
                    scheme.setFontName(fontName);
                } else {
                    scheme.setFontName(null);
                }
                String fontPath = readUtf8Line(random).substring(14);
                if (!fontPath.equals("null")) {
                    scheme.setFontPath(fontPath);
                } else {
                    scheme.setFontPath(null);
                }
                String fontFamily = random.readLine().substring(11);
                if (!fontFamily.equals("null")) {
                    scheme.setFontFamily(fontFamily);
                } else {
                    scheme.setFontFamily(null);
                }
                // "schemeIdNo=" has 11 characters. A non-numeric id throws, leaving corners and
                // padding at their defaults.
                scheme.setSchemeId(Long.parseLong(random.readLine().substring(11)));

                String temp = random.readLine();
                String l, t, r, b;

                // An optional "fontStyleName=" line (14 characters) may come before the corner
                // lines; writeScheme never writes it. When it is present, the next line is read,
                // so temp always holds the first corner line here.
                if (!TextUtils.isEmpty(temp) && temp.contains("fontStyleName=")) {
                    try {
                        scheme.setPageStyleName(temp.substring(14)); // 获得用户自定义字体样式名称
                    } catch (Exception e) {
                    }
                    // 读取下一行
                    temp = random.readLine();
                }

                // An empty, missing or "null" line uses ColorPickerView.DEFAULT_VALUE, which must
                // parse as a float. Otherwise the 7-character key "left_x=" is cut off.
                if (TextUtils.isEmpty(temp) || "null".equalsIgnoreCase(temp)) {
                    l = ColorPickerView.DEFAULT_VALUE;
                } else {
                    l = temp.substring(7);
                }

                temp = random.readLine();
                if (TextUtils.isEmpty(temp) || "null".equalsIgnoreCase(temp)) {
                    t = ColorPickerView.DEFAULT_VALUE;
                } else {
                    t = temp.substring(7);
                }

                temp = random.readLine();
                if (TextUtils.isEmpty(temp) || "null".equalsIgnoreCase(temp)) {
                    r = ColorPickerView.DEFAULT_VALUE;
                } else {
                    // "rightBottomX=" and "rightBottomY=" have 13 characters each.
                    r = temp.substring(13);
                }

                temp = random.readLine();
                if (TextUtils.isEmpty(temp) || "null".equalsIgnoreCase(temp)) {
                    b = ColorPickerView.DEFAULT_VALUE;
                } else {
                    b = temp.substring(13);
                }
                // The points are (left_x, left_y) and (rightBottomX, rightBottomY). If any value
                // is not a number, parseFloat throws and the corners keep their previous values.
                scheme.setCorners(new PointF[] { new PointF(Float.parseFloat(l), Float.parseFloat(t)),
                        new PointF(Float.parseFloat(r), Float.parseFloat(b)) });

                // 两侧文字边距
                temp = random.readLine();
                if (TextUtils.isEmpty(temp) || "null".equalsIgnoreCase(temp)) {
                    l = ColorPickerView.DEFAULT_VALUE;
                } else {
                    // "paddingLeft=" has 12 characters and "paddingRightValue=" has 18. l and t
                    // are reused here for the two padding values.
                    l = temp.substring(12);
                }

                temp = random.readLine();
                if (TextUtils.isEmpty(temp) || "null".equalsIgnoreCase(temp)) {
                    t = ColorPickerView.DEFAULT_VALUE;
                } else {
                    t = temp.substring(18);
                }
                scheme.setTextPadding(new float[] { Float.parseFloat(l), Float.parseFloat(t) });
            } catch (Exception e) {
                // 读取失败时返回已解析的部分
            } finally {
                try {
                    if (random != null) {
                        random.close();
                    }
                } catch (Exception e2) {
                    // A failure to close is only logged; the scheme is still returned.
                    LogUtils.debug(e2);
                }
            }
        }
        return scheme;
    }

    /**
     * 读取阅读方案的设置文本文件。
     */
    public static ReaderScheme loadSchemeByName(String name) {
        // name is put into the path unchanged, as a folder under SettingScheme.
        return loadSchemeFile(new File(StoragePaths.resolveWritePath("/SettingScheme/" + name)));
    }

    /**
     * 读取软件内置的阅读方案配置信息
     * 
     * @param index
     *            阅读方案的序号
     */
    private static ReaderScheme loadScheme(int index) {
        // Reads built-in scheme number index, then one more line for the page style name.
        // openSchemeReader is called with closeAtTheEnd false so the reader stays open just after
        // the id line.
        ReaderScheme scheme = new ReaderScheme();
        BufferedReader reader = openSchemeReader(scheme, index, false);

        if (reader != null) {
            try {
                String pageStyleName = reader.readLine();
                // "fontStyleName=" has 14 characters. Without that line the default page style
                // name stays. Parse errors are ignored, and the reader is closed either way.
                if (pageStyleName != null) {
                    scheme.setPageStyleName(pageStyleName.substring(14));
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e2) {
                    LogUtils.verbose(e2);
                }
            }
        }
        return scheme;
    }

    /**
     * 获取阅读方案的配置信息
     * 
     * @param index
     *            阅读方案的序号
     */
    private static BufferedReader openSchemeReader(ReaderScheme scheme, int index, boolean closeAtTheEnd) {
        // Fills scheme from the asset cfg.ini line by line, skipping the first line. Most lines
        // keep the text after the first '='; the background line and the three font lines are cut
        // at fixed offsets. On an exception the error is logged and the scheme keeps what was set
        // so far.
        BufferedReader reader = null;
        if (scheme != null) {
            try {
                // 配置文件路径
                String cfgIni = "TextBackImage/" + index + "/cfg.ini";
                // 背景图片路径
                String image = "TextBackImage/" + index + "/image.jpg";
                // 缩略图路径
                String thumb = "TextBackImage/" + index + "/thumb.jpg";

                // If the asset for this index cannot be opened, the exception leaves reader null,
                // and null is returned.
                reader = new BufferedReader(new InputStreamReader(ApplicationInit.appContext.getAssets().open(cfgIni)));

                reader.readLine();

                String temp = reader.readLine();
                // With no '=' in the line, indexOf gives -1, so the whole line becomes the name.
                String schemeName = temp.substring(temp.indexOf("=") + 1);

                scheme.setSchemeName(schemeName);
                temp = reader.readLine();
                // The value "null" means no background image (type 2). Any other value selects
                // type 1 with this index's image.jpg asset path, not the value that was read.
                temp = temp.substring(6);
                if ("null".equals(temp)) {
                    scheme.setBackgroundType(2);
                } else {
                    scheme.setBackgroundType(1);
                    scheme.setImagePath(image);
                }

                temp = reader.readLine();
                temp = temp.substring(temp.indexOf("=") + 1);
                int color;
                if ("null".equals(temp)) {
                    // "null" selects a fixed default colour; otherwise the hex text is parsed. The
                    // colour is stored under the scheme name at once, before later lines can fail.
                    color = 0xa0fbfbe3;
                } else {
                    color = NumberUtils.parseHex(temp);
                }
                saveBackColor(schemeName, color);

                temp = reader.readLine();
                temp = temp.substring(temp.indexOf("=") + 1);

                String[] rgb = temp.split(",");
                // The colour is given as three comma-separated components, which parseColor packs
                // into fontSize. The next line is packed the same way into imageIndex.
                scheme.setFontSize(parseColor(rgb));

                temp = reader.readLine();
                temp = temp.substring(temp.indexOf("=") + 1);
                rgb = temp.split(",");
                scheme.setImageIndex(parseColor(rgb));

                temp = reader.readLine();
                temp = temp.substring(temp.indexOf("=") + 1);
                scheme.setLineSpacing(Integer.parseInt(temp));

                temp = reader.readLine();
                temp = temp.substring(temp.indexOf("=") + 1);
                scheme.setParagraphSpacing(Integer.parseInt(temp));

                temp = reader.readLine();
                temp = temp.substring(temp.indexOf("=") + 1);
                scheme.setTextAlignment(Integer.parseInt(temp));

                temp = reader.readLine();
                temp = temp.substring(temp.indexOf("=") + 1);
                scheme.setBackgroundMode(Integer.parseInt(temp));

                temp = reader.readLine();
                temp = temp.substring(9);
                if (!"null".equals(temp)) {
                    scheme.setFontName(temp);
                } else {
                    scheme.setFontName(null);
                }

                temp = reader.readLine();
                temp = temp.substring(14);
                if (!"null".equals(temp)) {
                    scheme.setFontPath(temp);
                } else {
                    scheme.setFontPath(null);
                }

                temp = reader.readLine();
                temp = temp.substring(11);
                if (!"null".equals(temp)) {
                    scheme.setFontFamily(temp);
                } else {
                    scheme.setFontFamily(null);
                }

                temp = reader.readLine();
                temp = temp.substring(11);
                scheme.setSchemeId(Long.parseLong(temp));

                // Returning here still runs finally, which closes nothing because closeAtTheEnd is
                // false.
                if (!closeAtTheEnd) {
                    return reader;
                }
            } catch (Exception e) {
                LogUtils.error(e);
            } finally {
                try {
                    if (closeAtTheEnd && reader != null) {
                        reader.close();
                    }
                } catch (Exception e2) {
                    LogUtils.verbose(e2);
                }
            }
            // Reached when closeAtTheEnd is true or after an exception. The reader returned may
            // then be closed or null.
            return reader;
        }
        return null;
    }

    /**
     * 保存阅读方案的背景色
     * 
     * @param schemeName
     *            设置方案名称
     * @param backColor
     *            背景颜色
     */
    public static void saveBackColor(String schemeName, int backColor) {
        LogUtils.debug("%%  >>> schemeName: " + schemeName + ", color: " + backColor);
        SharedPreferences preference = ApplicationInit.appContext.getSharedPreferences("back_page_color",
                Context.MODE_PRIVATE);
        // commit writes synchronously; its boolean result is ignored.
        preference.edit().putInt(schemeName, backColor).commit();
    }

    /**
     * 读取应用程序所自带的阅读方案设置
     */
    public static ReaderScheme[] loadAllSchemes() {
        // Loads built-in schemes 1 to 13 into slots 0 to 12. Every slot holds a scheme, even one
        // whose asset could not be read.
        ReaderScheme[] list = new ReaderScheme[9 + 4];
        for (int i = 1; i <= list.length; i++) {
            list[i - 1] = loadScheme(i);
        }
        markInitialized();
        return list;
    }

    /**
     * 读取应用程序所自带的阅读方案设置
     */
    public static ReaderScheme[] loadDefaultSchemes() {
        ReaderScheme[] list = new ReaderScheme[2];
        // Loads built-in schemes 11 and 12 with the reader closed at the end, so their page style
        // name stays at the default.
        int index = 11;
        for (int i = 0; i < list.length; i++) {
            list[i] = new ReaderScheme();
            openSchemeReader(list[i], index, true);
            index++;
        }

        markInitialized();
        return list;
    }

    /**
     * 标记软件已经读取过内置阅读方案。
     */
    public static void markInitialized() {
        // Stores 1 under "back_page_color_init" in the same preferences file that holds the
        // background colours.
        ApplicationInit.appContext.getSharedPreferences("back_page_color", Context.MODE_PRIVATE).edit()
                .putInt("back_page_color_init", 1).commit();
    }

    /**
     * 将RGB分量字符串转换为颜色值
     */
    private static int parseColor(String[] rgb) {
        // Needs at least three components. Each is multiplied by 256 and truncated: "0.5,0.25,0"
        // gives red 128, green 64, blue 0. Color.rgb packs them with full alpha.
        String r = rgb[0];
        String g = rgb[1];
        String b = rgb[2];
        int red = (int) (Float.parseFloat(r) * 256);
        int green = (int) (Float.parseFloat(g) * 256);
        int blue = (int) (Float.parseFloat(b) * 256);
        return Color.rgb(red, green, blue);
    }

    /**
     * 把方案写入 SettingScheme/方案名/scheme.ini，行的次序和前缀与 loadSchemeFile 读取的一致。
     */
    public static void saveSchemes(ReaderScheme[] schemes) throws IOException {
        // A null array does nothing, and null or unnamed schemes are skipped. The first
        // IOException ends the loop, so later schemes are not written.
        if (schemes == null) {
            return;
        }
        for (ReaderScheme scheme : schemes) {
            if (scheme != null && !TextUtils.isEmpty(scheme.getSchemeName())) {
                writeScheme(scheme);
            }
        }
    }

    /**
     * 把当前设置保存为指定名称的方案。
     */
    public static void saveScheme(String name) throws IOException {
        // fromCurrentSettings leaves schemeId at 0, so schemeIdNo is written as 0.
        ReaderScheme scheme = ReaderScheme.fromCurrentSettings();
        scheme.setSchemeName(name);
        writeScheme(scheme);
    }

    /**
     * 把指定名称的方案应用到设置中；没有该方案时不变。
     */
    public static void restoreScheme(String name) {
        // A folder that exists but has a broken scheme.ini still gives a partial scheme, which is
        // applied.
        if (!TextUtils.isEmpty(name)) {
            ReaderScheme.applyScheme(loadSchemeByName(name));
        }
    }

    private static void writeScheme(ReaderScheme scheme) throws IOException {
        // The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
        // constructor throws FileNotFoundException, an IOException.
        File dir = new File(StoragePaths.resolveWritePath("/SettingScheme/" + scheme.getSchemeName()));
        dir.mkdirs();
        PointF[] corners = scheme.getCorners();
        float[] padding = scheme.getTextPadding();
        StringBuilder text = new StringBuilder();
        text.append("backgroundType=").append(scheme.getBackgroundType()).append('\n');
        // Only the value matching the type is written, which is why loadSchemeFile branches on the
        // type in the same way.
        if (scheme.getBackgroundType() == 1) {
            text.append("backgroundImagePath=").append(scheme.getImagePath()).append('\n');
        } else {
            text.append("backgroundIndex=").append(scheme.getImageIndex()).append('\n');
        }
        text.append("font_size=").append(scheme.getFontSize()).append('\n');
        text.append("lineSpac=").append(scheme.getLineSpacing()).append('\n');
        text.append("paragraphS=").append(scheme.getParagraphSpacing()).append('\n');
        text.append("textAlig=").append(scheme.getTextAlignment()).append('\n');
        text.append("backMode=").append(scheme.getBackgroundMode()).append('\n');
        // A null string is appended as the text "null", which loadSchemeFile turns back into null.
        text.append("fontName=").append(scheme.getFontName()).append('\n');
        text.append("fontFilesPath=").append(scheme.getFontPath()).append('\n');
        text.append("fontFamily=").append(scheme.getFontFamily()).append('\n');
        text.append("schemeIdNo=").append(scheme.getSchemeId()).append('\n');
        // A float is appended in Java's decimal form, such as 12.0, which Float.parseFloat reads
        // back.
        text.append("left_x=").append(corners[0].x).append('\n');
        text.append("left_y=").append(corners[0].y).append('\n');
        text.append("rightBottomX=").append(corners[1].x).append('\n');
        text.append("rightBottomY=").append(corners[1].y).append('\n');
        text.append("paddingLeft=").append(padding[0]).append('\n');
        text.append("paddingRightValue=").append(padding[1]).append('\n');
        FileOutputStream out = new FileOutputStream(new File(dir, "scheme.ini"));
        try {
            // The bytes are UTF-8, matching readUtf8Line. out is closed even if write throws.
            out.write(text.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String readUtf8Line(RandomAccessFile random) throws IOException {
        String line = random.readLine();
        // Encoding with ISO-8859-1 recovers the raw bytes that readLine stored one per char, and
        // those bytes are then decoded as UTF-8. At end of file the result is null.
        return line == null ? null : new String(line.getBytes("ISO-8859-1"), "UTF-8");
    }
}
