/*
 * Service side of the remote calls. registerClient stores the caller's Client and at once sends it
 * the current AppSettings values. pushSettings resends those values later, and addFavorite writes
 * a favorites record. All three work through fields of the owning ConnService, so pushSettings
 * only works after registerClient has set client, because that field starts null.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.os.RemoteException;
import android.util.Log;

import com.nd.android.pandareader.favorite.model.FavoriteItem;

import java.util.Calendar;

final class ConnServiceBinder extends TestServiceStub
{
  ConnServiceBinder(ConnService connService)
  {
    this.service = connService;
  }

  @Override
  public final void pushSettings()
    throws RemoteException
  {
    this.service.client.setText(this.service.settings.getText());
    this.service.client.setFontSize(this.service.settings.getFontSize());
    this.service.client.setFontSize(this.service.settings.getFontStyle());
    this.service.client.setLineSpacing(this.service.settings.getLineSpacing());
    this.service.client.setMargin(this.service.settings.getMargin());
    // Text mode 1 replaces the text sent above with the alternate text; any other mode sends an
    // empty string instead.
    if (this.service.settings.getTextMode() == 1)
      this.service.client.setText(this.service.settings.getAltText());
    else
      this.service.client.setText("");
  }

  @Override
  public final void registerClient(Client client)
    throws RemoteException
  {
    Log.i("setClient", "test");
    // Keeps the caller's binder so that later pushSettings calls reach the same client.
    this.service.client = client;
    this.service.client.setText(this.service.settings.getText());
    this.service.client.setFontSize(this.service.settings.getFontSize());
    this.service.client.setFontSize(this.service.settings.getFontStyle());
    this.service.client.setLineSpacing(this.service.settings.getLineSpacing());
    this.service.client.setMargin(this.service.settings.getMargin());
    if (this.service.settings.getTextMode() == 1)
      this.service.client.setText(this.service.settings.getAltText());
    else
      this.service.client.setText("");
  }
  
  /*
   * Adds the file to the favorites.
   */
  @Override
  public final void addFavorite(String filePath, String fileName)
  {
      this.service.favorites.open();
      FavoriteItem item = new FavoriteItem();
      item.setBookId(filePath);    
      // Only the book id registration is guarded by hasBookId; the item below is added on each
      // call.
      if(!this.service.favorites.hasBookId(filePath))
          this.service.favorites.addBookId(filePath);    
      item.setParentId(-1L);
      item.setDescription("");
      item.setState(0);
      item.setTime(Calendar.getInstance().getTimeInMillis());
      item.setSource(0);
      item.setTitle(fileName);
      this.service.favorites.addItem(item);
      this.service.favorites.close();
  }

  /**
   * Owning service whose settings, client and favorites fields every method here reads.
   */
  final ConnService service;
}
