// Stand-in for com.fh.library (the client of an ad SDK that is not rebuilt).
package com.fh.library.advert.interfacer;

public interface VipStatusInterface {
    boolean isUserVip();
}
