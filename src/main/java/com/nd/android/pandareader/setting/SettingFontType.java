package com.nd.android.pandareader.setting;

public class SettingFontType {

}
