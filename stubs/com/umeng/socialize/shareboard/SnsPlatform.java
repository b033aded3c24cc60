// Stand-in for the Umeng share SDK (com.umeng.socialize): shares are kept in memory and reported to the callback.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mKeyword;
}
