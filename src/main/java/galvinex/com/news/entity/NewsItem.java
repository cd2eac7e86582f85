/*
 * Models one news entry that is stored as a row of the ActiveAndroid table news_item, filled from
 * JSON by Jackson (unknown keys are ignored), and shown in a multi-type list adapter. Identity
 * rests only on the news id: equals and hashCode both use it. The stored type code is read through
 * getType, which turns 0 into the common type. getItemType then turns it into a list layout and
 * getNewsDetailType into a detail-screen kind. The copy constructor and updateInfo move fields
 * between instances, and both copy through getters that clean or fill in values.
 */
package galvinex.com.news.entity;

import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import galvinex.com.news.components.StringUtils;

import java.io.Serializable;

/**
 * 新闻实体类
 *
 */
@Table(name = "news_item")
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsItem extends Model implements Serializable, INewsItem, MultiItemEntity {

	/**
	 * Codes 1 to 6 can come from the type column. Codes 101 to 104 are produced by getItemType and
	 * getNewsDetailType.
	 */
	public static final class NewsType {
		public static final int NEWS_TYPE_IMAGE = 2;
		public static final int NEWS_TYPE_VIDEO = 3;
		public static final int NEWS_TYPE_YOUTUBE = 5;
		public static final int NEWS_TYPE_LIVE = 6;
		public static final int NEWS_TYPE_COMMON = 1;
		public static final int NEWS_TYPE_AD = 4;
		public static final int NEWS_TYPE_HEADLINE = 102;
		public static final int NEWS_TYPE_NOTIFICATION_APP = 100;
		public static final int NEWS_TYPE_NO_IMG = 101;
		public static final int NEWS_TYPE_WEB = 103;
		public static final int NEWS_TYPE_LARGE_IMG = 104;
	}

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    @Override
    public String toString() {
        // Uses getType, so an unset type prints as 1.
        return "NewsItem: " + getNewsId() + ", " + getTitle() + ", " + getType();
    }

    @Override
    public int hashCode() {
        // Casting the long id to int drops its high 32 bits. Equal ids still give equal hashes, so
        // the equals/hashCode contract holds.
        return (int)getNewsId();
    }

    @Override
    public boolean equals(Object obj) {
        // Only the news id is compared. Two items with the same id are equal even if every other
        // field differs.
        if(!(obj instanceof NewsItem)){
            return false;
        }
        NewsItem tmp = (NewsItem)obj;
        return tmp.getNewsId() == getNewsId();
    }

    @Override
    public NewsItem clone(){
        // Shallow copy from super.clone. If CloneNotSupportedException is thrown, the stack trace
        // is printed and null is returned.
        NewsItem tmp = null;
        try {
            tmp = (NewsItem)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return tmp;
    }

	@Column(name = "isTj")
	private boolean isTj = false;
	private String channelName = "";
	public boolean isFromPush = false;
	//新闻id
	@Column(name = "news_id", notNull = true, unique = true)
	private long id;
	@Column(name = "brief")
	private String brief;
	@Column(name = "title")
	private String title;
	@Column(name = "cate")
	private String cate;
	@Column(name = "cateId")
	private long cateId;
	@Column(name = "channelId")
	private int channelId;
	@Column(name = "commentNum")
	private int commentNum;
	@Column(name = "content")
	private String content;
	@Column(name = "isZt")
	private boolean isZt;
	@Column(name = "ztId")
	private int ztId;
	@Column(name = "showLargePic")
	private boolean showLargePic;
	@Column(name = "lang")
	private String lang;
	@Column(name = "headImg")
	private String headImg;
	@Column(name = "picOne")
	private String picOne;
	@Column(name = "picTwo")
	private String picTwo;
	@Column(name = "picThr")
	private String picThr;
	@Column(name = "publicTime")
	private long publicTime;
	@Column(name = "site")
	private int site;
	@Column(name = "source")
	private long source;
	@Column(name = "type")
	private int type;
	@Column(name = "siteName")
	private String siteName;
	@Column(name = "isCollect")
	private boolean isCollect;
	@Column(name = "videoUrl")
	private String videoUrl;
	@Column(name = "label")
	private String label;
	@Column(name = "videoDuration")
	private String videoDuration;

	/**
	 * These public advertorial fields drive the advertorial branches of getItemType and
	 * getNewsDetailType.
	 */
	@Column(name = "advertorialUpdate")
	public boolean advertorialUpdate;
	@Column(name = "isAdvertorial")
	public boolean isAdvertorial;
	@Column(name = "advertorialLink")
	public boolean advertorialLink;
	//广告的url
	@Column(name = "advertorialLinkUrl")
	public String advertorialLinkUrl;
	@Column(name = "tjPic")
	private String tjPic;
	/**
	 * In getItemType, 2 selects the large-image layout and 3 the image layout. Any other value
	 * picks a layout from whether a head image exists.
	 */
	@Column(name = "advertorialShowType")
	public int advertorialShowType;
	@Column(name = "url")
    private String url;
	@Column(name = "compressHeadImg")
	private String compressHeadImg;

	public NewsItem() {
		// Most string fields start as "" rather than null. url, tjPic and compressHeadImg are not
		// set here and stay null; getCompressHeadImg handles that null.
		id = 0L;
		brief = "";
		title = "";
		cate = "";
		cateId = 0L;
		channelId = 0;
		commentNum = 0;
		content = "";
		isZt = false;
		ztId = 0;
		showLargePic = false;
		lang = "";
		headImg = "";
		picOne = "";
		picTwo = "";
		picThr = "";
		publicTime = 0L;
		site = 0;
		source = 0L;
		type = 0;
		siteName = "";
		isTj = false;
		isCollect = false;
		videoUrl = "";
		label = "";
		videoDuration = "";
	}

	public NewsItem(long newsId) {
		// Every string field without an initializer stays null here. This instance only carries an
		// id, which is enough for equals and hashCode.
		this.id = newsId;
	}

	public NewsItem(NewsItem item) {
		// Advertorial fields and isFromPush are not copied and keep their defaults. publicTime is
		// assigned directly because it has no setter.
		setTj(item.isTj);
		setLang(item.getLang());
		setVideoUrl(item.videoUrl);
		setCollect(item.isCollect());
		setBrief(item.brief);
		setCate(item.getCate());
		setCateId(item.getCateId());
		setChannelId(item.getChannelId());
		setChannelName(item.getChannelName());
		setCommentNum(item.commentNum);
		// The getter falls back to headImg, so a source with an empty compressHeadImg gives a copy
		// whose compressHeadImg holds the head image URL.
		setCompressHeadImg(item.getCompressHeadImg());
		setContent(item.getContent());
		setHeadImg(item.getHeadImg());
		setId(item.id);
		publicTime = item.publicTime;
		setLabel(item.label);
		setPicOne(item.picOne);
		setPicThr(item.picThr);
		setPicTwo(item.picTwo);
		setShowLargePic(item.showLargePic);
		setSite(item.getSite());
		setSiteName(item.getSiteName());
		setSource(item.getSource());
		setTitle(item.getTitle());
		setTjPic(item.getTjPic());
		setVideoDuration(item.getVideoDuration());
		// getType stores 1 in place of a source type of 0.
		setType(item.getType());
		setUrl(item.getUrl());
		setZt(item.isZt());
		setAAId(item.getAAId());
		setZtId(item.getZtId());
	}

	public int getZtId() {
		return ztId;
	}

	public void setZtId(int ztId) {
		this.ztId = ztId;
	}

	public String getTjPic() {
		return tjPic;
	}

	public void setTjPic(String tjPic) {
		this.tjPic = tjPic;
	}

	public boolean isCollect() {
		// Logs at debug level on every call.
		Log.d("NewsItemTest", "isCollect: " + getAAId() + ", " + isCollect);
		return isCollect;
	}

	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	public boolean isTj() {
		return isTj;
	}

	public void setTj(boolean isTj) {
		this.isTj = isTj;
	}

	@Override
	public long getNewsId() {
		return this.id;
	}

	public void setId(long newsId) {
		this.id = newsId;
	}

	public String getBrief() {
		// The cleaned text is written back into the field, so later calls find no markers. For
		// example, "a NN>Lb" becomes "a  b".
		if (!TextUtils.isEmpty(brief)) {
			// "NN>L" first, otherwise "N>L" would already consume part of it
			brief = brief.replace("NN>L", " ");
			brief = brief.replace("N>L", " ");
		}
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

    @Override
    public String getSourceText() {
        return this.getSiteName();
    }

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCate() {
		return this.cate;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getCateId() {
		return this.cateId;
	}

	public void setCateId(long cateId) {
		this.cateId = cateId;
	}

	@Override
	public int getChannelId() {
		return this.channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getCommentNum() {
		return this.commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getHeadImg() {
		return this.headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getChannelName() {
		return this.channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public boolean isZt() {
		return this.isZt;
	}

	public void setZt(boolean isZt) {
		this.isZt = isZt;
	}

	public boolean isShowLargePic() {
		return this.showLargePic;
	}

	public void setShowLargePic(boolean showLargePic) {
		this.showLargePic = showLargePic;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getPicOne() {
		return this.picOne;
	}

	public void setPicOne(String picOne) {
		this.picOne = picOne;
	}

	public String getPicTwo() {
		return this.picTwo;
	}

	public void setPicTwo(String picTwo) {
		this.picTwo = picTwo;
	}

	public String getPicThr() {
		return this.picThr;
	}

	public void setPicThr(String picThr) {
		this.picThr = picThr;
	}

	public long getPublicTime() {
		return publicTime;
	}

	public int getSite() {
		return site;
	}

	public void setSite(int site) {
		this.site = site;
	}

	public long getSource() {
		return source;
	}

	public void setSource(long source) {
		this.source = source;
	}

	@Override
	public int getType() {
		// A stored 0 reads as NEWS_TYPE_COMMON. isAd reads the raw field instead.
		return type == 0 ? NewsType.NEWS_TYPE_COMMON : type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCompressHeadImg() {
		// Logs the title and head image at debug level on every call.
		Log.d("TestHeadImg", title + ": " + headImg );
		// A null or empty compressHeadImg falls back to headImg, which may itself be null or
		// empty.
		return ((compressHeadImg == null) || compressHeadImg.isEmpty()) ? headImg : compressHeadImg;
	}

	public void setCompressHeadImg(String compressHeadImg) {
		this.compressHeadImg = compressHeadImg;
	}

	/**
	 * 更新本新闻实体
	 * 
	 */
	public void updateInfo(NewsItem item) {
		// Id, isTj, isCollect, lang, label, tjPic, publicTime and the advertorial fields are left
		// unchanged. Only the content fields below are replaced from item.
		setTitle(item.getTitle());
		setContent(item.getContent());
		setHeadImg(item.getHeadImg());
		setCommentNum(item.getCommentNum());
		setChannelId(item.getChannelId());
		// Reads through item's getters, so the brief arrives already cleaned of markers and the
		// type arrives with 0 turned into 1.
		setBrief(item.getBrief());
		setCate(item.getCate());
		setCateId(item.getCateId());
		setCompressHeadImg(item.getCompressHeadImg());
		setPicOne(item.getPicOne());
		setPicTwo(item.getPicTwo());
		setPicThr(item.getPicThr());
		setSite(item.getSite());
		setSiteName(item.getSiteName());
		setSource(item.getSource());
		setVideoUrl(item.getVideoUrl());
		setVideoDuration(item.getVideoDuration());
		setUrl(item.getUrl());
		setZtId(item.getZtId());
		setZt(item.isZt());
		setType(item.getType());
	}

	public boolean isFromJingPin() {
		Log.d("NewsItem", "isFromJingPin: " + getTitle() + ":" + getCateId() + ", " + getChannelId());
		// The int channel id is widened to long for the comparison. For example, cateId 7 and
		// channelId 3 give true.
		return getCateId() != getChannelId();
	}

	public boolean isAd() {
		// Uses the raw type. A stored 1002 counts as an ad, while a stored 4 does not.
		return type >= 1000;
	}

	public int getNewsDetailType() {
		int newsDetailType = getType();
		// An advertorial with a link opens as a web page whatever its type. Only the video type is
		// refined further.
		if (isAdvertorial && advertorialLink) {
			newsDetailType = NewsType.NEWS_TYPE_WEB;
		} else if (newsDetailType == NewsType.NEWS_TYPE_VIDEO) {
			// A null URL matches no host, so it falls to the web branch.
			String  videoURL = getVideoUrl();
			if (containsString(videoURL, "www.youtube.com")) {
				newsDetailType =  NewsType.NEWS_TYPE_YOUTUBE;
			} else if (containsString(videoURL, "media.example")) {
				newsDetailType =  NewsType.NEWS_TYPE_VIDEO;
			} else if(containsString(videoURL, "videohost.example")) {
				newsDetailType =  NewsType.NEWS_TYPE_VIDEO;
			} else {
				// videos from unknown hosts are opened as web pages
				newsDetailType =  NewsType.NEWS_TYPE_WEB;
			}
		}
		return newsDetailType;
	}

	private boolean containsString(String target, String another) {
		// Returns false for a null target instead of throwing.
		if (target == null) {
			return false;
		}
		return target.contains(another);
	}

	public static NewsItem getAdNewsItem(String url) {
		// The item has id 0, so equals treats it as the same as any other item with id 0.
		// getNewsDetailType returns NEWS_TYPE_WEB for it.
		NewsItem newsItem = new NewsItem();
		newsItem.isAdvertorial = true;
		newsItem.advertorialLink = true;
		newsItem.advertorialLinkUrl = url;
		return newsItem;
	}

	@Override
	public int getItemType() {
		int type = getType();
		// For example, a stored type 1002 gives 1002 % 100 = 2, which is the image layout.
		if (isAd()) {
			// ad types keep the list layout in their last two digits
			type %= 100;
		} else if (isAdvertorial) {
			switch (advertorialShowType) {
				case 2:
					type = NewsType.NEWS_TYPE_LARGE_IMG;
					break;
				case 3:
					type = NewsType.NEWS_TYPE_IMAGE;
					break;
				default:
					String imgUrl = getCompressHeadImg();
					if (StringUtils.isEmpty(imgUrl)) {
						type =  NewsType.NEWS_TYPE_NO_IMG;
					} else {
						type =  NewsType.NEWS_TYPE_COMMON;
					}
					break;
			}
		} else {
			// A missing image is checked before isTj, so a recommended item without an image still
			// gets the no-image layout. With an image and isTj false, the type from getType is
			// kept.
			String imgUrl = getCompressHeadImg();
			if (StringUtils.isEmpty(imgUrl)) {
				type =  NewsType.NEWS_TYPE_NO_IMG;
			} else if (isTj()) {
				type = NewsType.NEWS_TYPE_HEADLINE;
			}
		}
		return type;
	}

	@Override
	public Long save() {
		return super.save();
	}
}
