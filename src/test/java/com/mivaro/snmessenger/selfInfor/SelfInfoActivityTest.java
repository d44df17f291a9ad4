/*
 * Exercises three editors on the profile screen with a logged-in session: the signature text, the
 * area picked as a province and then a city, and an avatar picked, cropped and uploaded. After
 * each editor, the test checks the user's card on the server and the local user record in
 * OperationUser. At the end it fetches the card with GetVCard and checks that signature, photo
 * name, region and locality agree. Each editor is built from the intent the profile screen
 * recorded, so every click must be followed by building that activity before the next click.
 */
package com.mivaro.snmessenger.selfInfor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.obj.EmployeeData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J44: my profile's editors save through vcard/update on the stand-in and locally, and the
 * profile reads back through vcard/loadall.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfInfoActivityTest {

    /**
     * Builds and fully sets up an activity from an intent, here always one just taken from
     * getNextStartedActivity.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void editorsSaveMyProfile() throws Exception {
        final LoggedInApp session = new LoggedInApp("Dave");
        final OperationUser users = OperationUser.getOperationUserInstance(session.app);
        final SelfInfoActivity profile = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();

        // signature
        profile.findViewById(R.id.linearLayout2_tableRow3).performClick();
        final EditInfoActivity sign = start(EditInfoActivity.class, shadowOf(profile).getNextStartedActivity());
        ((EditText) sign.findViewById(R.id.counted_edit_sample)).setText("Busy coding");
        // The editor finishes asynchronously after title_icon3 is clicked, so the test waits for
        // isFinishing before reading what was saved.
        sign.findViewById(R.id.title_icon3).performClick();
        LoggedInApp.waitFor(sign::isFinishing);
        assertEquals("Busy coding", session.user.card.get("sign"));
        assertEquals("Busy coding", users.getUserDetailInfoByUID(users.getCurrentUserId()).getSignature());

        // area: a province, then one of its cities
        profile.findViewById(R.id.linearLayout2_tableRow2).performClick();
        final ProvinceActivity province = start(ProvinceActivity.class, shadowOf(profile).getNextStartedActivity());
        // Picks the first province; the city list it starts is then built from the province
        // screen's recorded intent.
        shadowOf((ListView) province.findViewById(R.id.address_list)).performItemClick(0);
        final CityActivity city = start(CityActivity.class, shadowOf(province).getNextStartedActivity());
        shadowOf((ListView) city.findViewById(R.id.address_list)).performItemClick(0);
        LoggedInApp.waitFor(city::isFinishing);
        // Choosing a city must finish both the city and the province screens; the locally stored
        // area is the province and the city joined by a space.
        assertTrue(province.isFinishing());
        assertEquals("安徽 安庆", users.getUserDetailInfoByUID(users.getCurrentUserId()).getArea());

        // avatar: picked from the gallery, cropped, uploaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        profile.findViewById(R.id.linearLayout1_tableRow1).performClick();
        // The avatar row opens a popup menu; menu6 is the entry that leads to the gallery pick
        // checked below.
        shadowOf(session.app).getLatestPopupWindow().getContentView().findViewById(R.id.menu6).performClick();
        final Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the gallery pick with a file URI, after which the app must start a crop request.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(session.app.getCacheDir(), "me.jpg"))));
        final Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 150 by 150 bitmap in the data extra.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // The upload counts as done once the server's card holds a non-empty photoname.
        LoggedInApp.waitFor(() -> !session.user.card.get("photoname").isEmpty());

        final EmployeeData card = GetVCard.getUserDetail(session.user.jid());
        assertEquals("Busy coding", card.getSign());
        assertEquals(session.user.card.get("photoname"), card.getPhotoUrl());
        // On the server side the area is split into region and locality.
        assertEquals("安徽", session.user.card.get("region"));
        assertEquals("安庆", session.user.card.get("locality"));
    }
}
