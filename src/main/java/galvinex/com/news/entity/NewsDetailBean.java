package galvinex.com.news.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of news/detail: the detail of one news item under "data".
 */
public class NewsDetailBean {
    private NewsDetailInfo data;

    public NewsDetailInfo getData() {
        return data;
    }

    /**
     * The news item with its content and the images of the article.
     */
    public static class NewsDetailInfo extends NewsItem {
        private List<NewsDetailImgBean> imgList;

        public List<NewsDetailImgBean> getImgList() {
            return imgList;
        }

        public static class NewsDetailImgBean implements Serializable {
            private String imgUrl;
            private String description;

            public String getImgUrl() {
                return imgUrl;
            }

            public String getDescription() {
                return description;
            }
        }
    }
}
