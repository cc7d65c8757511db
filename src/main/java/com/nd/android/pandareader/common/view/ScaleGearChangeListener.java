package com.nd.android.pandareader.common.view;

public interface ScaleGearChangeListener {
}
