package com.garririx.android;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class AndroidUtils
{
  private AndroidUtils()
  {
  }

  /**
   * The hardware address of the Wi-Fi interface (wlan0), else of the first interface that has one, as
   * "AA:BB:CC:DD:EE:FF". An empty string when no interface has one.
   */
  public static String getMacAddr()
  {
    String mac = "";
    try {
      for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        byte[] address = nif.getHardwareAddress();
        if ((address == null) || (address.length == 0))
          continue;
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
          if (sb.length() > 0)
            sb.append(':');
          sb.append(String.format("%02X", b));
        }
        if (nif.getName().equalsIgnoreCase("wlan0"))
          return sb.toString();
        if (mac.isEmpty())
          mac = sb.toString();
      }
    }
    catch (SocketException e) {
      e.printStackTrace();
    }
    return mac;
  }
}
