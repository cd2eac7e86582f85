/*
 * Carries the reply's ad list, null when the reply lacks that field.
 */
package galvinex.com.news.ads;

import java.util.List;

/**
 * Reply of ads/list.
 */
public class AdsDataBean {
    private List<AdsDataInfo> adsDataArray;

    public List<AdsDataInfo> getAdsDataArray() {
        return adsDataArray;
    }
}
