// Stand-in for me.crosswall.lib.coverflow's CoverFlow: sets a ViewPager's page margin and a page
// transformer that scales the side pages down to `scale` and moves them by `spaceSize` per page.
package me.crosswall.lib.coverflow;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverFlow {

    public static class Builder {
        private ViewPager viewPager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public void build() {
            final float scale = this.scale;
            final float spaceSize = this.spaceSize;
            viewPager.setPageMargin((int) pagerMargin);
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // 1 for the current page, `scale` for a page one place or more away.
                    float factor = 1 - (1 - scale) * Math.min(1, Math.abs(position));
                    page.setScaleX(factor);
                    page.setScaleY(factor);
                    page.setTranslationX(position * spaceSize);
                }
            });
        }
    }
}
