// Stand-in for the Umeng analytics SDK (its servers can't be had).
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
