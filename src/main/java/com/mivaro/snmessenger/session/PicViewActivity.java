/*
 * Shows one picture full screen, taken either from a photo URI in the intent or from a stored chat
 * message looked up by session and message id. GIFs go into a GifImageView layout. Other images
 * are decoded into an ImageView whose matrix is centered or fitted on load, then moved by
 * one-finger drag and two-finger pinch in onTouch. When the attachment is not cached, any
 * thumbnail is shown first and a download runs with CDownloadPictureCallback, which reaches the
 * live screen through the static weak reference that onResume sets and onPause clears. Pausing
 * also finishes the activity, so late callbacks find no screen and drop their updates.
 */
package com.mivaro.snmessenger.session;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.SnApp.Size;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.DensityUtils;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;

/**
 * 用于大图显示。
 */
public class PicViewActivity extends SNBaseActivity implements OnClickListener, OnTouchListener {

    /**
     * Gesture states kept in mode: NONE ignores moves, DRAG translates, ZOOM scales.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1; //拖动
    private static final int ZOOM = 2; //缩放

    
    private RelativeLayout mPicShow;
    private RelativeLayout mGifShow;
    private final String tag = "PicViewActivity";
    private boolean flagIsClick = false;
    private boolean flagIsPoint = false;
    /**
     * Static weak handle to the resumed instance, used by the download callback; it starts out
     * empty.
     */
    private static WeakReference<PicViewActivity> mActivity = new WeakReference<PicViewActivity>(null);
    private long startDownTime = 0;
    private long upTime = 0;
    private ImageView mImageView = null;
    private GifImageView mImageViewGif = null;

    /**
     * matrix is the transform applied to the image; savedMatrix is its snapshot at the start of a
     * drag or pinch, so each move is rebuilt from the snapshot rather than accumulating.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();

    private int mode = NONE;//记录模式
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    /**
     * Finger spacing in pixels when the pinch began; the zoom scale is the current spacing divided
     * by this.
     */
    private float oldDist = 1f;
    private final int LAYOUT_TITLE_HEIGHT = 54;	// 看图界面的标题栏高度
    
    /**
     * Area available for the image: the full screen width, and the screen height minus the title
     * bar.
     */
    private Rect mDisplayRect;
    private MessageData mMessageData = null;
    /**
     * True when showing a photo URI from the intent; this selects fit-to-screen centering instead
     * of plain centering.
     */
    private boolean		mShowPhotoMode = false;
    
    /**
     * Set display size for the PicViewActivity class
     * @param saveInstance -- saved state
     */
	@Override
    protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		Size sz = SnApp.getScreenSize(this);
		// The title height is converted with dip2px; if that gives 162 px on a 1080x1920 screen,
		// the rect is 1080 by 1758.
		mDisplayRect = new Rect(0, 0, sz.width, sz.height - DensityUtils.dip2px(LAYOUT_TITLE_HEIGHT));
        final Intent intent = getIntent();
        final String photoUri = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PHOTO_URI");
        // An absent or empty photo URI means a stored message is shown; the message id defaults to
        // 0.
        if (TextUtils.isEmpty(photoUri)) {
	        final int msgId = getIntent().getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", 0);
	        final String uuid = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
	        mMessageData = MessageData.getMessage(uuid, msgId);
	        mShowPhotoMode = false;
        } else {
        	// Otherwise a message object is built around the URI, named after its last path
        	// segment, and marked as cached so it is shown below without any download.
        	mMessageData = new MessageData(MessageData.Direction.INCOMING,
        			"NO_SUCH_USER@jid.server", photoUri, 1024L,
        			parseFileName(photoUri, "1.jpg"), "NO_SUCH_USER");
        	mMessageData.setAttachmentCached(photoUri);
        	mShowPhotoMode = true;
        }
		final boolean isGif = mMessageData.isGIF();
		// Both layouts use prompt_image, but it is cast to GifImageView or ImageView by the same
		// flag, so exactly one of the two image fields is set and the other stays null.
		final int id = (isGif ? R.layout.activity_gif_viewer : R.layout.activity_pic_viewer);
		setContentView(id);
        final ProgressBar pb = (ProgressBar) findViewById(R.id.download_pb);
        if (isGif) {
            mImageViewGif = (GifImageView) findViewById(R.id.prompt_image);
            mGifShow = (RelativeLayout) findViewById(R.id.gif_show);
            mImageViewGif.setOnClickListener(this);
            mGifShow.setOnClickListener(this);
        } else {
        	mImageView = (ImageView) findViewById(R.id.prompt_image);
            mPicShow = (RelativeLayout) findViewById(R.id.pic_show);
            mPicShow.setOnClickListener(this);
        	// Drag and pinch are handled only for still images; GIFs get click listeners only.
        	mImageView.setOnTouchListener(this);
            mImageView.setOnClickListener(this);
            mImageView.setLongClickable(true);
        }
        
