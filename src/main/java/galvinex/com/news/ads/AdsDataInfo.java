/*
 * Maps one ad to a row of the ads_data_info table through ActiveAndroid, each field in the column
 * of its own name. Only getters are offered, so the fields are filled by whatever builds the
 * object, such as a database load.
 */
package galvinex.com.news.ads;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A backend ad, kept in the database until the next preload; BackendAdsAgent picks them by lang.
 */
@Table(name = "ads_data_info")
public class AdsDataInfo extends Model {
    /**
     * adsId is an ordinary column, apart from the row id that Model keeps.
     */
    @Column(name = "adsId")
    private String adsId;
    @Column(name = "advertiserId")
    private String advertiserId;
    @Column(name = "adsTitle")
    private String adsTitle;
    @Column(name = "adsTag")
    private String adsTag;
    @Column(name = "adsImgUrl")
    private String adsImgUrl;
    @Column(name = "adsImgLargeUrl")
    private String adsImgLargeUrl;
    @Column(name = "adsImgSmallUrl")
    private String adsImgSmallUrl;
    @Column(name = "linkUrl")
    private String linkUrl;
    /**
     * Stored so database queries can select ads by language.
     */
    @Column(name = "lang")
    private String lang;

    public String getAdsId() {
        return adsId;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public String getAdsTitle() {
        return adsTitle;
    }

    public String getAdsTag() {
        return adsTag;
    }

    public String getAdsImgUrl() {
        return adsImgUrl;
    }

    public String getAdsImgLargeUrl() {
        return adsImgLargeUrl;
    }

    public String getAdsImgSmallUrl() {
        return adsImgSmallUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
