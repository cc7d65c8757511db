/*
 * On any message, switches from VipImage to the ViewImage picture viewer, then finishes VipImage.
 * The intent carries the current file list, the file and archive paths, and the zoom and rotation
 * steps. A bundle adds the archive entries, the position, the chapter and the current brightness.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.bookread.picture.ViewImage;
import com.nd.android.pandareader.setting.AppSettings;

final class ViewImageHandler extends Handler
{
  ViewImageHandler(VipImage vipImage)
  {
    this.vipImage = vipImage;
  }

  @Override
  public final void handleMessage(Message message)
  {
    Intent intent = new Intent(this.vipImage, ViewImage.class);
    intent.putStringArrayListExtra("fileList", this.vipImage.fileList);
    intent.putExtra("filepath", this.vipImage.filePath);
    intent.putExtra("compressFileAbsolutePath", this.vipImage.compressFilePath);
    intent.putExtra("scaleStep", this.vipImage.scaleStep);
    intent.putExtra("rotateSetp", this.vipImage.rotateStep);

    Bundle extras = new Bundle();
    // Tells ViewImage that it was opened from the archive browser and from history.
    extras.putString("from", "RARBrowser");
    extras.putBoolean("isFromHistory", true);
    extras.putStringArrayList("filePathList", this.vipImage.filePathList);
    extras.putStringArrayList("fileList", this.vipImage.fileNameList);
    extras.putStringArrayList("compressEntryIdList", this.vipImage.compressEntryIds);
    extras.putInt("filePosition", this.vipImage.filePosition);
    extras.putInt("chapterIndex", this.vipImage.chapterIndex);
    extras.putInt("_brightness", AppSettings.getInstance().getBrightness());

    // putExtras merges this bundle into the extras already put on the intent.
    intent.putExtras(extras);
    this.vipImage.startActivity(intent);
    this.vipImage.finish();
  }

  final VipImage vipImage;
}
