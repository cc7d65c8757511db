/*
 * Bridges upload-list callbacks to the share activity. Removal deletes the file at the given
 * position, and selection loads the item unless another item is already uploading.
 */
package com.nd.android.pandareader.shakeshare;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

final class ItemSelectListener
  implements UploadListCallback
{
  final ShakeShareActivity activity;

  ItemSelectListener(ShakeShareActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemRemoved(int position)
  {
    ShakeShareActivity.removeShareOutFile(this.activity, position);
  }

  @Override
  public final void onItemSelected(int position)
  {
    // only one upload may be in progress at a time
    for (int i = 0; i < activity.shareOutFiles.size(); i++)
    {
      // Positions are one-based against the zero-based list, so position 3 maps to index 2, and
      // that item itself is skipped.
      if (i == position - 1)
        continue;
      // Any other item with progress above zero blocks the new upload and shows a hint.
      if (activity.shareOutFiles.get(i).getProgress() > 0)
      {
        ToastUtil.showMessage(R.string.shakeshare_cant_addupload_hint);
        return;
      }
    }
    activity.loadFileItem(position - 1, 1);
  }
}
