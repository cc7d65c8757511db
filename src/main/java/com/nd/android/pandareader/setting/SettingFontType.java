package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.setting.color.TypefaceActivity;

/**
 * 设置中的字体选择：字体列表界面，以自己的名字取得它的皮肤配置
 */
public class SettingFontType extends TypefaceActivity {
}
