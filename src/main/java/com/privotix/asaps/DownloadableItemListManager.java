/*
 * Receives a download's progress percentage for the item named by its filename.
 */
package com.privotix.asaps;

public interface DownloadableItemListManager {
  void updateDownloadStatus(String safeFilename, int percentage);
}