        // A cached attachment is shown directly; otherwise the thumbnail, when there is one, is a
        // placeholder until the download completes.
        if (mMessageData.isAttachmentCached()) {
            Uri uri = mMessageData.getAttachmentCachedUri();
            showPicture(uri, isGif);
        } else {
            if (mMessageData.isImageThumbnailCached()) {
                Uri uri = mMessageData.getImageThumbnailUri();
                showPicture(uri, isGif);
            }
            // Without a logged-in session only a toast is shown and the placeholder stays.
            if (!SnApp.getApplication().isLoginOK()) {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
            } else {
                // The callback methods cast their last argument to ProgressBar, so pb is what they
                // expect to receive there.
                ImageSendRecv.download(mMessageData, this, null, pb,
                        new CDownloadPictureCallback());
            }
        }
    }
	
	private static String parseFileName(String photoUri, String defName) {
		String fn = defName;
		if (!TextUtils.isEmpty(photoUri)) {
			int offset = photoUri.lastIndexOf('/');
			if (offset >= 0) {
				String tmp = photoUri.substring(offset + 1);
				if (!TextUtils.isEmpty(tmp)) {
					fn = tmp;
				}
			}
		}
		return fn;
	}
	
	final void showPicture(Uri uri, boolean isGif) {
	    if (!isGif) {
	      // The decode target is 200 dp in pixels, handed to decodeImageUri.
	      final long requredSize = DensityUtils.dip2px(200);
	      if (LogX.isLoggable()) {
	        if(LogX.isLoggable()) {
	          LogX.d(tag, "requredSize = " + requredSize);
	        }
	      }
	      mImageView.setBackgroundDrawable(null);
	      final Bitmap bmp = SessionTools.decodeImageUri(uri, (int) requredSize);
	      mImageView.setImageBitmap(bmp);
	      // The bitmap is kept in the view's tag through a weak reference so onDestroy can find
	      // and recycle it.
	      mImageView.setTag(new WeakReference<Bitmap>(bmp));
	      center(bmp);
	    } else {
	      try {
	        // GIF load errors are only logged, and the view is left as it was.
	        mImageViewGif.setImageURI(uri);
	      } catch (Exception e) {
	        LogX.e(tag, "" + e.toString());
	      }
	    }
	}
    
    /**
     * Clears the current handle first, so passing null leaves getActivateActivity returning null;
     * both methods lock the class, so a set and a get never interleave.
     */
    public static synchronized void setActivateActivity(PicViewActivity activity) {
        mActivity.clear();
        if (activity != null) {
            mActivity = new WeakReference<PicViewActivity>(activity);
        }
    }
    
    public static synchronized PicViewActivity getActivateActivity() {
        return mActivity.get();
    }

    @Override
    public void onPause() {
        // Clears the handle before finishing, so download callbacks arriving after this skip their
        // UI work; leaving the screen always closes the viewer.
        setActivateActivity(null);
        super.onPause();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivateActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageViewGif != null) {
            mImageViewGif = null;
        }

        if (mImageView != null) {
            // Recycles the bitmap stored in the tag by showPicture unless it is already collected
            // or recycled; for GIFs mImageView is null and this is skipped.
            @SuppressWarnings("unchecked")
            WeakReference<Bitmap> wr = (WeakReference<Bitmap>) mImageView.getTag();
            if (wr != null) {
                Bitmap bmp = wr.get();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    if(LogX.isLoggable()) {
                        LogX.d(tag, "recycle()");
                    }
                }
            }
        }
        mImageView = null;
    }

    @Override
    public void onClick(final View view) {
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Null for GIF layouts and after onDestroy; the event is then not handled here.
        if (mImageView == null) {
            return false;
        }

        // 是否做缩放动作
        if(LogX.isLoggable()) {
            LogX.d(tag, "size:" + event.getSize());
        }

        // 多点组合操作
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            if(LogX.isLoggable()) {
                LogX.d(tag, "多点操作");
            }
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts the tap timer and copies the view's current matrix. If the whole
                // image already fits inside the display area no drag starts; otherwise the matrix
                // and touch point are saved for DRAG.
                startDownTime = System.currentTimeMillis();
                // 给matrix赋值
                matrix.set(mImageView.getImageMatrix());
                // 判断位图是否已经完全在显示区域内
                if (mDisplayRect.contains(getImageRect(matrix))) {
                    mode = NONE;
                } else {
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    if(LogX.isLoggable()) {
                        LogX.d(tag, "摸了...");
                    }
                    mode = DRAG;
                }
            break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                // A release within 200 ms with no second finger counts as a tap and returns early,
                // skipping the matrix update; otherwise both flags reset.
                if (upTime - startDownTime < 200 && !flagIsPoint) { // 如果时间跨度小于200就为点击事件
                    flagIsClick = true;
                    return false;
                } else {
                    flagIsClick = false;
                    flagIsPoint = false;
                }
            break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
            break;
            case MotionEvent.ACTION_POINTER_DOWN:
                flagIsPoint = true; // 多点操作
                oldDist = spacing(event);
                // A pinch starts only when the fingers are more than 10 px apart, which keeps the
                // later division away from tiny spacings.
                if (oldDist > 10f) { // 两个手指并拢在一起的时候像素大于10
                    if(LogX.isLoggable()) {
                        LogX.d(tag,"oldDist"+ oldDist);
                    }
                    savedMatrix.set(matrix);
                    midPoint(mid, event); // 计算两个手指间的中间点
                    mode = ZOOM;
                }
            break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) { // 平常拖动的触屏
                    // Each move restarts from the saved matrix and applies the whole offset from
                    // the press point, so successive moves don't compound.
                    matrix.set(savedMatrix);
                    // 进行平移
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) { // 伸缩操作的触屏追踪
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Fingers 100 px apart at the start and 150 px now give a scale of 1.5,
                        // around the midpoint saved when the pinch began.
                        float scale = (newDist / oldDist);
                        // sx, sy 是水平方向和垂直方向上的缩放比例,
                        // px, py 是 缩放的时候的X坐标， Y坐标
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
            break;
            default:
                break;
        }
        // The matrix is applied for every event that reaches here; returning false lets the
        // ImageView's own click and long-click handling run as well.
        mImageView.setImageMatrix(matrix);
        return false;
    }

    /**
     * 获取imageView显示的ImageRect
     *
     * @param matrix imageView setImageMatrix(matrix)的Matrix
     * @return 位图的范围
     */
    private Rect getImageRect(final Matrix matrix) {
        Rect rect;
        // 获取 ImageView的图片
        Drawable d = mImageView.getDrawable();
        if (d != null) {
            // 获取 位图的外框大小
            Rect rb = d.getBounds();
            // Reads the translation and x scale from the matrix; the x scale is used for both
            // width and height, matching the equal scaling applied in this class.
            final float[] v = new float[9];
            matrix.getValues(v);
            rect = new Rect();
            rect.left = (int) v[Matrix.MTRANS_X];
            rect.top = (int) v[Matrix.MTRANS_Y];
            rect.right = (int) (rect.left + v[Matrix.MSCALE_X] * rb.width());
            rect.bottom = (int) (rect.top + v[Matrix.MSCALE_X] * rb.height());
        } else {
            // With no drawable, a 1x1 rect at 10,10 is returned, which lies inside the display
            // area, so a press then starts no drag.
            rect = new Rect(10, 10, 11, 11);
        }

        return rect;
    }

    /**
     * 获得 双指之间的两点的间距,用与对图像的缩放
     *
     * @param event 当前触屏事件
     * @return 两点之间的距离
     */
    private float spacing(final MotionEvent event) {
        // Distance between the first two pointers, so the event must carry at least two; fingers
        // at (0,0) and (30,40) are 50 px apart.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两个手指之间的中间点
     *
     * @param point 需要 手指之间 的中间点
     * @param event 包含触屏的 双指 信息
     */
    private void midPoint(final PointF point, final MotionEvent event) {
        // The midpoint is the average of the first two pointers' coordinates, written into point.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    protected void center(final Bitmap bmp) {
        try {
        	// Photos from a URI are fitted to the display; message images are only centered at
        	// their current scale. Errors, including OutOfMemoryError, are logged and leave the
        	// image as it is.
        	if (mShowPhotoMode) {
            	centerPhoto(bmp);
        	} else {
                center(bmp, true, true);
        	}
        } catch (final OutOfMemoryError e) {
            LogX.e(tag, e.toString());
        } catch (final NullPointerException e) {
            LogX.e(tag, e.toString());
        } catch (final Exception e) {
            LogX.e(tag, e.toString());
        }
    }

    /**
     * Center bitmap content
     * @param bmp -- bitmap resource of image
     */
    private void center(final Bitmap bmp, final boolean horizontal,
            final boolean vertical) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        Matrix m = new Matrix();
        m.set(matrix);
        // Maps the bitmap bounds through the current matrix to get the on-screen rect.
        final RectF rect = new RectF(0, 0, w, h);
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        if (vertical) {
            int screenHeight = mDisplayRect.height();
            // A side shorter than the display is centered; otherwise it is shifted to close a gap
            // at one edge. With a display height of 1758 and a mapped height of 1000 at top 0,
            // deltaY is (1758 - 1000) / 2 = 379.
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = mImageView.getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int screenWidth = mDisplayRect.width();
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }

        // Only a translation is added after the existing transform, so the scale is unchanged.
        matrix.postTranslate(deltaX, deltaY);
        mImageView.setImageMatrix(matrix);
    }

    private void centerPhoto(final Bitmap bm) {
		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();
		// coWidth holds the display height and cwWidth the display width.
		int coWidth = mDisplayRect.height();
		int cwWidth = mDisplayRect.width();
		float scaleW = cwWidth / (float) bmWidth;
		float scaleH = coWidth / (float) bmHeight;
		// The smaller ratio fits the whole bitmap: a 2000x1000 bitmap in 1080x1758 has ratios 0.54
		// and 1.758, so it is scaled by 0.54 to 1080x540 and moved down (1758 - 540) / 2 = 609.
		float scaleSelf = Math.min(scaleW, scaleH);

		// 缩放图片
		matrix.postScale(scaleSelf, scaleSelf);
		// Matrix类提供了平移方法，参数为平移向量
		matrix.postTranslate((cwWidth - bmWidth * scaleSelf) / 2,
				(coWidth - bmHeight * scaleSelf) / 2);
		mImageView.setImageMatrix(matrix);
    }

    /**
     * Callbacks
     *
     */
    class CDownloadPictureCallback implements ImageSendRecv.ProcessingCallback {

        @Override
        public boolean onProcessing(long bytesSent, long totalSize,
                MessageData dataRow,
                Object dummy, Object dummy2,
                final Object holderObject) {
            if (bytesSent > totalSize) {
                totalSize = bytesSent;
            }
            // Same percent rule as PicCallBack: hundredths of the total, or the raw count for
            // totals under 100 bytes, so 300 of 600 bytes gives 300 / 6 = 50.
            final int percent = (int) (bytesSent / (totalSize < 100L ? 1L : (totalSize / 100L)));
            // Looks up the resumed viewer rather than the enclosing instance; after onPause it is
            // null and the update is dropped.
            final PicViewActivity activat = PicViewActivity.getActivateActivity();
            if (activat != null) {
                activat.runOnUiThread(new Runnable() {

                    public void run() {
                        ProgressBar pb = (ProgressBar) holderObject;
                        if (pb != null) {
                            // The setters run only when the value or visibility actually changes.
                            if (pb.getProgress() != percent) {
                                pb.setProgress(percent);
                            }
                            if (pb.getVisibility() != View.VISIBLE) {
                                pb.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
            return true;
        }

        @Override
        public void onComplete(final boolean bSuccess,
                final MessageData dataRow, Object dummy,
                Object dummy2, final Object object) {
            final PicViewActivity activat = PicViewActivity.getActivateActivity();
            if (activat != null) {
                activat.runOnUiThread(new Runnable() {

                    public void run() {
                        ProgressBar pb = (ProgressBar) object;
                        if (pb != null) {
                            // The bar is hidden whatever the outcome.
                            pb.setVisibility(View.GONE);
                        }
                        if (bSuccess) {
                            // On success the downloaded file replaces the placeholder, shown as a
                            // GIF or a still image according to the message's own flag.
                            if (dataRow.isAttachmentCached()) {
                                Uri uri = dataRow.getAttachmentCachedUri();
                                activat.showPicture(uri, dataRow.isGIF());
                            }
                        } else {
                            // error
                            if (FileUtil.isSDCARDMounted()) {
                                Toast.makeText(activat, R.string.download_fail,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activat, R.string.download_fail_no_sd_card,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }
    }
}
