/*
 * Runs UI reactions to results posted to the VipImage. Each message first hides the waiting
 * indicator, then its what code picks an action: opening the web chapter, showing a download
 * dialog, jumping to a page or showing a toast.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader.zone.novelzone.NovelZone;
import com.nd.android.pandareader_ssj.R;

final class MessageHandler extends Handler
{
  MessageHandler(VipImage vipImage)
  {
    this.vipImage = vipImage;
  }

  @Override
  public final void handleMessage(Message message)
  {
    this.vipImage.hideWaiting();

    switch (message.what)
    {
    case 1:
      String webUrl = (String)message.obj;
      String primevalUrl = this.vipImage.getIntent().getStringExtra("key_primeval_url");
      // Opens the web URL from the message at the current chapter of the current book, passing the
      // original URL extra, then closes this screen.
      NovelZone.openChapterAutoScroll(this.vipImage, webUrl, this.vipImage.chapterIndex, this.vipImage.bookId, this.vipImage.siteId, this.vipImage.novelZone.getBookName(), primevalUrl, false, 0, 0);
      this.vipImage.finish();
      break;

    case 2:
      ((DownloadResult)message.obj).getDialog().create().show();
      break;

    case 3:
      Toast.makeText(this.vipImage, this.vipImage.getString(R.string.toast_msg_download_index_fail), Toast.LENGTH_SHORT).show();
      break;

    case 4:
      String pageNo = (String)message.obj;
      // obj must hold a decimal page number; otherwise parseInt throws NumberFormatException.
      this.vipImage.jumpToPage(Integer.parseInt(pageNo));
      break;

    case 5:
      Toast.makeText(this.vipImage, this.vipImage.getString(R.string.last_chapter), Toast.LENGTH_SHORT).show();
      break;

    case 6:
      Toast.makeText(this.vipImage, this.vipImage.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
      break;
    
    case 7:
        // Code 7 shows whatever text the sender put in obj.
        String msg = (String) message.obj;
        Toast.makeText(this.vipImage, msg, Toast.LENGTH_SHORT).show();
        break;
    default:
      break;
    }
  }

  final VipImage vipImage;
}
