package com.nd.android.pandareader.util.help;

public final class HelpFileManager {
}
