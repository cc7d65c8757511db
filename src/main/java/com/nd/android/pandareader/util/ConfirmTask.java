package com.nd.android.pandareader.util;

final class ConfirmTask {
}
