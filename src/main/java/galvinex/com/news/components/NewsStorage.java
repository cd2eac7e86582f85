/*
 * Remembers which news items were read, one boolean per id in the private "news_feed" preferences,
 * for example key "read42"; unread or unknown ids read as false.
 */
package galvinex.com.news.components;

import android.content.Context;
import android.content.SharedPreferences;

public class NewsStorage {
    private SharedPreferences sp;

    public NewsStorage(Context context) {
        sp = context.getSharedPreferences("news_feed", Context.MODE_PRIVATE);
    }
    
    public boolean hasNewsRead(long newsId) {
        return sp.getBoolean("read"+newsId, false);
    }
    
    public void readNews(long newsId) {
        sp.edit().putBoolean("read"+newsId, true).apply();
    }
}
