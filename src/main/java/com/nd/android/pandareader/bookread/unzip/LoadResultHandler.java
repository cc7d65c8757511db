/*
 * Turns a finished ChapterLoadTask into the next screen on the main thread. Branches are checked
 * in order: a 1362 message or resultType 0 shows a format-error toast, location -1 opens the
 * chapter list, and location -2 opens the text viewer at chapter one. After those, resultType 1
 * opens the text viewer and 2 the image viewer. Only the viewer branches build an intent, and
 * after starting it the activity that called ChapterLoader.open is finished.
 */
package com.nd.android.pandareader.bookread.unzip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

final class LoadResultHandler extends Handler {
    final ChapterLoader loader;

    LoadResultHandler(ChapterLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1362) {
            ToastUtil.show(R.string.fileFormatError);
            return;
        }
        Intent intent = null;
        Bundle args = new Bundle();
        if (loader.resultType == 0) {
            ToastUtil.show(R.string.fileFormatError);
        } else if (loader.location == -1) {
            // The chapter list is launched from pendingActivity, which stays open because no
            // intent is built in this branch.
            NDZContents.launch(ChapterLoader.pendingActivity, loader.absolutePath, loader.bookInfo, loader.chapters,
                    loader.readMode);
        }
        else if(loader.location ==-2){
            intent = new Intent(loader.getActivity(), TextViewerActivity.class);
            args.putString("absolutePath", loader.absolutePath);
            args.putStringArrayList("chaptersList", loader.chapters);
            args.putString("chapterName", (String) loader.chapters.get(0));
            args.putLong("location", 0);
            args.putInt("sectOffset", 0);
        }
        else if (loader.resultType == 1) {
            intent = new Intent(loader.getActivity(), TextViewerActivity.class);
            args.putString("absolutePath", loader.absolutePath);
            args.putStringArrayList("chaptersList", loader.chapters);
            args.putString("chapterName", loader.chapterName);
            args.putLong("location", loader.location);
            args.putInt("sectOffset", loader.sectOffset);
            // actualOffset is copied from the original arguments when there were any, else 0.
            args.putInt("actualOffset", loader.arguments != null ? loader.arguments.getInt("actualOffset")
                    : 0);
        } else if (loader.resultType == 2) {
            intent = new Intent(loader.getActivity(), VipImage.class);
            // The image path comes from the chapter name under /temp/; if it ends in .zip, each
            // ".zip" in it is replaced by ".gif".
            String path = StoragePaths.findExistingPath("/temp/" + loader.chapterName);
            if (path.endsWith(".zip")) {
                path = path.replace(".zip", ".gif");
            }
            LogUtils.info("path:" + path);
            args.putString("absolutePath", path);
            args.putString("ndzpath", loader.absolutePath);
            args.putString("chapterName", loader.chapterName);
            args.putString("from", "NDZ");
            args.putStringArrayList("chaptersList", loader.chapters);
        }
        if (intent != null) {
            intent.putExtras(args);
            loader.getActivity().startActivity(intent);

            // Finishing the caller removes it from the back stack behind the viewer; clearing the
            // field means it is finished only once.
            if (ChapterLoader.pendingActivity != null) {
                ChapterLoader.pendingActivity.finish();
                ChapterLoader.pendingActivity = null;
            }
        }
    }
}
