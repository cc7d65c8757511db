/*
 * Receives Wi-Fi broadcasts for a scan controller and acts only while the controller's state is 2.
 * A scan-results broadcast replaces any pending message 5 and sends it either at once or after 4
 * seconds. While wifiWatching is set, a Wi-Fi state change with wifi_state 2 starts a scan, marks
 * Wi-Fi ready and starts scanning.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiScanReceiver extends BroadcastReceiver
{
  final ScanController owner;

  private WifiScanReceiver(ScanController owner)
  {
    this.owner = owner;
  }

  /**
   * The byte argument is ignored; it only selects this constructor.
   */
  WifiScanReceiver(ScanController owner, byte marker)
  {
    this(owner);
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (this.owner.state == 2)
    {
      if ("android.net.wifi.SCAN_RESULTS".equals(intent.getAction()))
      {
        this.owner.log("WIFI SCAN COMPLETE");
        // Removing first keeps at most one message 5 pending.
        this.owner.handler.removeMessages(5);
        // If more than 4000 ms have passed since lastScanTime, message 5 is delayed by 4 s;
        // otherwise it goes at once. For example, results 5 s after the scan are handled 4 s
        // later, while results 2 s after are handled now.
        if (System.currentTimeMillis() - this.owner.lastScanTime > 4000L)
        {
          this.owner.handler.sendEmptyMessageDelayed(5, 4000L);
          return;
        }
        this.owner.handler.sendEmptyMessage(5);
      }
      else if ((this.owner.wifiWatching) && ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) && (intent.getIntExtra("wifi_state", 4) == 2))
      {
        this.owner.wifiScanner.getWifiManager().startScan();
        this.owner.wifiReady = true;
        ScanController.startScanning(this.owner);
        this.owner.log("WIFI ENABLED");
      }
    }
  }
}
