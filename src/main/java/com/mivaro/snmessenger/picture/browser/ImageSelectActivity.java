/*
 * Shows a grid of pictures and videos for the user to pick from, then returns the picks to the
 * caller as this screen's result. The media comes either from a folder-chooser result bundle or
 * from GetMediaList, which is given the handler that builds the model. Both paths wrap the list in
 * a Model whose selection count is reported to the bottom bar. Previews are started for result
 * with the same model, and their answers either finish with the picks, reload the grid, or restore
 * the selection by matching paths.
 */
package com.mivaro.snmessenger.picture.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.filemanager.Common;
import com.mivaro.snmessenger.session.PicturePreview;
import com.mivaro.snmessenger.session.imageloader.ImageFileUtil;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMDialog2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageSelectActivity extends SNBaseActivity {

    public static final String EXTRA_MAX_MEDIA_COUNT = "max_media_count";

    public static final String EXTRA_PREVIEW_BACK_MEDIA = "preview_back_media";

    /**
     * Upper bound on picks in one session; onCreate subtracts the count already chosen elsewhere
     * from it.
     */
    public static final int MAX_MEDIA_COUNT = 9;


    GridView mGridView;
    ChildAdapter mAdapter;
    Model mModel;
    BottomBar mBottomBar;

    /**
     * Full list last received by the handler, kept in the order it arrived.
     */
    ArrayList<Media> mOldlist = new ArrayList<>();
    /**
     * At most 100 entries of the loaded list, reversed; this list backs the model the handler
     * builds.
     */
    final ArrayList<Media> mNewlist = new ArrayList<>();

    private final ActivityHandler mHandler = new ActivityHandler(this);
    /**
     * Read from the launching intent; when true, videos are dropped from the loaded list and the
     * flag is forwarded to the folder chooser and previews.
     */
    boolean mIsFromDynamic = false;

    /**
     * Picks still allowed, passed to the bottom bar and to every preview.
     */
    private int mMaxSelectCount;

    /**
     * The first title icon opens the folder chooser for result with request code 0, the second is
     * hidden, and the third closes the screen without setting a result.
     */
    private void init() {
        View v = findViewById(R.id.select_picture_title);

        IconText icon = (IconText) v.findViewById(R.id.title_icon1);
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_FROM_DYNAMIC", mIsFromDynamic);
                intent.setClass(ImageSelectActivity.this, ImageFolderActivity.class);
                ImageSelectActivity.this.startActivityForResult(intent, 0);
            }
        });

        TextView title = (TextView) v.findViewById(R.id.title_text);
        title.setText(R.string.pictures_videos);

        icon = (IconText) v.findViewById(R.id.title_icon2);
        icon.setVisibility(View.GONE);

        icon = (IconText) v.findViewById(R.id.title_icon3);
        icon.setText(R.string.ttf_no);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The buttons read mModel when clicked, so they act on whichever model the latest load
     * installed.
     */
    private void initBottomBar() {
        mBottomBar = (BottomBar) findViewById(R.id.bottom_bar);

        mBottomBar.getSendBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendPics(mModel);
            }
        });

        mBottomBar.getPreviewBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewPics(mModel);
            }
        });
    }

    /**
     * With a DATA bundle, the model is built from its "media_list" and the adapter is reused if
     * one exists. Without it, GetMediaList is given the handler that builds the model. A missing
     * list still gives an empty model because Model replaces null with an empty list.
     */
    private void initData(Intent data) {
        if (data.getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.DATA") != null) {
            Bundle bundle = data.getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.DATA");
            ArrayList<Media> mList = new ArrayList<>();
            mList = bundle.getParcelableArrayList("media_list");
            mModel = new Model(mList);
            mModel.setCallBack(mBottomBar);
            if (mAdapter != null) {
                mAdapter.updateList(mModel);
            } else {
                mAdapter = new ChildAdapter(this, mModel, mGridView);
                mGridView.setAdapter(mAdapter);
            }
        } else {
            // 第一次进入，或回到主目录
            new GetMediaList(this, mHandler, mIsFromDynamic).getPaths();
        }

        // mModel is looked up at click time, and position indexes the model's list directly.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                previewPics(mModel, mModel.getList().get(position));
            }
        });
    }

    /**
     * 多选预览
     */
    final void previewPics(Model model) {
        // Nothing happens when no model has been built yet. Otherwise it sends the selected items,
        // the whole list, the remaining pick count and the dynamic flag to the preview under
        // request code 0.
        if (model != null) {
            Intent intent = new Intent(this, PicturePreview.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH",
                    model.getSelectItemsMedia());
            bundle.putParcelableArrayList("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH_ALL", model.getList());
            bundle.putInt("com.mivaro.saas.snmessenger.intent.extra.MAX_SELECT_IMAGE_COUNT", mMaxSelectCount);
            bundle.putBoolean("com.mivaro.saas.snmessenger.intent.extra.IS_FROM_DYNAMIC", mIsFromDynamic);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 单选预览
     */
    final void previewPics(Model model, Media media) {
        // Same extras as the multi-select preview plus the clicked media; model must be non-null
        // here.
        Intent intent = new Intent(this, PicturePreview.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.mivaro.saas.snmessenger.intent.extra.MAGE_PATH_CLICK", media);
        bundle.putParcelableArrayList("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH",
                model.getSelectItemsMedia());
        bundle.putParcelableArrayList("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH_ALL", model.getList());
        bundle.putInt("com.mivaro.saas.snmessenger.intent.extra.MAX_SELECT_IMAGE_COUNT", mMaxSelectCount);
        bundle.putBoolean("com.mivaro.saas.snmessenger.intent.extra.IS_FROM_DYNAMIC", mIsFromDynamic);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Rebuilds the selection from the list a preview returned: each model position whose path
     * equals the path of any returned item is marked, and the rest stay cleared. For example, with
     * list paths a, b, c and a returned list holding c and a, positions 0 and 2 are selected and
     * the bottom bar is told 2. An empty returned list clears all picks.
     */
    private void refreshModel(ArrayList<Media> list) {
        mModel.clearSeletedMap();
        if (!list.isEmpty()) {
            List<Media> mediaList = mModel.getList();
            int sizeList = mediaList.size();
            for (int i = 0; i < sizeList; i++) {
                for (Media media : list) {
                    if (mediaList.get(i).getPath().equals(media.getPath())) {
                        mModel.put(i, true);
                    }
                }
            }
        }
        // Runs even when nothing matched, so the callback also hears a count of zero.
        mModel.update();
    }

    /**
     * 发送
     */
    final void sendPics(Model model) {
        // Packs the selection into MediaSelectItem entries in list order. An empty selection does
        // nothing and leaves the screen open.
        ArrayList<Media> list = model.getSelectItemsMedia();
        if (!list.isEmpty()) {
            // Running total of getSize over all picks, compared below with 5242880, the 5M in the
            // note.
            long sum = 0;
            Parcelable[] data = new Parcelable[list.size()];
            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i).getPath();
                sum = sum + list.get(i).getSize();
                // Videos carry a first-frame image path and a duration, while pictures get null
                // and 0. Every item is marked compressed.
                if (list.get(i) instanceof Video) {
                    Video video = (Video) list.get(i);
                    data[i] = new MediaSelectItem(path, true, "media_video", ImageFileUtil
                            .getFirstFrameImagePath(path), video.getDuration());

                } else {
                    data[i] = new MediaSelectItem(list.get(i).getPath(), true, "media_image",
                            null, 0);
                }
            }
            final Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putParcelableArray("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH", data);
            intent.putExtras(b);

            // 发送大于5M以上的图片/视频提示
            if (sum > 5242880L && !Common.isWifiConnected()) {
                showConfirmSelectionDialog(intent);
            } else {
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * The intent is set as the result and the screen finished only from the confirm callback.
     */
    private void showConfirmSelectionDialog(final Intent intent) {
        IMDialog2 imDialog2 = new IMDialog2(this);
        imDialog2.setTitle(R.string.media_send_big_file_tip);
        imDialog2.setOnClickListener(new IMDialog2.BaseIMDialogOnClickListener() {

            @Override
            public void onBtnConfirmClick() {
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        imDialog2.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the folder chooser and the preview use request code 0, so the result code tells
        // them apart. RESULT_CODE_INIT comes from the folder chooser.
        if (requestCode == 0) {
            switch (resultCode) {
                // A preview that sends returns its own data, which is passed straight through as
                // this screen's result.
                case RESULT_OK:
                    // 发送
                    setResult(RESULT_OK, data);
                    finish();
                    break;

                case ImageFolderActivity.RESULT_CODE_INIT:
                    // 选择文件夹后，加载message详细信息传递到该页面
                    initData(data);
                    break;
                case RESULT_CANCELED:
                    // 预览页点击返回
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        ArrayList<Media> mediaList = bundle.getParcelableArrayList(EXTRA_PREVIEW_BACK_MEDIA);
                        refreshModel(mediaList);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInsatnceState) {
        super.onCreate(savedInsatnceState);
        setContentView(R.layout.activity_show_image);
        mGridView = (GridView) findViewById(R.id.child_grid);

        init();
        Intent intent = getIntent();
        // The flag is read before initData so that the load already knows whether to drop videos.
        mIsFromDynamic = intent.getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.IS_FROM_DYNAMIC", false);
        initData(intent);
        initBottomBar();
        int selectedPhotoCount = intent.getIntExtra(
                "com.mivaro.saas.snmessenger.intent.extra.SELECTED_DYNAMIC_PICTURE_COUNT", 0);
        // For example, with 3 pictures already chosen elsewhere the limit becomes 9 - 3 = 6;
        // without the extra it stays 9.
        mMaxSelectCount = MAX_MEDIA_COUNT - selectedPhotoCount;
        mBottomBar.setMaxPictureCount(mMaxSelectCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the model from the loaded media list. It holds the activity through a weak reference
     * and ignores messages once that reference is cleared.
     */
    class ActivityHandler extends Handler {
        private final WeakReference<ImageSelectActivity> mActivity;

        private ActivityHandler(ImageSelectActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ImageSelectActivity activity = mActivity.get();

            if (activity != null) {
                switch (msg.what) {
                    // 媒体列表加载完成
                    case 17: {
                        mOldlist = msg.getData().getParcelableArrayList("media_list");
                        int size = mOldlist.size();
                        // Keeps only the last 100 entries, highest index first: for 250 entries,
                        // indices 249 down to 150 are copied. Shorter lists are copied whole in
                        // reverse.
                        if (size > 100) {
                            if (mNewlist != null) {
                                mNewlist.clear();
                                for (int i = size - 1; i >= size - 100; i--) {
                                    mNewlist.add(mOldlist.get(i));
                                }
                            }
                        } else {
                            if (mNewlist != null) {
                                mNewlist.clear();
                                for (int i = size - 1; i >= 0; i--) {
                                    mNewlist.add(mOldlist.get(i));
                                }
                                LogX.d("newlist.size = " + mNewlist.size());
                            }
                        }

                        // An empty load only shows a toast and leaves any earlier model in place.
                        if (mNewlist == null || mNewlist.isEmpty()) {
                            Toast.makeText(activity, R.string.there_is_no_pictures_or_videos, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // 删除视频
                            if (mIsFromDynamic) {
                                // Removing through the iterator lets the list change while it is
                                // walked.
                                Iterator<Media> iterator = mNewlist.iterator();
                                while (iterator.hasNext()) {
                                    Media media = iterator.next();
                                    if (media instanceof Video) {
                                        iterator.remove();
                                    }
                                }
                            }
                            // Each load gets a fresh model, so earlier selections are dropped; the
                            // adapter is created once and afterwards only given the new model.
                            mModel = new Model(mNewlist);
                            mModel.setCallBack(mBottomBar);
                            if (mAdapter != null) {
                                mAdapter.updateList(mModel);
                            } else {
                                mAdapter = new ChildAdapter(activity, mModel, mGridView);
                                mGridView.setAdapter(mAdapter);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
