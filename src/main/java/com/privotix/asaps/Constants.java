/*
 * Constants shared across the app: a column key, the download failure code -1, the number 100,
 * root paths and %s path templates for handbooks and magazines, and key names for download status
 * data.
 */
package com.privotix.asaps;

public interface Constants {
  static final String CHILDREN_COLUMN_NAME = "children";

  static final int DOWNLOAD_FAILED = -1;
  
  static final int ONE_HUNDRED = 100;
  
  static final String HANDBOOK_ROOT_URL = "Root/Root$000100";
  static final String HANDBOOK_DOCUMENT_URL = "Handbook/%s";
  static final String MAGAZINE_ROOT_URL = "Root/Root$000200";
  static final String MAGAZINE_DOCUMENT_URL = "Magazine/%s";
  
  public interface Download {
    static final String ID = "id";
    static final String PERCENTAGE = "percentage";
    static final String FAILURE_REASON = "status";
  }
}
