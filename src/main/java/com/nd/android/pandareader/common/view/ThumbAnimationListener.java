package com.nd.android.pandareader.common.view;

final class ThumbAnimationListener implements android.view.animation.Animation.AnimationListener {
}
