/*
 * A downloadable item described by a title, a URL and a filename.
 */
package com.privotix.asaps;

public interface Downloadable {
  public String getTitle();
  public String getUrl();
  public String getFilename();
}
