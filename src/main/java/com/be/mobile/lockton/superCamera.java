package com.be.mobile.lockton;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.be.mobile.lockton.Framework.fileManajer;

import java.io.File;

/**
 * Takes a photo with the device's camera. Started for result (322) with the extras "croper",
 * "titulo" and "tipo"; the camera writes the JPEG "<titulo>.jpg" in the user-files folder, and the
 * result is RESULT_OK with its absolute path in the "data" extra, or RESULT_CANCELED when the
 * camera is cancelled or missing.
 */
public class superCamera extends Activity {

    private static final int CAMARA = 1;
    private File foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = new fileManajer(this, null).SUPERRUTA("/userfiles", true);
        // The folder must exist before the camera writes the photo into it.
        folder.mkdirs();
        // Set before the recreation return, so onActivityResult still knows the path. A null title
        // gives "null.jpg", and a repeated title names the same file.
        foto = new File(folder, getIntent().getStringExtra("titulo") + ".jpg");
        // Recreated while the camera is open: its result still comes back here.
        if (savedInstanceState != null) {
            return;
        }
        // Throws IllegalArgumentException unless a FileProvider of this authority covers the
        // folder.
        Uri uri = FileProvider.getUriForFile(this, "com.be.mobile.locktonx.provider", foto);
        Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camara.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo through the content Uri.
        camara.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(camara, CAMARA);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("data", foto.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
