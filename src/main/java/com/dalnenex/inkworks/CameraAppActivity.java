/*
 * Opens the camera in onResume and releases it in onPause, so mCamera is non-null only while the
 * activity is in front and the open succeeded. The preview is started by surfaceCreated. That
 * happens either when the surface is first made or, if the surface already exists at resume,
 * through a direct call. The capture button passes this activity as the JPEG callback of
 * takePicture. onPictureTaken then saves the bytes through PhotoSaver for InkworksService's
 * current form processor and finishes the activity.
 */
package com.dalnenex.inkworks;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.PhotoSaver;
import com.dalnenex.inkworks.util.FileTools;

import java.util.UUID;

/**
 * Takes a picture with the device's camera and attaches it to the open form.
 */
@SuppressWarnings("deprecation")
public class CameraAppActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

    /** Told the id of each photo that is saved for the open form. */
    public interface PhotoTakenListener {
        void photoTaken(UUID uuid);
    }

    /**
     * Null when Camera.open failed or after onPause released it; the click handler and surface
     * callbacks check for null before each use.
     */
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_app);
        ((SurfaceView) findViewById(R.id.cameraPreview)).getHolder().addCallback(this);
        // The button is disabled for the capture so a second tap can't call takePicture while one
        // is running; the activity finishes once the picture arrives.
        findViewById(R.id.captureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    v.setEnabled(false);
                    mCamera.takePicture(null, null, CameraAppActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws RuntimeException when the camera can't be connected, which the
            // catch below only logs, leaving mCamera null.
            mCamera = Camera.open();
            SurfaceHolder holder = ((SurfaceView) findViewById(R.id.cameraPreview)).getHolder();
            // When the activity resumes while its surface still exists, surfaceCreated won't be
            // called again, so the preview is started here instead.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                surfaceCreated(holder);
            }
        } catch (RuntimeException e) {
            Log.e(CameraAppActivity.class.getName(), "onResume - camera not available", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // Releasing here frees the camera while the activity is paused; nulling the field
            // makes the button and surface callbacks skip it until onResume reopens it.
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Any configuration other than portrait, including an undefined one, is saved as
        // landscape.
        int orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? PhotoSaver.ORIENTATION_PORTRAIT_NORMAL : PhotoSaver.ORIENTATION_LANDSCAPE_NORMAL;
        // The attach-photo setting is stored as text; Boolean.parseBoolean gives true only for
        // "true" in any case, and false for anything else, including null.
        PhotoSaver.savePicture(data, orientation, InkworksService.getInstance().getCurrentFormProcessor(), this,
                Boolean.parseBoolean(FileTools.getAttachPhotoFileValue(this)), null, null);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                // setPreviewDisplay can throw IOException; that and any other failure is only
                // logged, leaving the preview blank.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            Log.e(CameraAppActivity.class.getName(), "surfaceCreated - Exception starting preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera itself is released in onPause.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
