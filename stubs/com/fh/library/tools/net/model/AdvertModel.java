// Stand-in for com.fh.library (the client of an ad server that is not rebuilt): one ad of the ad
// server's list, its fields named as in the JSON.
package com.fh.library.tools.net.model;

import org.litepal.crud.LitePalSupport;

public class AdvertModel extends LitePalSupport {
    private String advert_location;
    private String advert_param_0;

    public String getAdvert_location() {
        return advert_location;
    }

    public String getAdvert_param_0() {
        return advert_param_0;
    }
}
