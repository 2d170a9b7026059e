/*
 * Registers downloads by id, URL and filename, updates their status from a Bundle, and reports
 * status per filename.
 */
package com.privotix.asaps;

import android.os.Bundle;

import java.util.Map;

public interface DownloadStatusManager {
  void addDownload(long downloadId, String documentUrl, String filename);  
  void updateDownloadStatus(String documentUrl, Bundle data, String filename);
  Map<String, Integer> getDownloadStatus(String filename);
}
