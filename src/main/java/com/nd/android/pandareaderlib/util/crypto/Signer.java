package com.nd.android.pandareaderlib.util.crypto;

public final class Signer {
}
