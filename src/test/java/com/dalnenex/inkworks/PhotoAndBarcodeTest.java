/*
 * Tests photos and a barcode in the "Site visit" form: camera photos attached and sent, a picture
 * chosen from a media store the test provides, the tablet image field's camera result and a
 * scanned barcode. Pictures are JPEGs made on the spot, plain ones staying small and noisy ones
 * staying large, so the tests can expect a file to go whole or split into 48 KiB packets. Sending
 * is checked on the test server, whose received files and packet counts are read past the entries
 * that were there before the send. Robolectric only records started activities, so camera, gallery
 * and scanner results are handed to the app by the tests themselves.
 */
package com.dalnenex.inkworks;

import static com.dalnenex.inkworks.AppDriver.logIn;
import static com.dalnenex.inkworks.AppDriver.openForm;
import static com.dalnenex.inkworks.AppDriver.standIn;
import static com.dalnenex.inkworks.AppDriver.waitUntil;
import static com.dalnenex.inkworks.form.FormFillTest.all;
import static com.dalnenex.inkworks.form.FormFillTest.find;
import static com.dalnenex.inkworks.form.FormFillTest.typeName;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dalnenex.inkworks.core.SendTest;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.dalnenex.inkworks.ui.CustomImageButton;
import com.dalnenex.inkworks.ui.CustomImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Photos from the camera attached and sent (whole, and in 48 KiB packets); a scanned barcode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAndBarcodeTest {

    /** A JPEG as a camera gives it: noise compresses badly, so a large picture stays large. */
    static byte[] picture(int size, boolean noisy) {
        // A square picture: both sides are this size.
        return picture(size, size, noisy);
    }

    static byte[] picture(int width, int height, boolean noisy) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Seeded with the width, so the same size always gives the same bytes, and the large and
        // small pictures differ.
        Random random = new Random(width);
        for (int x = 0; x < width; x++) {
            // Noisy pixels are an opaque alpha ORed with a random 24-bit colour; plain pixels all
            // share one opaque colour, which compresses to very little.
            for (int y = 0; y < height; y++) bitmap.setPixel(x, y, noisy ? 0xff000000 | random.nextInt(0xffffff) : 0xff2e8b57);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 100 keeps the noise, so a 600-pixel noisy picture stays well over one 48 KiB
        // packet.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        return jpeg.toByteArray();
    }

    /** CAMERA_APP, then the camera button: CameraAppActivity starts and the device hands it a picture. */
    static void takePhoto(MainActivity main, byte[] jpeg) {
        // The attach button is pressed only while the photo button is hidden, so a second photo
        // goes straight to the photo button.
        if (!main.findViewById(R.id.attachPhotoButton).isShown()) main.findViewById(R.id.ibAttachButton).performClick();
        main.findViewById(R.id.attachPhotoButton).performClick();
        waitUntil("the camera screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraAppActivity.class.getName(), started.getComponent().getClassName());
        // The camera screen is built from the recorded start intent, as Android would have started
        // it.
        CameraAppActivity camera = Robolectric.buildActivity(CameraAppActivity.class, started).setup().get();
        // The picture is handed over as the device's camera callback would hand it, with no camera
        // object.
        camera.onPictureTaken(jpeg, null);
        // After one picture the camera screen finishes, handing control back to the form.
        assertTrue(camera.isFinishing());
    }

    @Test
    public void cameraPhotosAreAttachedAndSentWholeOrInPackets() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        FormViewFragment form = openForm(main, "Site visit");
        // A 64-pixel plain picture, expected to go in one packet.
        takePhoto(main, picture(64, false));
        // A 600-pixel noisy picture, expected to need several packets.
        takePhoto(main, picture(600, true));
        List<String> photos = new ArrayList<>();
        for (java.util.UUID uuid : form.getFormProcessor().getFormPhotos()) {
            // Each photo id becomes the file path the app saved it under, so sizes and bytes can
            // be compared with what the server received.
            photos.add(photoPath(main, uuid));
        }
        assertEquals(2, photos.size());

        typeName(form, "ACME");
        // The server keeps files from earlier tests, so only entries after this count belong to
        // this send.
        int filesBefore = standIn().files.size();
        SendTest.send(main);
        // Both photos must arrive and the form's transaction must be marked Sent before anything
        // is compared.
        waitUntil("the photos and the form", () -> standIn().files.size() == filesBefore + 2
                && HomeAndDownloadTest.count(main, "select count(*) from [Transaction] where Status = 'Sent'") == 1);

        List<Integer> packets = new ArrayList<>(standIn().packetCounts.values()).subList(filesBefore, filesBefore + 2);
        List<byte[]> received = new ArrayList<>(standIn().files.values()).subList(filesBefore, filesBefore + 2);
        // Sorted by file size, so index 1 is the large photo.
        java.util.Collections.sort(photos, (a, b) -> Long.compare(new File(a).length(), new File(b).length()));
        // The smallest packet count is 1: the small photo went whole.
        assertEquals(Integer.valueOf(1), java.util.Collections.min(packets));
        int big = packets.indexOf(java.util.Collections.max(packets));
        // Expected packets are the file length over 48 KiB rounded up; for example 100000 bytes
        // gives 100000 / 49152 = 2.03, so 3 packets.
        assertEquals((int) Math.ceil(new File(photos.get(1)).length() / (48 * 1024.0)), (int) packets.get(big));
        assertTrue(packets.get(big) > 1);
        // The bytes received equal the saved file, so the packets were joined in order with
        // nothing lost.
        assertArrayEquals(Files.readAllBytes(new File(photos.get(1)).toPath()), received.get(big));
    }

    /** The device's media store holds one picture; the gallery button lists it and a tap attaches it. */
    static FormViewFragment attachFromGallery(byte[] jpeg, int orientation) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        Files.write(picture.toPath(), jpeg);
        // The provider reads these static fields, as Robolectric makes the provider instance
        // itself.
        DeviceMediaStore.picture = picture.getPath();
        DeviceMediaStore.orientation = orientation;
        // Registered under the media store's authority, so the gallery's queries reach
        // DeviceMediaStore.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        MainActivity main = logIn("alice", "alice123");
        FormViewFragment form = openForm(main, "Site visit");

        main.findViewById(R.id.ibAttachButton).performClick();
        main.findViewById(R.id.galleryButton).performClick();
        // The provider always answers with one row, so a count of 1 means the gallery has loaded
        // it.
        waitUntil("the gallery", () -> grid(main) != null && grid(main).getAdapter() != null && grid(main).getAdapter().getCount() == 1);
        // A row view made by the adapter is passed, as a real tap on the grid would pass one.
        grid(main).performItemClick(grid(main).getAdapter().getView(0, null, grid(main)), 0, 0);
        return form;
    }

    static android.widget.GridView grid(MainActivity main) {
        androidx.fragment.app.Fragment gallery = main.getSupportFragmentManager().findFragmentByTag("GALLERY");
        // Null until the gallery fragment is added and its view made, which the waits above rely
        // on.
        return gallery == null || gallery.getView() == null ? null : gallery.getView().findViewById(R.id.galleryGrid);
    }

    @Test
    public void theGalleryListsTheDevicesPicturesAndAttachesTheChosenOne() throws Exception {
        // Orientation 0: the picture needs no turning.
        FormViewFragment form = attachFromGallery(picture(120, false), 0);

        assertEquals(1, form.getFormProcessor().getAttachedGalleryImages().size());
        assertTrue(form.getFormProcessor().getAttachedGalleryImages().get(0).getPath().endsWith("beach.jpg"));

        // Recreated by the system (a turn of the screen), the gallery still detaches the picture.
        MainActivity again = AppDriver.recreate((MainActivity) form.getActivity());
        waitUntil("the gallery again", () -> grid(again) != null && grid(again).getAdapter() != null && grid(again).getAdapter().getCount() == 1);
        grid(again).performItemClick(grid(again).getAdapter().getView(0, null, grid(again)), 0, 0);
        // The old fragment belongs to the destroyed screen, so the current form processor is read
        // from InkworksService; tapping the attached picture again leaves none attached.
        assertEquals(0, com.dalnenex.inkworks.core.InkworksService.getInstance().getCurrentFormProcessor().getAttachedGalleryImages().size());
    }

    @Test
    public void aRotatedGalleryPictureIsSentTurnedAndInPackets() throws Exception {
        // 600 wide, 400 high, with the store reporting a 90-degree orientation.
        FormViewFragment form = attachFromGallery(picture(600, 400, true), 90);
        MainActivity main = (MainActivity) form.getActivity();
        typeName(form, "ACME");
        int filesBefore = standIn().files.size();

        SendTest.send(main);
        waitUntil("the picture", () -> standIn().files.size() == filesBefore + 1);
        byte[] sent = new ArrayList<>(standIn().files.values()).get(filesBefore);
        int packets = new ArrayList<>(standIn().packetCounts.values()).get(filesBefore);
        // Same rule as above: the sent length over 48 KiB, rounded up.
        assertEquals((int) Math.ceil(sent.length / (48 * 1024.0)), packets);
        assertTrue(packets > 1);
        Bitmap turned = android.graphics.BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // Width and height swap places: the picture was turned by 90 degrees before sending.
        assertEquals(400, turned.getWidth());
        assertEquals(600, turned.getHeight());
    }

    @Test
    public void theTabletImageFieldsCameraPutsThePictureInTheField() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Robolectric resolves no activity for an intent by default, so the capture intent is
        // given one outside the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, cameraApp());
        // Granting the camera permission beforehand means no permission request comes first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = logIn("alice", "alice123");
        FormViewFragment form = openForm(main, "Site visit");

        android.view.View field = form.getFormRenderer().getAllViews().get("fphoto");
        // Its two buttons: the gallery's, then the camera's.
        all(field, CustomImageButton.class).get(1).performClick();
        // The camera button starts an activity for a result, so the request is read from the
        // recorded results.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());

        // The picture comes back in the "data" extra as a Bitmap, as ACTION_IMAGE_CAPTURE returns
        // it when no output file is given.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        // receiveResult delivers the result to the activity as if the camera app had returned.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
        // The field's image is set after the result is handled, so the main looper is run until it
        // has a drawable.
        waitUntil("the picture in the field", () -> find(field, CustomImageView.class).getDrawable() != null);
        assertEquals(1, form.getFormProcessor().getFormPhotos().size());
    }

    @Test
    public void aScannedBarcodeLandsInTheNotesField() throws Exception {
        // The device is made to report a camera, and next an autofocus one, before the form opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        MainActivity main = logIn("alice", "alice123");
        FormViewFragment form = openForm(main, "Site visit");

        android.view.View notes = form.getFormRenderer().getAllViews().get("fnotes");
        find(notes, CustomImageButton.class).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The notes field's button starts the ZXing scanner's intent action.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // The scan result goes back in the SCAN_RESULT and SCAN_RESULT_FORMAT extras, the ones the
        // ZXing scanner returns.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "5012345678900").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // No wait is needed: the text is already set once the result is received.
        assertEquals("5012345678900", find(notes, EditText.class).getText().toString());
    }

    /** The device's media store, holding one picture, as the gallery queries it. */
    public static class DeviceMediaStore extends android.content.ContentProvider {
        /**
         * Static, so the test can set them before Robolectric creates the provider.
         */
        static String picture;
        static int orientation;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns asked for, in their order, and one row.
            android.database.MatrixCursor pictures = new android.database.MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID: row[i] = 7; break;
                    case MediaStore.Images.Media.DATA: row[i] = picture; break;
                    case MediaStore.Images.Media.DISPLAY_NAME: row[i] = new File(picture).getName(); break;
                    case MediaStore.Images.Media.ORIENTATION: row[i] = orientation; break;
                    // Any other column asked for gets 0.
                    default: row[i] = 0;
                }
            }
            pictures.addRow(row);
            return pictures;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Nothing is written: insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static android.content.pm.ResolveInfo cameraApp() {
        // An activity in a package other than the app's, so the capture intent resolves outside
        // it.
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "device.camera";
        info.activityInfo.name = "device.camera.Capture";
        return info;
    }

    /** Where PhotoSaver puts a form photo. */
    static String photoPath(MainActivity main, java.util.UUID uuid) {
        // Uses the same FileSystemAPI call the app uses, so the path is the file the app wrote.
        return com.dalnenex.inkworks.util.FileSystemAPI.getInstance().newFormPhoto(main, "101", uuid).getPath();
    }
}
