/*
 * Sends a user's blog posts to the server and removes them, on top of BaseRemoteRepository, which
 * is given a BlogRepository as its local store and "blogs" as its resource path. createBlog sends
 * a multipart body of title, trimmed content and an optional cover, then turns the JSON reply into
 * a Blog. saveBlog sends a delete for one blog. Once the server accepts it, saveBlog adds that
 * blog's id to the locally stored list of deleted post ids before reporting success. Every failure
 * reaches the caller as onFailure(null), with no code or message.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.MultipartBodyBuilder;

import io.aida.plato.Level;
import io.aida.plato.models.Blog;
import io.aida.plato.models.BlogList;
import io.aida.plato.models.DeletedPostIdList;
import io.aida.plato.models.User;
import io.aida.plato.repository.BlogRepository;
import io.aida.plato.repository.StringListStore;
import io.aida.plato.api.cache.ApiClient;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class BlogsFeature extends BaseRemoteRepository<BlogList> {
   public BlogsFeature(Context context, String featureId, Level level) {
      super(context, featureId, level, new BlogRepository(context, featureId, level));
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(featureId, "featureId");
      Intrinsics.checkNotNullParameter(level, "level");
   }

   /**
    * title may be null, and coverImage may be null or point at a missing file; content must not be
    * null. Example: title "   " and no cover make noTitle and noCover both true, so the callback
    * fails at once and no request is made.
    */
   public final void createBlog(String title, String content, File coverImage, final LoadCallback<Blog> callback) {
      Intrinsics.checkNotNullParameter(content, "content");
      Intrinsics.checkNotNullParameter(callback, "callback");
      User user = this.getContextProvider().getCurrentUser();
      boolean noCover = coverImage == null || !coverImage.exists();
      boolean noTitle = title == null || title.trim().length() == 0;

      // A blog needs a signed-in user and either a title or a cover image.
      if (user == null || noCover && noTitle) {
         callback.onFailure(null);
      } else {
         MultipartBodyBuilder request = ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user).head(this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), "blogs/user_blog"));
         // A null title is sent as an empty string, so the title part is present even for
         // cover-only blogs.
         MultipartBodyBuilder titledRequest = (Builders.Any.M)request.setMultipartParameter("title", title == null ? "" : title.trim());
         // Content is trimmed but not checked, so empty content is still sent.
         Builders.Any.M builder = (Builders.Any.M)titledRequest.setMultipartParameter("content", content.trim());
         // A cover file that exists is attached as a PNG part named "cover1".
         if (!noCover) {
            builder.setMultipartFile("cover1", "image/png", coverImage);
         }

         // The reply text is read as one JSON object. On failure the error code and message are
         // dropped.
         builder.asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
            @Override
            protected void onError(int code, String message) {
               Intrinsics.checkNotNullParameter(message, "message");
               callback.onFailure(null);
            }

            @Override
            protected void onResult(String result) {
               Intrinsics.checkNotNullParameter(result, "result");
               Blog blog = new Blog(JsonParser.INSTANCE.parseObject(result));
               callback.onSuccess(blog);
            }
         });
      }

   }

   public final void saveBlog(final Blog blog, final LoadCallback<Blog> callback) {
      Intrinsics.checkNotNullParameter(blog, "blog");
      Intrinsics.checkNotNullParameter(callback, "callback");
      User user = this.getContextProvider().getCurrentUser();
      if (user == null) {
         callback.onFailure(null);
      } else {
         // The target is the feature URL plus "blogs/" and the blog's getId2() value; no request
         // is made without a signed-in user.
         ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user).delete(this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), "blogs/" + blog.getId2())).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
            @Override
            protected void onError(int code, String message) {
               Intrinsics.checkNotNullParameter(message, "message");
               callback.onFailure(null);
            }

            @Override
            protected void onResult(String result) {
               Intrinsics.checkNotNullParameter(result, "result");
               // The deleted-id store is keyed by getEndpoint(), which must be non-null here or
               // checkNotNull throws.
               Context context = BlogsFeature.this.getContext();
               String featureId = BlogsFeature.this.getEndpoint();
               Intrinsics.checkNotNull(featureId);
               Level level = BlogsFeature.this.getLevel();
               ApiClient<DeletedPostIdList> blogIds = new StringListStore(context, featureId, level);
               // Read, append, then write: the read list with the new id added is serialised as
               // one JSON array and stored again in full.
               DeletedPostIdList strings = blogIds.read();
               strings.add(blog.getId2());
               String json = strings.toJsonArray().toString();
               Intrinsics.checkNotNullExpressionValue(json, "strings.toJson().toString()");
               blogIds.write(json);
               // The callback gets the same Blog object that was passed in, not anything parsed
               // from the reply.
               callback.onSuccess(blog);
            }
         });
      }

   }

   @Override
   protected String getResourcePath() {
      return "blogs";
   }
}
