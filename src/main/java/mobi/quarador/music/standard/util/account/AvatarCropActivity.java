/*
 * Runs a one-shot pick-and-crop step for a caller that started it for a result. onCreate launches
 * the system picker, and onActivityResult decodes the chosen image, cuts out the square and writes
 * it, finishing the activity in every case. The cancelled result is set first, so any path that
 * finishes without reaching setResult(RESULT_OK) reports a cancel.
 */
package mobi.quarador.music.standard.util.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * With "ACTION" = "action-gallery", lets the user pick an image from the gallery and hands back
 * its centred square, at most AVATAR_SIZE pixels wide and saved as a JPEG, under "image-path".
 * Any other action, a cancelled pick or an unreadable image ends with RESULT_CANCELED.
 */
public class AvatarCropActivity extends Activity {

    private static final int REQUEST_PICK = 1;
    private static final int AVATAR_SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        // After recreation the picker was already launched, so it is not started again; its result
        // still arrives through onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        if ("action-gallery".equals(getIntent().getStringExtra("ACTION"))) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request or an intent without a URI skips straight to
        // finish with the cancel result.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = cropToFile(data.getData());
            if (path != null) {
                setResult(RESULT_OK, new Intent().putExtra("image-path", path));
            }
        }
        finish();
    }

    private String cropToFile(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) {
                return null;
            }
            // Example: a 1200x800 image gives side 800, cut from x 200, y 0, then scaled down to
            // 512x512; a 300x400 image keeps its 300x300 crop unscaled.
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                    (source.getHeight() - side) / 2, side, side);
            if (side > AVATAR_SIZE) {
                square = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
            }
            // The file name is fixed, so each crop overwrites the previous one in the cache
            // folder.
            File file = new File(getCacheDir(), "avatar_crop.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getPath();
        } catch (Exception e) {
            Log.e("AvatarCropActivity", "cropToFile - " + e);
            return null;
        }
    }
}
