/*
 * Shared download progress callback that prints bytes received over the total to standard output,
 * for example 512/2048.
 */
package io.aida.plato.activities.galleries;

import com.koushikdutta.ion.ProgressCallback;

final class ProgressListener implements ProgressCallback {
   public static final ProgressListener instance = new ProgressListener();

   @Override
   public final void onProgress(long downloaded, long total) {
      System.out.println("" + downloaded + '/' + total);
   }
}
