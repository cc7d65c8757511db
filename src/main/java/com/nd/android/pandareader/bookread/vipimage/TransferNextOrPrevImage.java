/*
 * Pass-through activity that copies the absolutePath, from and fileList extras into a new intent
 * and starts VipImage with it. It then finishes at once, so it does not stay on the back stack.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nd.android.pandareader.BaseActivity;

import java.util.ArrayList;

public class TransferNextOrPrevImage extends BaseActivity
{
  @Override
public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    String absolutePath = getIntent().getStringExtra("absolutePath");
    String from = getIntent().getStringExtra("from");
    ArrayList<String> fileList = getIntent().getStringArrayListExtra("fileList");


    Intent intent = new Intent(this, VipImage.class);
    Bundle extras = new Bundle();
    extras.putString("absolutePath", absolutePath);
    extras.putString("from", from);
    extras.putStringArrayList("fileList", fileList);

    intent.putExtras(extras);
    startActivity(intent);

    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Returns false so that no key is consumed by this activity.
    return false;
  }

  @Override
public void onSkinChanged(boolean byUser) {
    super.onSkinChanged(byUser);
  }
}
