// Stand-in for com.umeng.socialize.shareboard.SnsPlatform (share service, not served by any registry): a share board entry.
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    /** The entry's word; in this stand-in the platform's enum name. */
    public String mShowWord;
}
