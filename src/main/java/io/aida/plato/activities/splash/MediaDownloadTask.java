/*
 * Downloads an organisation's splash images into the level's media directory on a background
 * thread and reports the outcome to an optional callback. doInBackground does this only when the
 * level's store is empty, fetching each attachment that has a file name through Picasso unless its
 * file is already on disk. onPostExecute then passes the Boolean result on.
 */
package io.aida.plato.activities.splash;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.squareup.picasso.Picasso;

import io.aida.plato.Level;
import io.aida.plato.models.AttachmentItem;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.image.ImageLoader;

import java.io.File;
import java.io.IOException;

public final class MediaDownloadTask extends AsyncTask {
    /**
     * May be null; onPostExecute then skips the notification.
     */
    private final LoadCallback<Boolean> callback;
    private final Context context;
    private final Level level;

    public MediaDownloadTask(Context context, Level level, LoadCallback<Boolean> callback) {
        this.context = context;
        this.level = level;
        this.callback = callback;
    }

    // Returns true if the file already exists; otherwise downloads it and returns false
    private final boolean downloadFile(String url, File file) throws IOException {
        // Existing files are left alone, so a rerun fetches only images that are missing.
        if (file.exists()) {
            return true;
        }
        // Picasso's get() blocks until the bitmap has loaded, which is why this is only called
        // from doInBackground.
        ImageLoader.saveStream(Picasso.get().load(Uri.parse(url)).get(), file);
        return false;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The raw AsyncTask hands over Object[]; copying into Integer[] throws ArrayStoreException
        // if any argument is not an Integer.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, Integer[].class));
    }

    protected Boolean doInBackground(Integer... editionIds) {
        try {
            File mediaDirectory = FileUtils.getMediaDirectory(this.context, this.level);
            OrganisationRepository repository = this.level.createDatabase(this.context);
            // Images are fetched only when isStoreEmpty is true; otherwise the task returns true
            // without any download.
            if (repository.isStoreEmpty()) {
                for (AttachmentItem attachmentItem : repository.getCurrentOrganisation().getSplashImages()) {
                    try {
                        String fileName = attachmentItem.getFileName();
                        // Attachments without a file name are skipped, since there is no target
                        // file to write.
                        if (fileName != null) {
                            downloadFile(attachmentItem.getUrl(), new File(mediaDirectory, fileName));
                        }
                    } catch (Exception e) {
                        // A failure on one image goes to Sentry and the loop moves on, so the task
                        // still returns true.
                        io.sentry.Sentry.capture(e);
                    }
                }
            }
            return Boolean.valueOf(true);
        } catch (IOException unused) {
            // Reached only when an IOException escapes the directory or repository lookup outside
            // the per-image try.
            return Boolean.valueOf(false);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute(((Boolean) result).booleanValue());
    }

    protected void onPostExecute(boolean success) {
        super.onPostExecute((Object) Boolean.valueOf(success));
        LoadCallback<Boolean> loadCallback = this.callback;
        if (loadCallback != null) {
            // The callback gets onSuccess for both outcomes; false only signals that the setup
            // step failed.
            loadCallback.onSuccess(Boolean.valueOf(success));
        }
    }
}
