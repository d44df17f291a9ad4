/*
 * Checks that the QR code shown for the current user decodes back to that user's JID. The test
 * stores a user through OperationUser and makes it current by login name. It then opens
 * SelfInfoActivity, taps the row that starts QRCodeActivity and builds that activity from the
 * captured intent. Last, it decodes the bitmap in the activity's image view with ZXing and
 * compares the text.
 */
package com.mivaro.snmessenger.selfInfor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.selfInfor.createqrcode.QRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J45: my profile shows my QR code, which reads back as my account.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @Test
    public void myQrCodeReadsBackAsMyJid() throws Exception {
        final UserItem me = new UserItem();
        me.setJid("sn12345678@" + standin.StandIn.DOMAIN);
        me.setLoginName("alice:acme");
        me.setNickName("Alice");
        final OperationUser users = OperationUser.getOperationUserInstance(SnApp.getAppContext());
        users.saveUserLoginInfo(me);
        // updateToCurrentUser selects by login name, so the name must match the one saved just
        // before.
        users.updateToCurrentUser(SnApp.getAppContext(), "alice:acme");

        final SelfInfoActivity profile = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        profile.findViewById(R.id.linearLayout1_tableRow5).performClick();
        final Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), intent.getComponent().getClassName());

        final QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        final Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode_image_view))
                .getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride equal to the width, which is the ARGB
        // layout RGBLuminanceSource reads; a 300 by 300 code needs 90000 ints.
        final int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the luminance into black and white; QRCodeReader throws if it
        // finds no code, which fails the test before the assertion.
        final String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("sn12345678@" + standin.StandIn.DOMAIN, text);
    }
}
