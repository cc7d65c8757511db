package com.nd.android.pandareader.plugin;

public class PlugInHelper {

}
