package com.nd.android.pandareaderlib.file;

public interface RandomSource {
}
