/*
 * Shows a QR code for a contact card together with the user's avatar, all set up in onCreate. The
 * launching intent supplies the data. QRCodeEncoder turns it into a bitmap sized to three quarters
 * of the screen's shorter side, with the USE_VCARD flag passed along. ENCODE_PIC_URL names the
 * avatar image, which is looked up in PhotoContainer's memory cache before being decoded and
 * cached. The title bar keeps only a back icon and the card title.
 */
package com.mivaro.snmessenger.selfInfor.createqrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;

/**
 * 名片二维码展示activity
 */
public class QRCodeActivity extends SNBaseActivity {

    /**
     * Weak self-reference whose target is handed to QRCodeEncoder; during onCreate it resolves to
     * this activity.
     */
    private WeakReference<QRCodeActivity> activityRef;
    private Intent intent;
    /**
     * Kept after a successful encode and reset to null whenever encoding yields no bitmap or
     * throws.
     */
    private QRCodeEncoder qrCodeEncoder;
    private final String tag = "QRCodeActivity";

    /** 将图片添加到内存缓存 */
    private void addPhotoToMemoryCache(String pathName, CacheableBitmapDrawable drawable) {
        // Cache entries are keyed by the avatar path string.
        PhotoContainer.addPhotoToMemoryCache(pathName, drawable);
    }

    /** 获取内存缓存中图片 */
    private CacheableBitmapDrawable getPhotoFromMemCache(String pathName) {
        return PhotoContainer.getPhotoFromMemCache(pathName);
    }

    /* (non-JavaDoc)
     * @see com.mivaro.snmessenger.SNBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.twecode_info);
        activityRef = new WeakReference<QRCodeActivity>(this);
        View view = findViewById(R.id.capture_layout);

        IconText icontext = (IconText) view.findViewById(R.id.title_icon1);
        // The first title icon closes the screen; the other two are hidden below.
        icontext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText(this.getResources().getString(R.string.twecode_card));
        IconText icontext1 = (IconText)view.findViewById(R.id.title_icon2);
        IconText icontext2 = (IconText)view.findViewById(R.id.title_icon3);
        icontext1.setVisibility(View.GONE);
        icontext2.setVisibility(View.GONE);

        //根据窗口尺寸决定二维码图片尺寸
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int smallerDimension = width < height ? width : height;
        // Integer math multiplies before dividing: a 1080×1920 screen gives 1080*3/4 = 810 pixels.
        smallerDimension = smallerDimension * 3 / 4;
        intent = this.getIntent();
        if (intent != null) {
            //生成二维码图片
            try {
                boolean boolVcard = this.intent.getBooleanExtra("USE_VCARD", false);
                qrCodeEncoder = new QRCodeEncoder(activityRef.get(), this.intent, smallerDimension, boolVcard);

                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();

                // A null bitmap ends onCreate here, so the avatar is not set; a WriterException
                // instead falls through to the avatar step.
                if (bitmap == null) {
                    qrCodeEncoder = null;
                    return;
                }
                ImageView imageView = (ImageView) findViewById(R.id.qrcode_image_view);
                imageView.setImageBitmap(bitmap);
            } catch (WriterException ex) {
                LogX.e(tag, ex.toString());
                qrCodeEncoder = null;
            }

            //设置头像
            CircleView userheader = (CircleView) findViewById(R.id.userheader);
            String photo = this.intent.getStringExtra("ENCODE_PIC_URL");
            if(photo != null){
                try {
                    // Without a mounted SD card, the default portrait is shown without consulting
                    // the cache.
                    if (!FileUtil.isSDCARDMounted()) {
                        userheader.setImageResource(R.drawable.portrait_default);
                    } else {
                        String pathName = photo;
                        CacheableBitmapDrawable head = getPhotoFromMemCache(pathName);
                        if (head == null) {
                            // On a cache miss the path is decoded and only a non-null result is
                            // cached; a null result and any exception both fall back to the
                            // default portrait.
                            head = PhotoContainer.decodeImageUri2(pathName);
                            if (head != null) {
                                addPhotoToMemoryCache(pathName, head);
                            }
                        }

                        if (head != null) {
                            userheader.setImageDrawable(head);
                        } else {
                            userheader.setImageResource(R.drawable.portrait_default);
                        }
                    }
                } catch (Exception e) {
                    userheader.setImageResource(R.drawable.portrait_default);
                    LogX.e(tag, e.toString());
                }
            }else{
                userheader.setImageResource(R.drawable.portrait_default);
            }
        }
    }

}
