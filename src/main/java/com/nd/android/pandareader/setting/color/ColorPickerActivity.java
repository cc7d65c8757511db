package com.nd.android.pandareader.setting.color;

public class ColorPickerActivity {

}
