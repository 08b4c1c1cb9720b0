/*
 * Builds a paged emoji panel. initPages sizes the panel from the screen width, splits the emoji
 * names for emotionType into GridViews of 23 names each with 8 columns, and loads them into a
 * ViewPager with a dot indicator. Clicks in every grid go to a listener made by EmojiManager for
 * the same emotionType. The page listener moves the indicator's highlight from the previous page
 * to the new one.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.Emotions;
import app.com.kk_doctor.view.ViewPagerIndicator;

import app.adapter.EmotionGridAdapter;
import app.adapter.GridPagerAdapter;
import app.util.EmojiManager;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/*
 * 表情面板
 */
public class EmotionFragment extends Fragment {


    /**
     * The same value selects both the emoji map and the click listener, so the grid contents and
     * the click handling agree.
     */
    private int emotionType=1;
    /**
     * The pager holding the emotion grids
     */
    private ViewPager viewPager;

    /**
     * The indicator showing what page of the emotions panel
     */
    private ViewPagerIndicator indicator;

    /**
     * The adapter of the emotions panel
     */
    private GridPagerAdapter pagerAdapter;

    public void initViews(View contentView) {
        viewPager = contentView.findViewById(R.id.emotion_pager);
        indicator = contentView.findViewById(R.id.emotion_pager_indicator);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initPages();
        setupPageListener();
    }

    /**
     * 创建GridView
     *
     * @param emotionNames 当前GridView中包含的表情
     * @param panelWidth   表情面板页宽度
     * @param itemPadding  每个表情间隔
     * @return 表情GridView
     */
    private GridView createGridView(List<String> emotionNames, int panelWidth, int itemPadding, int imageWidth, int panelHeight) {

        // Every page gets the same fixed size and eight columns, so the pages line up in the
        // pager.
        GridView gridView = new GridView(this.getActivity());
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(8);
        gridView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        gridView.setHorizontalSpacing(itemPadding);// 水平间隔以均匀分布
        gridView.setVerticalSpacing(itemPadding * 2);// 两倍的垂直间隔留给文字
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(panelWidth, panelHeight);
        gridView.setLayoutParams(layoutParams);

        EmotionGridAdapter listAdapter = new EmotionGridAdapter(this.getActivity(),
                emotionNames, imageWidth, emotionType);
        gridView.setAdapter(listAdapter);

        EmojiManager emojiManager = EmojiManager.getInstance(getActivity());
        AdapterView.OnItemClickListener onItemClickListener = emojiManager.createItemClickListener(emotionType);
        gridView.setOnItemClickListener(onItemClickListener);

        return gridView;
    }

    /**
     * 初始化分页
     */
    private void initPages() {
        int panelWidth = ScreenUtils.getScreenWidth(this.getActivity());
        int spacing = ScreenUtils.dpToPx(this.getActivity(), 6);
        // Nine spacings cover the padding on both sides plus the seven gaps between columns. The
        // height allows three rows plus six spacings: top and bottom padding and two double
        // vertical gaps. Example: a 1080 px screen with 18 px spacing gives (1080 − 162) / 8 = 114
        // and a height of 342 + 108 = 450.
        int columnWidth = (panelWidth - spacing * 9) / 8;
        int panelHeight = columnWidth * 3 + spacing * (3 * 2);

        List<GridView> pages = new ArrayList<GridView>();
        List<String> emoticonNames = new ArrayList<String>();
        // Pages follow the iteration order of the key set.
        Set<String> emoticonSet = Emotions.getEmojiMap(emotionType).keySet();
        // 将每一组emoji设置为一页GridView
        for (String emotionName : emoticonSet) {
            emoticonNames.add(emotionName);
            // 满一页放入List中，重新开始创建
            if (emoticonNames.size() == (3 * 8 - 1)) {
                pages.add(createGridView(emoticonNames, panelWidth, spacing, columnWidth, panelHeight));
                emoticonNames = new ArrayList<String>();
            }
        }
        // This adds the last, partly filled page. An empty map produces no pages at all.
        if (emoticonNames.size() > 0) {
            pages.add(createGridView(emoticonNames, panelWidth, spacing, columnWidth, panelHeight));
        }

        indicator.setPointCount(pages.size());
        pagerAdapter = new GridPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(panelWidth, panelHeight);
        viewPager.setLayoutParams(layoutParams);
    }

    protected void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match the pager's first page, and lets the indicator clear the
            // previously selected dot.
            int lastPosition = 0;

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageSelected(int position) {
                indicator.setSelectedPosition(lastPosition, position);
                lastPosition = position;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emotion, container, false);
    }

    public static EmotionFragment newInstance(){
        return new EmotionFragment();
    }
}
