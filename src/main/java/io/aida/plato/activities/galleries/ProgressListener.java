package io.aida.plato.activities.galleries;

import g.q.b.w_2;

final class ProgressListener implements w_2 {
   public static final ProgressListener instance = new ProgressListener();

   @Override
   public final void onProgress(long downloaded, long total) {
      // Prints, for example, 512/2048 to standard output. One shared instance with no state.
      System.out.println("" + downloaded + '/' + total);
   }
}
