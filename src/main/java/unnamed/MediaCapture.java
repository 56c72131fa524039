/*
 * Starts camera capture or media picking with startActivityForResult, then turns the result into
 * local files handed to a MediaCallback. The host must forward its onActivityResult here: request
 * code 254 marks capture and 255 marks pick. Capture has the camera write straight into a file
 * created beforehand and shared through a FileProvider URI. Pick copies each chosen content URI
 * into a newly created file on a background CopyFilesTask. currentFilePath and mediaType carry
 * state between launching and the result, and saveState plus the Bundle constructors keep them
 * across activity recreation; mediaType 2 means video and any other value means image.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.gifteka.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaCapture {

    /**
     * ThreadLocal gives each thread its own formatter, because a SimpleDateFormat holds mutable
     * state while formatting.
     */
    private static final ThreadLocal<SimpleDateFormat> timestampFormat = new ThreadLocal() {
                @Override
                protected Object initialValue() {
                    return createFormat();
                }
                protected SimpleDateFormat createFormat() {
                    return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                }
            };

    /**
     * Weak references keep this helper from holding the activity or callback alive; each use must
     * expect get() to return null once they are collected.
     */
    private final WeakReference<MediaCallback> callbackRef;
    private final WeakReference<Activity> activityRef;
    private Fragment fragment;

    private int mediaType;
    /**
     * Only pick() reads this for images, and only on API 18 and above; onActivityResult reads it
     * again to decide whether ClipData is used.
     */
    private boolean allowMultiple = false;
    private boolean useCacheDir;

    /**
     * Content URI handed to the camera app; onActivityResult revokes its grants once the capture
     * succeeds.
     */
    private Uri pendingUri;
    /**
     * Absolute path of the most recently created media file; for a capture this is where the
     * camera writes, and it is stored in saveState.
     */
    String currentFilePath;


    public MediaCapture(Activity activity, MediaCallback callback, int type, boolean allowMultiple, Bundle saveState) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(callback);
        this.mediaType = type;
        this.allowMultiple = allowMultiple;

        if (saveState != null) {
            // Restores the capture target so a result that arrives after the activity was
            // recreated still finds the file.
            currentFilePath = saveState.getString("EXTRA_CUR_FILE_PATH");
        }
    }

    public MediaCapture(Activity activity, MediaCallback callback, boolean allowMultiple, Bundle saveState) {
        // The media type comes from the saved Bundle and falls back to 1 (image) when there is no
        // Bundle or no saved type.
        this(activity, callback, (saveState == null)? 1 : saveState.getInt("EXTRA_CUR_MEDIA_FILE_TYPE", 1), allowMultiple, saveState);
    }

    /**
     * Keys here must match those read by the constructors, or restored state is lost.
     */
    public Bundle saveState() {
        Bundle saveState = new Bundle();
        saveState.putString("EXTRA_CUR_FILE_PATH", currentFilePath);
        saveState.putInt("EXTRA_CUR_MEDIA_FILE_TYPE", mediaType);
        return saveState;
    }

    public boolean captureMedia(int mediaType) {
        this.mediaType = mediaType;
        return capture();
    }

    /**
     * Creates the target file, wraps it in a FileProvider URI, grants access and launches with
     * code 254. Returns false when the file cannot be created or no installed activity handles the
     * capture action.
     */
    public boolean capture() {
        Intent takePictureIntent = new Intent(captureAction());

        File photoFile;
        try {
            photoFile = createMediaFile();
        } catch (IOException ex) {
            return false;
        }


        if (photoFile != null) {
            Activity activity = activityRef.get();
            Context context = activity.getApplicationContext();
            // The provider authority is the package name plus ".provider", e.g. package a.b gives
            // a.b.provider.
            pendingUri = FileProvider.getUriForFile(activity, context.getPackageName() + ".provider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
            // Write access is granted to every activity that can handle the intent, because the
            // user may choose any of them.
            grantUriPermissions(takePictureIntent, activity, pendingUri);

            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                startIntent(takePictureIntent, 254);
                return true;
            }

        }
        return false;
    }

    /**
     * Grants read and write on the URI to each package whose activity matches the intent under
     * MATCH_DEFAULT_ONLY.
     */
    private void grantUriPermissions(Intent takePictureIntent, Context ctx, Uri uri) {
        for (ResolveInfo resolveInfo : ctx.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            ctx.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    private void revokeUriPermission(Context ctx, Uri uri) {
        // Removes these grants from all packages that hold them for this URI.
        ctx.revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private String captureAction() {
        return mediaType == 2 ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
    }

    public boolean pickMedia(int mediaType) {
        this.mediaType = mediaType;
        return pick();
    }

    public boolean pick() {
        Intent intent;

        if (mediaType == 2) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                String[] mimeTypes = {"video/*"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && allowMultiple) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        if (intent.resolveActivity(activityRef.get().getPackageManager()) != null) {
            startIntent(intent, 255);
            return true;
        }
        return false;
    }

    /**
     * A set fragment takes precedence, so the result reaches the fragment's onActivityResult
     * instead of the activity's. When the activity has been collected, nothing is launched.
     */
    private void startIntent(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    private String createFileName() {
        // Only the prefix is made here; createTempFile appends its own random part before the
        // suffix, so files made within the same second still get distinct names.
        return mediaType == 2 ? "MP4_" + timestampFormat.get().format(new Date()) : "JPEG_" + timestampFormat.get().format(new Date());
    }

    public void setUseCacheDir(boolean useCacheDir) {
        this.useCacheDir = useCacheDir;
    }


    /**
     * In cache mode the external cache dir is used, falling back to the internal cache dir when
     * none exists or it is not writable; otherwise the shared public directory named by
     * publicDirName is used.
     */
    private File getStorageDir(String publicDirName) {
        if (useCacheDir) {
            Activity ctx = activityRef.get();
            File dir = ctx.getExternalCacheDir();
            if (dir == null || !dir.canWrite()) {
                return ctx.getCacheDir();
            } else {
                return dir;
            }
        } else {
            return Environment.getExternalStoragePublicDirectory(publicDirName);
        }
    }

    /**
     * Makes an empty .jpg or .mp4 file in a subfolder named after the app name string. It throws
     * IOException when the file cannot be created, and as a side effect it points currentFilePath
     * at the new file.
     */
    private File createMediaFile() throws IOException {
        String parentDirName;
        String suffix;
        if (mediaType != 2) {
            parentDirName = Environment.DIRECTORY_PICTURES;
            suffix = ".jpg";
        } else {
            parentDirName = Environment.DIRECTORY_MOVIES;
            suffix = ".mp4";
        }


        File parentDir = new File(getStorageDir(parentDirName), activityRef.get().getString(R.string.app_name));
        // The mkdirs result is not checked; if the folder is missing, createTempFile throws
        // instead.
        parentDir.mkdirs();
        File file = File.createTempFile(createFileName(), suffix, parentDir);
        currentFilePath = file.getAbsolutePath();
        return file;
    }


    /**
     * Returns false for any result other than RESULT_OK or for an unknown request code, and true
     * once a capture or pick result has been handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        switch (requestCode) {
            case 254:
                revokeUriPermission(activityRef.get(), pendingUri);
                MediaCallback callback = callbackRef.get();
                if (callback != null) {
                    // The camera wrote into the file created by capture(), so its path is
                    // delivered as a single-element list.
                    callback.onFilesReady(Collections.singletonList(new File(currentFilePath)));
                }
                return true;
            case 255:
                try {
                    ArrayList<Uri> sourceUris = new ArrayList<>();
                    ArrayList<File> destFiles = new ArrayList<>();
                    ClipData clipData = data.getClipData();
                    // ClipData carries the multi-select result; each source gets its own new
                    // destination file at the same list index, which CopyFilesTask relies on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && allowMultiple && clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); ++i) {
                            sourceUris.add(clipData.getItemAt(i).getUri());
                            destFiles.add(createMediaFile());
                        }
                    } else {
                        // Single selection arrives as the intent's data URI.
                        sourceUris.add(data.getData());
                        destFiles.add(createMediaFile());
                    }
                    // Copying runs off the main thread, and the callback fires when it completes.
                    new CopyFilesTask(callbackRef, sourceUris, destFiles, activityRef).execute();
                } catch (IOException ignore) {}
                return true;
        }
        return false;
    }


    public int getMediaType() {
        return mediaType;
    }

    /**
     * Copies sourceUris.get(i) into destFiles.get(i) for each index and hands the destination
     * list, or null, to the callback on the main thread.
     */
    static class CopyFilesTask extends AsyncTask<Void, Void, ArrayList<File>> {
        private static final String TAG = CopyFilesTask.class.getSimpleName() + "_debug";

        @NonNull
        private final WeakReference<MediaCallback> callbackRef;
        @NonNull
        private ArrayList<File> destFiles;
        @NonNull
        private ArrayList<Uri> sourceUris;
        @NonNull
        private final WeakReference<Activity> activityRef;


        CopyFilesTask(@NonNull WeakReference<MediaCallback> callbackRef, @NonNull ArrayList<Uri> sourceUris, @NonNull ArrayList<File> destFiles, @NonNull WeakReference<Activity> activityRef) {
            this.callbackRef = callbackRef;
            this.sourceUris = sourceUris;
            this.destFiles = destFiles;
            this.activityRef = activityRef;
        }

        @Nullable
        @Override
        protected ArrayList<File> doInBackground(Void... voids) {
            for (int i = 0; i < sourceUris.size(); ++i) {
                InputStream in;
                // The activity is looked up again for each file; once it is gone, the batch stops
                // and the callback receives null.
                Activity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }
                try {
                    in = activity.getContentResolver().openInputStream(sourceUris.get(i));
                } catch (FileNotFoundException ignore) {
                    // An unreadable source ends the whole batch with null, and files already
                    // copied remain on disk.
                    return null;
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(destFiles.get(i));

                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int n;

                    while (-1 != (n = in.read(buffer)))
                        out.write(buffer, 0, n);
                } catch (FileNotFoundException e) {
                    // A write failure is only logged and the loop moves to the next file, so the
                    // returned list can contain empty or partly written files.
                    Log.e(TAG, "Error: Destination file not found", e);
                } catch (IOException e) {
                    Log.e(TAG, "Error: IOException", e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
            // Returns the same list passed to the constructor, in source order.
            return destFiles;
        }

        @Override
        protected void onPostExecute(ArrayList<File> files) {
            // onPostExecute runs on the main thread, so the callback is always invoked there.
            notifyListener(files);
        }

        protected void notifyListener(@Nullable ArrayList<File> files) {
            // Skipped silently when the callback has been collected.
            MediaCallback listener = callbackRef.get();
            if (null != listener) {
                listener.onFilesReady(files);
            }
        }
    }

    /**
     * After a capture, onFilesReady receives one file. After a pick it receives the copied files,
     * or null when the copy was aborted.
     */
    public interface MediaCallback {
        void onFilesReady(List<File> files);
    }
}
