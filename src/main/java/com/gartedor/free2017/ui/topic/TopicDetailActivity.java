/*
 * Detail page for one topic: a collapsing header with the topic's icon, cover and description, a
 * button to publish into the topic, and a paged list of its duanzi. start puts the Topic in the
 * intent; onCreate reads it back, builds the views through initViews, and fetches fuller topic
 * info when the icon or description is missing. The list pages through DuanziApi.listbytopic:
 * refreshDuanzi resets pageIndex and replaces duanziItems, loadMoreDuanzi appends, and both raise
 * pageIndex when a reply finishes. Once Glide has loaded the cover bitmap, applyPalette colors the
 * status bar and the toolbar from it.
 */
package com.gartedor.free2017.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gartedor.easyandroid.ui.recyclerview.SpaceItemDecoration;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.data.database.dao.DuanziRepository;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.network.api.duanzi.DuanziApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.topic.TopicApi;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.common.ImagePreviewActivity;
import com.gartedor.free2017.ui.duanzi.adapter.DefaultDuanziActionListener;
import com.gartedor.free2017.ui.duanzi.adapter.DuanziAdapter;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;
import com.gartedor.free2017.ui.view.AppSwipeRefreshLayout;
import com.gartedor.free2017.ui.view.image.CircleImageView;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;
import com.gartedor.qiqu.publish.PublishDuanziActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailActivity extends ToolbarActivity {

    /**
     * Takes the dark muted color of the cover bitmap, falling back to colorPrimary when the
     * palette has none. It applies that color to the status bar, the collapsed toolbar scrim and
     * the top of a gradient laid over the cover. A null or recycled bitmap is skipped, since
     * Palette has to read its pixels. Any error is caught and printed, so a palette failure leaves
     * the default colors and does not end the image callback.
     */
    private void applyPalette(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        try {
            long startTime = System.currentTimeMillis();
            Palette.Builder builder = new Palette.Builder(bitmap);
            Palette palette = builder.generate();
            int primaryDark = palette.getDarkMutedColor(getResources().getColor(R.color.colorPrimary));
            Logger.d(TAG, "alex------设置主题色耗时 " + (System.currentTimeMillis() - startTime));
            setStatusBarColor(primaryDark);
            collapsingToolbar.setContentScrimColor(primaryDark);

            // 封面上蒙上一层渐变阴影
            int[] colors = new int[] {primaryDark, 0x50444444};
            // Top-to-bottom gradient from the palette color to the fixed second color, set on a
            // separate overlay view above the cover image.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            findViewById(R.id.topic_detail_bgimage_overlay).setBackgroundDrawable(drawable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The topic shown. It is set from the intent in onCreate and replaced by the server copy when
     * loadTopicInfo gets data.
     */
    private Topic topic;
    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;

    private FloatingActionButton fabPublish;
    private PtrRecyclerView recyclerView;
    private DuanziAdapter adapter;
    /**
     * Backing list handed to DuanziAdapter at construction. Refresh and load-more change it in
     * place and then notify the adapter; putting a new list in this field would leave the adapter
     * on the old one.
     */
    private ArrayList<DuanziItem> duanziItems = new ArrayList<>();
    /**
     * Page number for the next listbytopic request. refreshDuanzi asks for page 0 and its reply
     * raises this to 1, so the first load-more asks for page 1, the next for page 2, and so on.
     */
    private int pageIndex = 0;

    /**
     * Needs topic to be set already. fabPublish is looked up before bindTopic runs because
     * bindTopic shows or hides it.
     */
    private void initViews() {
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        this.appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        fabPublish = (FloatingActionButton) findViewById(R.id.topic_detail_fab_publish);
        fabPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PublishDuanziActivity.start(thisActivity(), topic);
            }
        });

        bindTopic();
        initRecyclerView();
    }

    /**
     * Sets every header view from the current topic. It runs again when loadTopicInfo brings a
     * fuller copy, so each branch sets a view both ways (visible or invisible, shown or hidden)
     * rather than only changing it from a default. The same icon URL feeds both the small circle
     * image and the cover bitmap.
     */
    private void bindTopic() {
        setTitle(topic.getTitle());

        final CircleImageView topicIcon = (CircleImageView) findViewById(R.id.topic_detail_icon);
        topicIcon.showImage(topic.getIcon());

        // 获取封面图
        Glide.with(this).load(topic.getIcon())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {

                    // The cover arrives as a center-cropped bitmap, with both the source and the
                    // transformed image cached on disk. Palette colors are applied first, then the
                    // bitmap goes into the background image, and the time of each step is logged.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        long startTime = System.currentTimeMillis();
                        applyPalette(resource);
                        long paletteTime = System.currentTimeMillis();
                        if (resource != null) {
                            final ImageView bgImage = (ImageView) findViewById(R.id.topic_detail_bgimage);
                            bgImage.setImageBitmap(resource);
                        }

                        long endTime = System.currentTimeMillis();
                        Logger.d(TAG, "alex-----设置主题色以及blur效果耗时 " + (paletteTime - startTime) + "  " + (endTime - paletteTime));
                    }
                });

        TextView topicDescView = (TextView) findViewById(R.id.topic_detail_desc);
        if (!TextUtils.isEmpty(topic.getDesc())) {
            topicDescView.setVisibility(View.VISIBLE);
            topicDescView.setText(topic.getDesc());
        } else {
            // INVISIBLE rather than GONE keeps the space the description takes in the header.
            topicDescView.setVisibility(View.INVISIBLE);
        }

        // The publish button shows only for topics whose canPublish is true.
        if (topic.canPublish()) {
            fabPublish.show();
        } else {
            fabPublish.hide();
        }

        // 显示大圆头像
        topicIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preview gets a one-image list built from the icon URL, opened at index 0
                // with the topic title.
                ArrayList<Image> images = new ArrayList<>();
                images.add(new Image(topic.getIcon()));
                ImagePreviewActivity.start(thisActivity(),
                        images,
                        0,
                        topic.getTitle(),
                        false);
            }
        });
    }

    /**
     * Wires up the pull-to-refresh list. The refresh and load-more gestures call refreshDuanzi and
     * loadMoreDuanzi, GIFs play only while scrolling is idle, and startRefresh at the end begins
     * loading the first page.
     */
    private void initRecyclerView() {
        final AppSwipeRefreshLayout swipeRefreshLayout = (AppSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        this.recyclerView = (PtrRecyclerView) findViewById(R.id.duanzi_recyclerview);
        recyclerView.bindSwipeRefresh(swipeRefreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the range-changed and range-removed notices from a refresh redraw
        // rows without animation.
        recyclerView.setItemAnimator(null);

        // addItemDecoration
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(0,
                        DisplayUtils.dimen2px(R.dimen.common_recyclerview_space_vertical)));

        // listeners
        recyclerView.setOnPtrListener(new PtrListener() {

            @Override
            public void onRefresh() {
                refreshDuanzi();
            }

            @Override
            public void onLoadMore() {
                loadMoreDuanzi();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) TopicDetailActivity.this.recyclerView.getLayoutManager();
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    // When scrolling stops, GIFs play for the rows from the first to the last
                    // visible position; any other scroll state stops them all.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        adapter.setPlayGif(true, first, last, layoutManager);
                    } else {
                        adapter.setPlayGif(false);
                    }
                }
            }
        });

        // set adapter
        adapter = new DuanziAdapter(this.duanziItems, this.recyclerView);
        // Rows hide their topic label, since every row was fetched for this topic. A topic click
        // gets a listener that does nothing but return true.
        adapter.setShowTopic(false);
        adapter.setOnDuanziActionListener(new DefaultDuanziActionListener() {

            @Override
            public boolean onTopicClicked(View v, int position) {
                return true;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.startRefresh();
    }

    /**
     * Fetches the full topic by id. A reply with data replaces topic and runs bindTopic again; a
     * reply without data leaves the passed-in topic on screen.
     */
    private void loadTopicInfo() {
        ApiCallback<DataResponse<Topic>> callback = new ApiCallback<DataResponse<Topic>>() {

            @Override
            public void onFinish(DataResponse<Topic> response) {
                super.onFinish(response);
                if (response.getData() != null) {
                    topic = response.getData();
                    bindTopic();
                }
            }
        };
        executeRequest((new TopicApi()).info(topic.getId(), callback));
    }

    /**
     * Reloads from page 0 in two steps. onExecuteRequest keeps the local like state and saves the
     * rows through DuanziRepository, and onFinish replaces duanziItems and tells the adapter which
     * rows changed or went away. An error only ends the refresh spinner, so the rows already shown
     * stay.
     */
    private void refreshDuanzi() {
        ApiCallback<DataResponse<List<DuanziItem>>> callback = new ApiCallback<DataResponse<List<DuanziItem>>>() {

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onExecuteRequest(DataResponse<List<DuanziItem>> response) {
                super.onExecuteRequest(response);
                List<DuanziItem> list = response.getData();
                // Each new duanzi is checked against every row in duanziItems. If an old row with
                // the same id is liked, the new one is marked liked too, so a like made on this
                // page survives the server copy. Example: old row with id 5 liked and new row with
                // id 5 not liked, so the new row gets setLiked(1). A null duanzi is left out of
                // what gets saved.
                if (list != null && !list.isEmpty()) {
                    ArrayList<Duanzi> duanzis = new ArrayList<>();
                    for (DuanziItem item : list) {
                        Duanzi duanzi = item.getData(); // 当前段子
                        for (DuanziItem oldItem : duanziItems) {
                            Duanzi old = oldItem.getData();
                            if (old != null && duanzi != null && old.isLiked()
                                    && TextUtils.equals(old.getId(), duanzi.getId())) {
                                // 保留本地的点赞状态
                                duanzi.setLiked(1);
                            }
                        }

                        if (duanzi != null) {
                            duanzis.add(duanzi);
                        }
                    }

                    DuanziRepository duanziRepo = new DuanziRepository();
                    duanziRepo.saveList(duanzis);
                }
            }

            @Override
            public void onFinish(DataResponse<List<DuanziItem>> response) {
                super.onFinish(response);
                // pageIndex goes up even when the reply has no list.
                pageIndex++;
                int oldCount = duanziItems.size();
                duanziItems.clear();
                // A reply without a list leaves the page empty.
                if (response.getData() != null) {
                    duanziItems.addAll(response.getData());
                }
                int newCount = duanziItems.size();
                // Example: 20 rows shown and 12 fetched, so rows 0–11 are marked changed and the 8
                // rows starting at row 12 are removed; a list that grows is redrawn whole, from its
                // first row.
                if (oldCount > newCount) {
                    adapter.notifyItemRangeChanged(0, newCount);
                    adapter.notifyItemRangeRemoved(newCount, oldCount - newCount);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Both spinners end, and the reply's hasmore flag is passed to the list for
                // further loading.
                recyclerView.onRefreshComplete();
                recyclerView.onLoadMoreComplete(true, response.hasmore());
            }
        };
        DuanziApi api = new DuanziApi();
        // Reset before the request is built, so the request carries page 0.
        this.pageIndex = 0;
        executeRequest(api.listbytopic(topic.getId(), pageIndex, callback));

        // Logged when the request is sent, not when it succeeds.
        AnalyticsLogger.logTopicDetailRefresh(topic.getId());
    }

    /**
     * Requests page pageIndex, the one after the last page loaded, and appends its rows. On error
     * the list is told loading failed with more still expected, and pageIndex is left alone, so
     * the next attempt asks for the same page.
     */
    private void loadMoreDuanzi() {
        ApiCallback<DataResponse<List<DuanziItem>>> callback = new ApiCallback<DataResponse<List<DuanziItem>>>() {

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                recyclerView.onLoadMoreComplete(false, true);
            }

            @Override
            public void onFinish(DataResponse<List<DuanziItem>> response) {
                super.onFinish(response);
                pageIndex++;
                int oldCount = duanziItems.size();
                // A reply without a list adds nothing.
                int addCount = response.getData() != null ? response.getData().size() : 0;
                if (addCount > 0) {
                    duanziItems.addAll(response.getData());
                }
                // New rows are announced as inserted after the old ones. With 20 rows shown and 10
                // arriving, rows 20 to 29 are inserted; with nothing added the count is 0.
                adapter.notifyItemRangeInserted(oldCount, addCount);
                recyclerView.onLoadMoreComplete(true, response.hasmore());
            }
        };
        // 自动加载更多
        DuanziApi api = new DuanziApi();
        executeRequest(api.listbytopic(topic.getId(), pageIndex, callback));

        AnalyticsLogger.logTopicDetailLoadMore(topic.getId());
    }

    /**
     * Does nothing without a topic or with an empty id, since the page and its requests need the
     * id. The topic travels as the parcelable extra "extra_topic", which onCreate reads back.
     */
    public static void start(Context context, Topic topic) {
        if (topic == null || TextUtils.isEmpty(topic.getId())) return;

        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("extra_topic", topic);
        context.startActivity(intent);

        AnalyticsLogger.logGotoTopicDetail(topic.getId());
    }

    @Override
    protected void initToolbar() {
        // 标题栏设置
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();

        // 点击标题栏，滚动至列表的顶部
        toolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls the list to its first row and expands the collapsed app bar, so the
                // header shows again.
                recyclerView.scrollToPosition(0);
                UiUtils.expandAppBarLayout(coordinatorLayout, appBarLayout);
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.act_topic_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The assignment inside the condition reads the topic. A missing intent or extra shows an
        // invalid-params error and closes the screen before any view is set up.
        if (intent == null || (topic = intent.getParcelableExtra("extra_topic")) == null) {
            ToastHelper.getInstance().showError(R.string.error_invalid_params);
            finish();
            return;
        }

        initViews();

        // A topic passed in without an icon or description is filled in from the server; initViews
        // has already shown what the passed-in topic had.
        if (TextUtils.isEmpty(topic.getIcon()) || TextUtils.isEmpty(topic.getDesc())) {
            loadTopicInfo();
        }
    }
}
