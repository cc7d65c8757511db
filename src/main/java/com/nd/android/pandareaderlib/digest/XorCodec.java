package com.nd.android.pandareaderlib.digest;

public final class XorCodec {
}
