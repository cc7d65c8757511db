package com.nd.android.pandareaderlib.file;

public class SourceFile extends KeyedRandomAccessFile {
}
