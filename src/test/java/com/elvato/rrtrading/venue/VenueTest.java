/*
 * Walks the venue modules from the home screen and checks what each one shows and where its taps
 * lead. Most tests open a module with AppHost.openModule, tap by visible text and read the next
 * screen with AppHost.next. The floor-map tests tap the plan at image coordinates through tapPlan.
 * The favourite-star test compares a rendered pixel through centre. The call and route tests check
 * the intents the app starts rather than a screen.
 */
package com.elvato.rrtrading.venue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;
import com.elvato.rrtrading.activities.ExhibitorDetailsActivity;
import com.elvato.rrtrading.activities.FacilityDetailsActivity;
import com.elvato.rrtrading.activities.FloorMapActivity;
import com.elvato.rrtrading.activities.HorecasDetailsActivity;
import com.elvato.rrtrading.activities.MainActivity;
import com.elvato.rrtrading.activities.MakeCallActivity;
import com.elvato.rrtrading.activities.TouristInfoDetailsActivity;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The venue modules of the home screen (facilities, auctions, horecas, tourist info A, floor map,
 * call, route planner), on the content stand-in's event.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueTest {

    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppHost.home();
    }

    @Test
    public void aFacilityOfTheListShowsTheExhibitorsInIt() throws Exception {
        Activity list = AppHost.openModule(home, 29);
        assertNotNull(AppHost.find(list.getWindow().getDecorView(), "First aid"));
        AppHost.tap(list, "Cloakroom");
        Activity details = AppHost.next();
        assertEquals(FacilityDetailsActivity.class, details.getClass());
        assertEquals("Cloakroom", AppHost.text(details, R.id.title));
        // Exhibitor 301 names facility 1201 and stands at A1.
        View exhibitor = details.findViewById(R.id.exhibitor);
        assertNotNull(AppHost.find(exhibitor, "Machines Ltd"));
        assertNotNull(AppHost.find(exhibitor, "Stand A1"));
    }

    @Test
    public void anAuctionsImageOpensItsExhibitor() throws Exception {
        Activity list = AppHost.openModule(home, 9);
        AppHost.tap(list, "Fair discount");
        Activity auction = AppHost.next();
        // Clicking the auction's image, not a row, is what leads to the exhibitor who owns it.
        auction.findViewById(R.id.image).performClick();
        Activity owner = AppHost.next();
        assertEquals(ExhibitorDetailsActivity.class, owner.getClass());
        assertEquals("Machines Ltd", AppHost.text(owner, R.id.title));
    }

    @Test
    public void aHorecaOfTheListShowsItsDetails() throws Exception {
        Activity list = AppHost.openModule(home, 30);
        AppHost.tap(list, "Lunch room");
        Activity details = AppHost.next();
        assertEquals(HorecasDetailsActivity.class, details.getClass());
        assertEquals("Lunch room", AppHost.text(details, R.id.title));
        // The locations line reads as the app's view_on_map string; it is the same control the
        // floor-map test below taps.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.view_on_map), AppHost.text(details, R.id.locations));
    }

    @Test
    public void aHorecaOpenedFromTheListStaysOpenWhenTheContentIsUpdated() throws Exception {
        Activity list = AppHost.openModule(home, 30);
        AppHost.tap(list, "Lunch room");
        Activity details = AppHost.next();
        // As DiffUpdateTask announces an update; the horeca is still listed under its category.
        details.sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(details, "diff_update.receiver.action")));
        // settle gives the screen's receiver time to handle the broadcast before isFinishing is
        // read.
        AppHost.settle(1000);
        assertFalse(details.isFinishing());
    }

    @Test
    public void showOnFloorMapOpensTheFloorOfTheItemsStand() throws Exception {
        // As the horecas list opens horeca 1302 (meeting room R1, first floor).
        Activity details = AppHost.start(new Intent(home, HorecasDetailsActivity.class).putExtra("id", 1302).putExtra("group_id", 2));
        AppHost.settle(300);
        // Tapping locations is what asks for the floor map; the intent the app starts is checked,
        // then started by hand.
        details.findViewById(R.id.locations).performClick();
        Intent intent = AppHost.nextActivity(5000);
        assertEquals(FloorMapActivity.class.getName(), intent.getComponent().getClassName());
        Activity map = AppHost.start(intent);
        AppHost.settle(1500);
        assertEquals("First floor", AppHost.title(map));
    }

    @Test
    public void aStandTappedOnTheFloorMapListsWhatIsThereAndOpensIt() throws Exception {
        Activity map = AppHost.openModule(home, 3);
        AppHost.settle(1500);
        // The map opens on the ground floor, the floor whose image tapPlan measures with id 1.
        assertEquals("Ground floor", AppHost.title(map));
        // Stand A1 is the rectangle 20,20 - 140,90 on the ground floor's plan.
        tapPlan(map, 1, 80, 55);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no list of the stand's items", dialog);
        View items = dialog.getListView();
        assertNotNull(AppHost.find(items, "Machines Ltd"));
        // The list holds only what is at the tapped stand, so Parts Co must be absent.
        assertNull(AppHost.find(items, "Parts Co"));
        AppHost.tap(items, "Cloakroom");
        Activity details = AppHost.next();
        assertEquals(FacilityDetailsActivity.class, details.getClass());
        assertEquals("Cloakroom", AppHost.text(details, R.id.title));
    }

    /** Rebuilt while a stand's list shows (as on a rotation), the floor map comes back without the list. */
    @Test
    public void theFloorMapRebuiltWhileAStandsListShowsComesBackWithoutTheList() throws Exception {
        // setup runs the activity through create, start and resume; the controller is kept so that
        // recreate can be called later.
        ActivityController<FloorMapActivity> map = Robolectric.buildActivity(FloorMapActivity.class, AppHost.tapModule(home, 3)).setup();
        AppHost.settle(1500);
        tapPlan(map.get(), 1, 80, 55);
        assertTrue("no list of the stand's items", ShadowDialog.getLatestDialog().isShowing());
        // recreate destroys the activity and builds a new one from its saved state, as a
        // configuration change would.
        map.recreate();
        AppHost.settle(1500);
        assertEquals("Ground floor", AppHost.title(map.get()));
        assertNull(map.get().getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the floor plan where the point x, y of the floor's image is shown. */
    private static void tapPlan(Activity map, int floorId, float x, float y) throws Exception {
        View plan = map.findViewById(R.id.floor_map_container);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, giving the size
        // of the floor's image file.
        BitmapFactory.decodeFile(ImageUtils.getImageFileForFloor(floorId).getPath(), size);
        // The image is taken as fitted inside the view with its aspect ratio kept, and centred.
        // For example, a 160 × 110 image in a 1080 × 1500 view gives scale min(6.75, 13.64) =
        // 6.75. The point 80,55 then lands at x = 0 + 540 = 540 and y = (1500 − 742.5) / 2 +
        // 371.25 = 750.
        float scale = Math.min((float) plan.getWidth() / size.outWidth, (float) plan.getHeight() / size.outHeight);
        float viewX = (plan.getWidth() - size.outWidth * scale) / 2 + x * scale;
        float viewY = (plan.getHeight() - size.outHeight * scale) / 2 + y * scale;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag; settle then lets
        // the map react.
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, viewX, viewY, 0));
        AppHost.settle(1000);
    }

    @Test
    public void touristInfoMapsItsPlacesAndAPlacesInfoWindowOpensIt() throws Exception {
        Activity tourist = AppHost.openModule(home, 15);
        View root = tourist.getWindow().getDecorView();
        assertNotNull(AppHost.find(root, "Museums"));
        assertNotNull(AppHost.find(root, "\u25CF Harbour restaurant (52.37500, 4.90000)"));
        AppHost.tap(tourist, "\u25CF City museum (52.36000, 4.88000)");
        // The first tap selects the place's marker; the second taps its info window inside
        // map_container, which opens the place.
        AppHost.tap(tourist.findViewById(R.id.map_container), "City museum");
        Activity details = AppHost.next();
        assertEquals(TouristInfoDetailsActivity.class, details.getClass());
        assertEquals("City museum", AppHost.text(details, R.id.title));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTouristPlacesStarStaysFavouriteWhenItsRowIsShownAgain() throws Exception {
        Activity tourist = AppHost.openModule(home, 15);
        ViewPager pager = (ViewPager) tourist.findViewById(R.id.pager);
        // The fragment of the first page holds the grouped list; group 0 is expanded so that its
        // rows and stars exist.
        ExpandableListView groups = (ExpandableListView) ((FragmentPageAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.expandable_list);
        groups.expandGroup(0);
        AppHost.settle(300);
        // The star of a place's row carries the place's id: 1101 is the City museum.
        int before = centre(groups.findViewById(1101));
        groups.findViewById(1101).performClick();
        // The list binds its rows again, as when the row is scrolled away and back.
        ((BaseAdapter) groups.getAdapter()).notifyDataSetChanged();
        AppHost.settle(300);
        // The centre colour must still differ from the one before the click, so the star keeps its
        // changed state after the rows are bound again.
        assertNotEquals(before, centre(groups.findViewById(1101)));
    }

    private static int centre(View view) {
        // Draws the view into a bitmap of its own size and reads the middle pixel; the view must
        // be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void callUsCallsTheConfiguredNumberOnceThePermissionIsGranted() throws Exception {
        Activity call = AppHost.openModule(home, 25);
        assertEquals(MakeCallActivity.class, call.getClass());
        // Opening the module first asks for CALL_PHONE; the test then grants it and delivers the
        // result itself, as the system would after the user's answer.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(call).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.onRequestPermissionsResult(shadowOf(call).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The call starts only after the result arrives, goes straight to the configured number,
        // and the screen then closes itself.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+31201234567", dial.getDataString());
        assertEquals(true, call.isFinishing());
    }

    @Test
    public void theRoutePlannerAsksForDirectionsToTheConfiguredDestination() throws Exception {
        // tapModule returns the intent the module's tap starts; the route planner hands off to a
        // maps URL with the destination at six decimals instead of opening a screen of its own.
        Intent route = AppHost.tapModule(home, 54);
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("https://maps.google.com/maps?f=d&daddr=52.373100,4.892200", route.getDataString());
    }
}
