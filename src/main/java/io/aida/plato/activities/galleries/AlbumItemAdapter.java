/*
 * Lists the documents of a gallery album as cards in a RecyclerView. Each card shows a title, a
 * cover or PDF placeholder, and like/comment controls from the GalleryItemHolder base. The adapter
 * keeps a filtered copy of the album's items, rebuilt by setFilter or refreshItems, and
 * getItemCount and onBindViewHolder read that copy by position. Icons, theme, translator, gallery
 * options and the like/comment source are built once in the constructor and handed to every
 * ItemViewHolder. Tapping a card opens the document's PDF from a per-level folder, downloading it
 * there first when the file is absent, and falls back to a store listing when no app can view
 * PDFs.
 */
package io.aida.plato.activities.galleries;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Document;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Gallery;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.models.GalleryList;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.GalleryItemSource;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AlbumItemAdapter extends RecyclerView.Adapter<AlbumItemAdapter.ItemViewHolder> {
   private final Context context;
   private final Gallery album;
   private final Level level;
   private final String featureId;
   /**
    * Last filter text set through setFilter; it starts empty so the full list shows, and
    * refreshItems applies it again.
    */
   private String filterText;
   /**
    * Items currently shown, built as a new list from the album rather than being the album's own
    * list; the whole list is replaced on each filter change.
    */
   private GalleryList filteredItems;
   private final LayoutInflater inflater;
   private final GalleryOptions albumData;
   private final ColorTheme viewStyler;
   private LocalizedStringProvider translator;
   /**
    * Accent-tinted icons made once in the constructor and shared by every holder, so no tinting
    * happens per bind.
    */
   private final Bitmap likeIcon;
   private final Bitmap commentIcon;
   private final Bitmap likedIcon;
   /**
    * One like/comment source for the album, passed to every holder that onCreateViewHolder
    * creates.
    */
   private final GalleryItemSource likeCommentService;

   private final void openPdfViewerInStore() {
      Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));

      try {
         this.context.startActivity(marketIntent);
      } catch (ActivityNotFoundException e) {
      }

   }

   /**
    * Rebuilds the visible list from the album using the stored filter text, so changes to the
    * album's items show up without retyping the filter. Unlike setFilter, it does not notify the
    * adapter, so callers must call notifyDataSetChanged themselves to redraw.
    */
   public final void refreshItems() {
      this.filteredItems = this.album.getGallery().copy();
      if (StringUtils.isBlank(this.filterText)) {
         this.filteredItems = this.album.getGallery().copy();
      } else {
         this.filteredItems = this.album.getGallery().filterByTitle(this.filterText);
      }

   }

   @Override
   public int getItemCount() {
      GalleryList items = this.filteredItems;
      Intrinsics.checkNotNull(items);
      return items.size();
   }

   /**
    * Stores the text for later refreshItems calls. A blank value restores the full list, and
    * anything else keeps only the items that filterByTitle matches. The whole list is redrawn
    * because any number of positions can change.
    */
   public final void setFilter(String s) {
      Intrinsics.checkNotNullParameter(s, "s");
      this.filterText = s;
      if (StringUtils.isBlank(s)) {
         this.filteredItems = this.album.getGallery().copy();
      } else {
         this.filteredItems = this.album.getGallery().filterByTitle(s);
      }

      this.notifyDataSetChanged();
   }

   @Override
   public void onBindViewHolder(ItemViewHolder holder, int itemPosition) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      ArrayList items = this.filteredItems;
      Intrinsics.checkNotNull(items);
      Object item = items.get(itemPosition);
      Intrinsics.checkNotNullExpressionValue(item, "filteredGalleryItems!![position]");
      holder.bindItem((GalleryItem)item);
      holder.bindData();
   }

   @Override
   public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      View view = this.inflater.inflate(R.layout.document_item_album, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…tem_album, parent, false)");
      return new ItemViewHolder(view, this.likeCommentService);
   }

   /**
    * The feature with featureId must exist in the current organisation, or checkNotNull throws and
    * no adapter is built. Its config becomes the GalleryOptions given to each holder.
    */
   public AlbumItemAdapter(Context context, Gallery album, Level level, String featureId) {
      super();
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(album, "album");
      Intrinsics.checkNotNullParameter(level, "level");
      Intrinsics.checkNotNullParameter(featureId, "featureId");
      this.context = context;
      this.album = album;
      this.level = level;
      this.featureId = featureId;
      this.filterText = "";
      // The list starts unfiltered, matching the empty filterText.
      this.filteredItems = album.getGallery().copy();
      LayoutInflater layoutInflater = LayoutInflater.from(this.context);
      Intrinsics.checkNotNullExpressionValue(layoutInflater, "LayoutInflater.from(context)");
      this.inflater = layoutInflater;
      this.viewStyler = new ColorTheme(this.context, this.level);
      this.translator = new LocalizedStringProvider(this.context, this.level);
      this.likeIcon = ImageUtils.tintedBitmap(this.context, R.drawable.like, this.viewStyler.accentColor());
      this.commentIcon = ImageUtils.tintedBitmap(this.context, R.drawable.comments, this.viewStyler.accentColor());
      this.likedIcon = ImageUtils.tintedBitmap(this.context, R.drawable.like_filled, this.viewStyler.accentColor());
      // Built with the album id, so one source serves every holder of this album.
      this.likeCommentService = new GalleryItemSource(this.context, this.level, this.album.getId());
      Feature feature = (new OrganisationRepository(this.context, this.level)).getCurrentOrganisation().getFeature(this.featureId);
      Intrinsics.checkNotNull(feature);
      JsonAccessor featureConfig = feature.getFeatureConfig();
      this.albumData = new GalleryOptions(featureConfig);
   }

   protected final LocalizedStringProvider getTranslator() {
      return this.translator;
   }

   public final class ItemViewHolder extends GalleryItemHolder {

      /**
       * Styles the card container and the title text through the theme, with an empty third list.
       */
      public void bindViews() {
         ColorTheme themer = this.getThemer();
         LinearLayout container = (LinearLayout)this.getItemView().findViewById(ResourceIds.container);
         Intrinsics.checkNotNullExpressionValue(container, "view.container");
         List textViews = Arrays.asList(new TextView[]{(TextView)this.getItemView().findViewById(ResourceIds.title)});
         Intrinsics.checkNotNullExpressionValue(textViews, "Arrays.asList(view.title)");
         themer.styleCardAll(container, textViews, new ArrayList<>());
         new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{this.getThemer().shadowColor(), this.getThemer().shadowColor()});
      }

      /**
       * This getter and the overrides below give the base holder views of document_item_album,
       * looked up by id on each call.
       */
      @Override
      public TextView getCommentsCountView() {
         return (TextView)this.getItemView().findViewById(ResourceIds.comments_count);
      }

      /**
       * Holders are reused, so every bind resets the title, hides a progress bar an earlier
       * download may have left visible, and replaces the image. A missing document or title gives
       * an empty title, and a document without a cover shows the PDF placeholder.
       */
      public final void bindItem(GalleryItem galleryItem) {
         Intrinsics.checkNotNullParameter(galleryItem, "galleryItem");
         this.setItem(galleryItem);
         TextView titleView = (TextView)this.getItemView().findViewById(ResourceIds.title);
         Intrinsics.checkNotNullExpressionValue(titleView, "view.title");
         Document document = galleryItem.getDocument();
         String title;
         if (document == null || (title = document.getTitle()) == null) {
            title = "";
         }
         titleView.setText(title);
         ProgressBar progressBar = (ProgressBar)this.getItemView().findViewById(ResourceIds.progress);
         Intrinsics.checkNotNullExpressionValue(progressBar, "view.progress");
         progressBar.setVisibility(View.GONE);
         Document coverDocument = galleryItem.getDocument();
         if (coverDocument != null && coverDocument.getHasCover()) {
            ((CoverImageView)this.getItemView().findViewById(ResourceIds.image)).setCover(galleryItem.getDocument().getCover());
         } else {
            ((CoverImageView)this.getItemView().findViewById(ResourceIds.image)).setImageResource(R.drawable.pdf_placeholder);
         }

      }

      @Override
      public RelativeLayout getFooterView() {
         return (RelativeLayout)this.getItemView().findViewById(ResourceIds.bottom_bar);
      }

      @Override
      public AspectImageView getCommentIconView() {
         return (AspectImageView)this.getItemView().findViewById(ResourceIds.comment);
      }

      @Override
      public AspectImageView getLikeIconView() {
         return (AspectImageView)this.getItemView().findViewById(ResourceIds.like);
      }

      @Override
      public View getDividerView() {
         return this.getItemView().findViewById(ResourceIds.bottom_separator);
      }

      @Override
      public TextView getLikesCountView() {
         return (TextView)this.getItemView().findViewById(ResourceIds.like_count);
      }

      @Override
      public TextView getLikersView() {
         return (TextView)this.getItemView().findViewById(ResourceIds.likers_text);
      }

      /**
       * Shares the file through FileProvider with the package name as authority, grants the viewer
       * read access to the content URI, and keeps the viewer out of the back stack. A null file
       * does nothing. If no app can open PDFs, a localized message appears and the store listing
       * opens.
       */
      private final void launchPdfViewer(File file) {
         if (file != null) {
            Intent pdfOpenintent = new Intent("android.intent.action.VIEW");
            Uri uri = FileProvider.getUriForFile(this.getContext(), this.getContext().getPackageName(), file);
            pdfOpenintent.setDataAndType(uri, "application/pdf");
            pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfOpenintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            try {
               this.getContext().startActivity(pdfOpenintent);
            } catch (ActivityNotFoundException e) {
               ToastUtils.showInfoToast(this.getContext(), this.getLocaliser().getString("document.message.install_pdf_viewer"));
               AlbumItemAdapter.this.openPdfViewerInStore();
            }
         }

      }

      /**
       * The super call reads the adapter's fields, which are already set because holders come only
       * from onCreateViewHolder. Listeners and view styling are bound once here, not on each bind.
       */
      public ItemViewHolder(View view, GalleryItemSource likeCommentService) {
         super(AlbumItemAdapter.this.context, AlbumItemAdapter.this.level, AlbumItemAdapter.this.viewStyler, AlbumItemAdapter.this.getTranslator(), AlbumItemAdapter.this.albumData, AlbumItemAdapter.this.album, AlbumItemAdapter.this.likeIcon, AlbumItemAdapter.this.likedIcon, AlbumItemAdapter.this.commentIcon, view, likeCommentService);
         Intrinsics.checkNotNullParameter(view, "view");
         Intrinsics.checkNotNullParameter(likeCommentService, "likeCommentService");
         Intrinsics.checkNotNull(AlbumItemAdapter.this.likeIcon);
         Intrinsics.checkNotNull(AlbumItemAdapter.this.likedIcon);
         Intrinsics.checkNotNull(AlbumItemAdapter.this.commentIcon);
         // Opens the cached PDF, or downloads it into the level's folder first
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               String documentUrl;
               File file;
               try {
                  // If allocating the folder or resolving paths fails, a message is shown and the
                  // click stops. A missing storage path does the same.
                  File outputFolder = FileUtils.allocateFolder(ItemViewHolder.this.getContext(), ItemViewHolder.this.getLevel());
                  GalleryItem item = ItemViewHolder.this.getItem();
                  documentUrl = null;
                  Document document;
                  String storagePath;
                  if (item != null && (document = item.getDocument()) != null) {
                     storagePath = document.getStoragePath();
                  } else {
                     storagePath = null;
                  }
                  if (storagePath == null) throw new IOException("No storage path");
                  file = new File(outputFolder, storagePath);
                  // Example: with folder /f/lvl and storage path docs/a.pdf, the file resolves to
                  // /f/lvl/docs/a.pdf, which starts with /f/lvl/ and passes; ../x.pdf resolves to
                  // /f/x.pdf and fails. The separator is appended so a sibling such as
                  // /f/lvl2/a.pdf does not pass on the bare prefix /f/lvl.
                  String folderPath = outputFolder.getCanonicalPath();
                  if (!file.getCanonicalPath().startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator)) {
                     throw new IOException("Storage path is outside the output folder");
                  }
               } catch (IOException e) {
                  ToastUtils.showInfoToast(ItemViewHolder.this.getContext(), ItemViewHolder.this.getLocaliser().getString("global.message.unable_to_allocate_space"));
                  return;
               }

               // A file already present from an earlier download opens at once, with no request.
               if (file.exists()) {
                  ItemViewHolder.this.launchPdfViewer(file);
                  return;
               }

               ProgressBar progressBar = (ProgressBar)view.findViewById(ResourceIds.progress);
               Intrinsics.checkNotNullExpressionValue(progressBar, "view.progress");
               progressBar.setVisibility(View.VISIBLE);
               // The request built by head(documentUrl) shows progress on the card's bar, logs it
               // through ProgressListener and writes the body into file.
               ApiRequestBuilder requestBuilder = ApiRequestBuilder.create(ItemViewHolder.this.getContext(), ItemViewHolder.this.getLevel(), null);
               GalleryItem item = ItemViewHolder.this.getItem();
               if (item != null) {
                  Document document = item.getDocument();
                  if (document != null) {
                     documentUrl = document.getDocumentUrl();
                  }
               }

               ((com.koushikdutta.ion.builder.Builders.Any.B)requestBuilder.head(documentUrl).progressBar((ProgressBar)view.findViewById(ResourceIds.progress)).progress(ProgressListener.instance)).write(file).setCallback(new com.koushikdutta.async.future.FutureCallback<File>() {
                  @Override
                  public final void onCompleted(Exception e, File result) {
                     // Success needs no exception and an existing file; either way the progress
                     // bar is hidden. Failures are only sent to Sentry, and the user sees no
                     // message.
                     if (e == null && result.exists()) {
                        ProgressBar resultProgressBar = (ProgressBar)view.findViewById(ResourceIds.progress);
                        Intrinsics.checkNotNullExpressionValue(resultProgressBar, "view.progress");
                        resultProgressBar.setVisibility(View.GONE);
                        ItemViewHolder.this.launchPdfViewer(result);
                     } else {
                        ProgressBar resultProgressBar = (ProgressBar)view.findViewById(ResourceIds.progress);
                        Intrinsics.checkNotNullExpressionValue(resultProgressBar, "view.progress");
                        resultProgressBar.setVisibility(View.GONE);
                        io.sentry.Sentry.capture(e);
                     }

                  }
               });
            }
         });
         this.bindListeners();
         this.bindViews();
      }
   }
}
