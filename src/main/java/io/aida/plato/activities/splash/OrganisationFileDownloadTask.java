/*
 * Saves the current organisation's store image and main image into the level directory on a
 * background thread, then hands a Boolean to an optional callback. The store image is fetched only
 * when the store config says there is one and its URL is non-empty, and it is streamed through Ion
 * as raw bytes. The main image is fetched through Picasso as a bitmap whenever its URL is
 * non-empty. Files already on disk are not fetched again.
 */
package io.aida.plato.activities.splash;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.squareup.picasso.Picasso;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.LoadBuilder;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.image.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public final class OrganisationFileDownloadTask extends AsyncTask {
    private final LoadCallback<Boolean> callback;
    private final Context context;
    private final Level level;

    public OrganisationFileDownloadTask(Context context, Level level, LoadCallback<Boolean> callback) {
        this.context = context;
        this.level = level;
        this.callback = callback;
    }

    // Returns true if the file already exists; otherwise downloads it and returns false
    private final boolean downloadFile(String url, File file, PlatoApp platoApp, boolean asStream) throws IOException, ExecutionException, InterruptedException {
        // An existing file triggers no request; true means it was already present, false means it
        // was just written.
        if (file.exists()) {
            return true;
        }
        // Stream mode writes the response bytes through FileUtils.saveStream; otherwise Picasso
        // decodes a bitmap and ImageLoader.saveStream writes that.
        if (asStream) {
            LoadBuilder with = Ion.with(this.context);
            with.load(url);
            // get() on Ion's future blocks this background thread and can throw ExecutionException
            // or InterruptedException, which the caller's catch handles.
            FileUtils.saveStream((InputStream) ((com.koushikdutta.ion.builder.Builders.Any.B) with).asInputStream().get(), file);
        } else {
            ImageLoader.saveStream(Picasso.get().load(Uri.parse(url)).get(), file);
        }
        return false;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Copying into Integer[] throws ArrayStoreException if any argument is not an Integer.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, Integer[].class));
    }

    protected Boolean doInBackground(Integer... editionIds) {
        try {
            // Only an IOException from the directory or database lookup makes the result false. A
            // failure on one image is caught and passed to Sentry.capture, so the other image is still
            // tried and the task still reports true.
            File organisationDirectory = FileUtils.getLevelDirectory(this.context, this.level);
            PlatoApp currentOrganisation = this.level.createDatabase(this.context).getCurrentOrganisation();
            // The store image needs both hasStoreImage and a non-empty URL; with hasStoreImage
            // false it is skipped even when a URL is set.
            if (currentOrganisation.getStoreConfig().hasStoreImage()) {
                String storeImageUrl = currentOrganisation.getStoreConfig().getStoreImageUrl();
                if (StringUtils.isNotEmpty(storeImageUrl)) {
                    try {
                        // Saved inside the level directory under the name from
                        // getStoreImageFileName.
                        downloadFile(storeImageUrl, new File(organisationDirectory, currentOrganisation.getStoreConfig().getStoreImageFileName()), currentOrganisation, true);
                    } catch (Exception e) {
                        io.sentry.Sentry.capture(e);
                    }
                }
            }
            // The main image does not depend on hasStoreImage; only an empty URL skips it.
            String imageUrl = currentOrganisation.getStoreConfig().getImageUrl();
            if (StringUtils.isNotEmpty(imageUrl)) {
                try {
                    downloadFile(imageUrl, new File(organisationDirectory, currentOrganisation.getStoreConfig().getImageFileName()), currentOrganisation, false);
                } catch (Exception e) {
                    io.sentry.Sentry.capture(e);
                }
            }
            return Boolean.valueOf(true);
        } catch (IOException unused) {
            return Boolean.valueOf(false);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute(((Boolean) result).booleanValue());
    }

    protected void onPostExecute(boolean success) {
        super.onPostExecute((Object) Boolean.valueOf(success));
        // A null callback means the result is dropped after the base class's onPostExecute.
        if (this.callback != null) {
            this.callback.onSuccess(Boolean.valueOf(success));
        }
    }
}
