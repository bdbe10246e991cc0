/*
 * Callback contract that receives either the list of Wi-Fi scan results or a failure map of
 * strings.
 */
package com.priterel.kistvue;

import android.net.wifi.ScanResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface CallbackWifiScan extends Serializable {
    public abstract void success(List<ScanResult> results);
    public abstract void fail(HashMap<String, String> err);
}
