/*
 * Receives a loaded avatar image, scales it to the width and height of the activity's unselIcon,
 * and places it on the left of the given TextView with 10 dp of padding. The activity supplies
 * both the resources for the new drawable and the target size.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.nd.android.pandareader.common.cache.PullDrawableListener;
import com.nd.android.pandareader.util.ReaderUtils;

final class AvatarDrawableCallback implements PullDrawableListener {
    private final TextView avatarView;

    AvatarDrawableCallback(UserGradeActivity userGradeActivity, TextView textView) {
        this.activity = userGradeActivity;
        this.avatarView = textView;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable, String url) {
        // If the view or the drawable is null, the callback does nothing, so a failed load leaves
        // the view's current drawables as they are.
        if (this.avatarView != null && drawable != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Drawable bitmapDrawable = new BitmapDrawable(this.activity.getResources(), Bitmap.createScaledBitmap(bitmap, this.activity.unselIcon.width, this.activity.unselIcon.height, true));
            this.avatarView.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
            this.avatarView.setCompoundDrawablePadding(ReaderUtils.dpToPixels(10.0f));
        }
    }

    final UserGradeActivity activity;
}
