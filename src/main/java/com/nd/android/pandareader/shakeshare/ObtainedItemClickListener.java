/*
 * On a tap in the obtained-books list, shows a confirm dialog that names the chosen book in a
 * scrollable text view. Confirm hands the tapped position to the download listener; cancel goes to
 * the cancel listener.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;

final class ObtainedItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ShakeShareObtainedActivity activity;

  ObtainedItemClickListener(ShakeShareObtainedActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Positions outside 0 to size minus 1 are ignored, so no dialog opens for them.
    if ((position >= 0) && (position < this.activity.items.size()))
    {
      String title = ((ShareItem)this.activity.items.get(position)).getName();
      DialogBuilder builder = new DialogBuilder(this.activity);
      builder.setTitle(R.string.hite_humoral);
      // The text sits in a scroll view so that a long hint still fits inside the dialog.
      ScrollView scrollView = new ScrollView(this.activity.getBaseContext());
      TextView textView = new TextView(this.activity.getBaseContext());
      textView.setTextColor(this.activity.getResources().getColor(R.color.common_black));
      textView.setTextSize(20.0F);
      textView.setPadding(10, 10, 10, 10);
      // The book name fills the placeholder in the download hint string.
      textView.setText(this.activity.getString(R.string.shakeshare_download_hint, title));
      textView.setScrollContainer(true);
      scrollView.addView(textView);
      builder.setView(scrollView);
      builder.setPositiveButton(R.string.common_button_confirm, new BookDownloadClickListener(this, position));
      builder.setNegativeButton(R.string.common_button_cancel, new BookDownloadCancelListener(this));
      builder.show();
    }
  }
}
