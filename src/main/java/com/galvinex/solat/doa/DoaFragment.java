/*
 * Builds the doa screen: a scrolling header row with one tab per doa type, above a pager holding
 * one list page per type. Stored types and items are read from the database and shown at once. The
 * server is then asked for changes since the last stored date, and a non-empty reply replaces the
 * stored rows and rebuilds the header and pager from it. A tab click moves the pager, and a page
 * change clicks the matching tab. mData and mDataMap share one order, so header child i, pager
 * page i and mData.get(i) name the same type, and mSelectedDoaPostition indexes all three.
 */
package com.galvinex.solat.doa;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.galvinex.solat.R;
import com.galvinex.solat.common.Globals;
import com.galvinex.solat.common.entity.Searchable;
import com.galvinex.solat.common.fragment.BaseSearchableFragment;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.doa.entity.DoaList;
import com.galvinex.solat.doa.entity.DoaType;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.GenericRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoaFragment extends BaseSearchableFragment {

    private List<DoaType> mData;
    /**
     * Items per type; the linked map keeps types in insertion order, which the pager adapter
     * follows when it builds pages.
     */
    private LinkedHashMap<DoaType, ArrayList<DoaItem>> mDataMap = new LinkedHashMap<>();
    private HorizontalScrollView mScrollView;
    private LinearLayout mHeadLayout;
    private ViewPager mViewPager;
    /**
     * Tab background colors, picked by tab position modulo the array length, as ICONS are.
     */
    private static final int[] COLORS = new int[]{
            -8857857, -33865, -13716, -12534685
    };
    private static final int[] ICONS = new int[]{
            R.drawable.ic_daily, R.drawable.ic_soul, R.drawable.ic_family, R.drawable.ic_more
    };
    private Animation doaSelectedAnim;
    private Animation doaUnselectedAnim;
    /**
     * Position of the tab last clicked; it is -1 until the first tab is built and clicked, and
     * doAnimation reads it before it is updated.
     */
    private int mSelectedDoaPostition = -1;
    /** Counts the pager adapters built, so each adapter's page ids differ from the last one's. */
    private int mAdapterCount;

    public static DoaFragment getInstance() {
        return new DoaFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doa, container, false);
        getActivity().setTitle(R.string.main_doa);
        initViews(view);
        initAnimations();
        loadData();
        return attachToSwipeBack(view);
    }

    private void initAnimations() {
        doaSelectedAnim = AnimationUtils.loadAnimation(getContext(), R.anim.doa_selected);
        doaUnselectedAnim = AnimationUtils.loadAnimation(getContext(), R.anim.doa_unselected);
    }

    private void initViews(View view) {
        mScrollView = (HorizontalScrollView) view.findViewById(R.id.doa_header_scroll);
        mHeadLayout = (LinearLayout) view.findViewById(R.id.doa_header_ll);
        mViewPager = (ViewPager) view.findViewById(R.id.doa_view_pager);
    }

    private void loadData() {
        showProgressBar();

        // Each type's items are queried by the type's database id in the doaType column, and the
        // map is filled in the list's order so mData and the map keys line up.
        List<DoaType> doaTypes = new Select().all().from(DoaType.class).execute();
        List<DoaItem> doaItems;
        if (doaTypes != null) {
            for (DoaType doaType : doaTypes) {
                doaItems = new Select().from(DoaItem.class).where("doaType = ?", doaType.getAAId()).execute();
                mDataMap.put(doaType, (ArrayList<DoaItem>) doaItems);
            }
        }
        mData = doaTypes;
        onDataLoaded(doaTypes);
        hideProgressBar(doaTypes);
        // The request runs after the stored doa are on screen, so the screen is usable while the
        // server replies.
        loadFromServer();
    }

    private void onDataLoaded(List<DoaType> data) {
        addHeaderLayout(data);
        addViewPages();
    }

    private void addViewPages() {
        mViewPager.setAdapter(new DoaPagerAdapter(getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The click runs OnDoaClickListener for the tab at this position; the null check
                // covers a page with no tab at that index.
                View child = mHeadLayout.getChildAt(position);
                if (child != null) {
                    child.performClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void addHeaderLayout(List<DoaType> data) {
        Context context = getContext();
        if (context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Old tabs are removed first, so a rebuild after the server reply does not append a
            // second row.
            mHeadLayout.removeAllViews();
            int position = 0;
            for (DoaType doaType : data) {
                View item = inflater.inflate(R.layout.item_doa_head, mHeadLayout, false);
                item.setOnClickListener(new OnDoaClickListener(position, doaType));
                // Clicking the first tab before it is added selects position 0. On a rebuild the
                // header is empty at that moment, so doAnimation finds no child at the old
                // position and plays no unselect animation on it.
                if (position == 0) {
                    item.performClick();
                }
                // With four entries, the fifth tab (position 4) wraps to COLORS[0] and ICONS[0].
                item.findViewById(R.id.item_doa_head_bg).setBackgroundColor(COLORS[position % COLORS.length]);
                ((ImageView) item.findViewById(R.id.item_doa_head_icon))
                        .setImageResource(ICONS[position % ICONS.length]);
                TextView labelTv = (TextView) item.findViewById(R.id.item_doa_head_label);
                // The first matching word wins, tested in the order daily, soul, family: a title
                // "Family Daily" gets the daily label, and a title with none of them gets the more
                // label.
                String title = doaType.title.toLowerCase();
                if (title.contains("daily")) {
                    labelTv.setText(R.string.doa_daily);
                } else if (title.contains("soul")) {
                    labelTv.setText(R.string.doa_soul);
                } else if (title.contains("family")) {
                    labelTv.setText(R.string.doa_family);
                } else {
                    labelTv.setText(R.string.doa_more);
                }
                mHeadLayout.addView(item);
                position++;
            }
        }
    }

    @Override
    protected void setData(List<? extends Searchable> data) {

    }

    @Override
    protected List<? extends Searchable> getList() {
        // Returns the items of the selected tab's type, relying on mData and mDataMap sharing one
        // order.
        return mDataMap.get(mData.get(mSelectedDoaPostition));
    }

    private void doAnimation(int position, View v) {
        // Animations play only when the clicked position differs from the recorded one. The
        // previous tab gets the unselect animation only if its index still exists in the header.
        if (position != mSelectedDoaPostition) {
            v.findViewById(R.id.item_doa_head_label).startAnimation(doaSelectedAnim);
            if (mSelectedDoaPostition >= 0 && mSelectedDoaPostition < mHeadLayout.getChildCount()) {
                View selectedItem = mHeadLayout.getChildAt(mSelectedDoaPostition);
                selectedItem.findViewById(R.id.item_doa_head_label)
                        .startAnimation(doaUnselectedAnim);
            }
        }

        // The first tab scrolls the header fully left and the last fully right; a middle tab
        // leaves the scroll where it is.
        if (position == 0) {
            mScrollView.fullScroll(View.FOCUS_LEFT);
        } else if (position == mHeadLayout.getChildCount() - 1) {
            mScrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }

    private void selectDoa(int position) {
        mViewPager.setCurrentItem(position, true);
    }

    private void loadFromServer() {
        Response.Listener<DoaList> responseListener = new Response.Listener<DoaList>() {
            @Override
            public void onResponse(DoaList response) {
                if (response != null) {
                    // The date is stored before the empty check, so the next request sends it even
                    // when nothing changed.
                    mGeneralStorage.setLastModifiedDateDoa("" + response.lastModifiedDate);
                    // Empty contents mean nothing changed since the date sent: the stored doa stay.
                    if (response.contents == null || response.contents.isEmpty()) return;

                    // replace the stored doa with the server's copy
                    new Delete().from(DoaType.class).execute();
                    new Delete().from(DoaItem.class).execute();

                    // doaTypeCache maps a type's type string to its saved id; doaTypeSize counts
                    // the items seen per type id so they can be numbered.
                    HashMap<String, Long> doaTypeCache = new HashMap<>();
                    HashMap<Long, Integer> doaTypeSize = new HashMap<>();
                    Long typeId;
                    int size;
                    for (DoaItem item : response.contents) {
                        // A positive id from save is recorded under the type string. Otherwise the
                        // id cached earlier for that string is used, which is null if none was
                        // cached.
                        typeId = item.doaType.save();
                        if (typeId != null && typeId > 0) {
                            doaTypeCache.put(item.doaType.type, typeId);
                        } else {
                            typeId = doaTypeCache.get(item.doaType.type);
                        }
                        // Items are numbered from 1 within each type, in reply order: types A, A,
                        // B, A give indexes 1, 2, 1, 3.
                        size = doaTypeSize.get(typeId) == null ? 0 : doaTypeSize.get(typeId);
                        doaTypeSize.put(typeId, ++size);
                        item.index = size;
                        item.doaTypeId = typeId;
                        item.save();
                    }

                    // The database is updated even when the fragment is gone; only the screen
                    // rebuild is skipped.
                    if (!isDestroyed) {
                        arrangeData(response.contents);
                    }
                }
            }
        };

        // The body is {"lastModifiedDate": stored value}. If put fails, the error is only printed
        // and the request goes out with the object as it stands.
        JSONObject param = new JSONObject();
        try {
            param.put("lastModifiedDate", mGeneralStorage.getLastModifiedDateDoa());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GenericRequest<DoaList> request = new GenericRequest<>(
                Globals.BASE_URL + "doa/content", DoaList.class, param.toString(), responseListener
        );
        // Volley delivers the reply to the listener above on the main thread.
        DefaultApplication.getInstance().addToRequestQueue(request);
    }

    private void arrangeData(List<DoaItem> doaItems) {
        // The server's copy replaces the doa loaded from the database.
        mDataMap.clear();
        ArrayList<DoaItem> items;
        // Items are grouped by DoaType equality, and types are ordered by first appearance:
        // replies typed B, A, B give pages B then A.
        for (DoaItem item : doaItems) {
            items = mDataMap.get(item.doaType);
            if (items == null) {
                items = new ArrayList<>();
                mDataMap.put(item.doaType, items);
            }
            items.add(item);
        }
        List<DoaType> data = new ArrayList<>();
        for (DoaType doaType : mDataMap.keySet()) {
            data.add(doaType);
        }
        // mData is rebuilt from the key set, so its order matches the map the pager adapter reads.
        mData = data;
        onDataLoaded(data);
        hideProgressBar(data);
    }

    private class OnDoaClickListener implements View.OnClickListener {

        int position;
        DoaType doa;

        private OnDoaClickListener(int position, DoaType doa) {
            this.position = position;
            this.doa = doa;
        }

        @Override
        public void onClick(View v) {
            log("onClick:" + position + ", " + mSelectedDoaPostition);
            selectDoa(position);
            doAnimation(position, v);
            mSelectedDoaPostition = position;
        }
    }

    /**
     * Creates one DoaSecondaryFragment per type up front, in map key order, so page i shows the
     * items of the i-th type.
     */
    private class DoaPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        // FragmentPagerAdapter finds a page's fragment by its id; new ids keep a rebuilt pager
        // from reattaching the previous adapter's pages with their old data.
        private final long firstId = (long) ++mAdapterCount << 32;

        public DoaPagerAdapter(FragmentManager fm) {
            super(fm);
            for (DoaType key : mDataMap.keySet()) {
                fragments.add(DoaSecondaryFragment.getInstance(mDataMap.get(key)));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The second adapter built has firstId 2 << 32 = 8589934592, so its page 3 gets id
            // 8589934595, which never equals any first-adapter id.
            return firstId + position;
        }

        @Override
        public int getCount() {
            int size = fragments == null ? 0 : fragments.size();
            log("getCount: " + size);
            return size;
        }
    }
}
