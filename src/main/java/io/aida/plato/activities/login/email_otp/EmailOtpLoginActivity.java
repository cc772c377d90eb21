/*
 * Runs a login screen where the user enters an email and asks for a one-time PIN. setupViews sets
 * the layout and creates the UserApi that requestOtp needs, and bindListeners wires the request,
 * skip and support buttons. A request trims and validates the email, shows a blocking overlay,
 * then sends it. On success a toast appears and the confirm screen opens with the email. On
 * failure the overlay is hidden and a message is picked by status code and error list. Views come
 * from a per-activity cache, and static helpers let the anonymous listeners reach private methods.
 */
package io.aida.plato.activities.login.email_otp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.activities.login.email_password.EmailConfirmActivity;
import io.aida.plato.base.activity.BaseActivity;
import io.aida.plato.ui.base.Navigator;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class EmailOtpLoginActivity extends BaseActivity {
   private UserApi userService;
   /**
    * Maps view id to its found view; created lazily on the first lookup.
    */
   private HashMap viewCache;

   private final void requestOtp() {
      EditText emailInput = (EditText)this.findCachedView(ResourceIds.email);
      Intrinsics.checkNotNull(emailInput);
      String email = emailInput.getText().toString();

      // trim characters <= ' ' from both ends
      int end = email.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
         boolean isBlank = Intrinsics.compare(email.charAt(!startFound ? start : end), 32) <= 0;
         if (!startFound) {
            if (!isBlank) {
               startFound = true;
            } else {
               ++start;
            }
         } else {
            if (!isBlank) {
               break;
            }
            --end;
         }
      }

      String trimmed = email.subSequence(start, end + 1).toString();
      // An empty value skips validation and shows the same warning as an invalid address.
      if (trimmed.length() != 0) {
         // Trims the unchanged email text again, so the value validated and sent equals the first
         // trim.
         int validateEnd = email.length() - 1;
         int validateStart = 0;
         boolean validateStartFound = false;
         while (validateStart <= validateEnd) {
            boolean isBlank = Intrinsics.compare(email.charAt(!validateStartFound ? validateStart : validateEnd), 32) <= 0;
            if (!validateStartFound) {
               if (!isBlank) {
                  validateStartFound = true;
               } else {
                  ++validateStart;
               }
            } else {
               if (!isBlank) {
                  break;
               }
               --validateEnd;
            }
         }

         trimmed = email.subSequence(validateStart, validateEnd + 1).toString();
         if (StringUtils.isValidEmail(trimmed)) {
            RelativeLayout overlay = (RelativeLayout)this.findCachedView(ResourceIds.overlay);
            Intrinsics.checkNotNull(overlay);
            // The overlay covers the form while the request runs; only the failure path hides it
            // again, since success leaves this screen.
            overlay.setVisibility(View.VISIBLE);
            UserApi service = this.userService;
            if (service != null) {
               IndexedCallback callback = (IndexedCallback)(new IndexedCallback() {
                  @Override
                  public void onFailure(int statusCode, List errors) {
                     RelativeLayout overlayView = (RelativeLayout)EmailOtpLoginActivity.this.findCachedView(ResourceIds.overlay);
                     Intrinsics.checkNotNullExpressionValue(overlayView, "overlay");
                     overlayView.setVisibility(View.GONE);
                     EmailOtpLoginActivity activity;
                     String errorKey;
                     // A 403 status wins over any error list. A null list gets a generic message,
                     // and a non-null but empty list shows no toast, leaving only the hidden
                     // overlay.
                     if (statusCode == 403) {
                        activity = EmailOtpLoginActivity.this;
                        ToastUtils.showInfoToast(activity, EmailOtpLoginActivity.translatorOf(activity).getString("login.message.full_locked"));
                     } else if (errors == null) {
                        activity = EmailOtpLoginActivity.this;
                        ToastUtils.showInfoToast(activity, EmailOtpLoginActivity.translatorOf(activity).getString("email_otp.message.error"));
                     } else if (!errors.isEmpty()) {
                        // The first error string is used directly as a translation key.
                        errorKey = (String)CollectionsKt.first(errors);
                        activity = EmailOtpLoginActivity.this;
                        ToastUtils.showInfoToast(activity, EmailOtpLoginActivity.translatorOf(activity).getString(errorKey));
                     }

                  }

                  public void onOtpSent(int code, boolean error) {
                     EmailOtpLoginActivity activity = EmailOtpLoginActivity.this;
                     ToastUtils.showErrorToast(activity, EmailOtpLoginActivity.translatorOf(activity).getString("email_otp.message.otp_sent"));
                     // Opening the confirm screen also finishes this activity.
                     EmailOtpLoginActivity.openConfirmFor(EmailOtpLoginActivity.this);
                  }

                  @Override
                  public void onSuccess(int code, Object result) {
                     // Forwards to onOtpSent, unboxing the result as a Boolean.
                     this.onOtpSent(code, (Boolean)result);
                  }
               });
               // The trimmed value that passed validation is sent here.
               service.requestEmailConfirmation(trimmed, callback);
            } else {
               // userService is created in setupViews; reaching here means a request came before
               // that step.
               Intrinsics.throwUninitializedPropertyAccessException("userService");
               throw null;
            }
         } else {
            ToastUtils.showWarningToast(this, this.getTranslator().getString("login.message.validation"));
         }
      } else {
         ToastUtils.showWarningToast(this, this.getTranslator().getString("login.message.validation"));
      }

   }

   private final void openConfirmActivity() {
      Intent intent = new Intent(this, EmailConfirmActivity.class);
      IntentBuilder builder = new IntentBuilder(intent);
      // Passes this screen's level on to the confirm screen.
      builder.putLevel(this.getLevel());
      EditText emailInput = (EditText)this.findCachedView(ResourceIds.email);
      Intrinsics.checkNotNullExpressionValue(emailInput, "email");
      // The email is passed as the trimmed field text. Finishing afterwards keeps this screen out of
      // the back stack.
      builder.putString("email", emailInput.getText().toString().trim());
      builder.build();
      this.startActivity(intent);
      this.finish();
   }

   @Override
   public void bindListeners() {
      Button loginButton = (Button)this.findCachedView(ResourceIds.login);
      Intrinsics.checkNotNull(loginButton);
      loginButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            EmailOtpLoginActivity.requestOtpFor(EmailOtpLoginActivity.this);
         }
      });
      Button skipButton = (Button)this.findCachedView(ResourceIds.skip_login);
      Intrinsics.checkNotNull(skipButton);
      skipButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            TextView overlayText = (TextView)EmailOtpLoginActivity.this.findCachedView(ResourceIds.overlay_text);
            Intrinsics.checkNotNull(overlayText);
            overlayText.setText((CharSequence)EmailOtpLoginActivity.translatorOf(EmailOtpLoginActivity.this).getString("login.labels.skipping_login"));
            RelativeLayout overlay = (RelativeLayout)EmailOtpLoginActivity.this.findCachedView(ResourceIds.overlay);
            Intrinsics.checkNotNull(overlay);
            overlay.setVisibility(View.VISIBLE);
            // The overlay text switches to the skipping message before skipLogin runs, replacing
            // the requesting text set in applyStyling.
            EmailOtpLoginActivity.skipLoginFor(EmailOtpLoginActivity.this);
         }
      });
      Button troubleButton = (Button)this.findCachedView(ResourceIds.have_trouble);
      troubleButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            Navigator.INSTANCE.openSupport(EmailOtpLoginActivity.this, EmailOtpLoginActivity.sessionOf(EmailOtpLoginActivity.this));
         }
      });
      // The support button is shown only when the app settings have support info, so its click
      // listener above only fires in that case.
      if (!this.getCurrentApp().getSettings().hasSupportInfo()) {
         troubleButton = (Button)this.findCachedView(ResourceIds.have_trouble);
         Intrinsics.checkNotNull(troubleButton);
         troubleButton.setVisibility(View.GONE);
      } else {
         troubleButton = (Button)this.findCachedView(ResourceIds.have_trouble);
         Intrinsics.checkNotNull(troubleButton);
         troubleButton.setVisibility(View.VISIBLE);
      }

   }

   @Override
   public void setupViews() {
      this.setContentView(R.layout.email_otp_login);
      this.setTitle((CharSequence)"Login with Email and Pin");
      // Must be set here, before any request, because requestOtp depends on it.
      this.userService = new UserApi(this, this.getLevel());
      Level level = this.getLevel();
      // The skip button appears only when the app settings allow skipping login; its listener is
      // bound either way.
      if (level.getStore(this).getApp().getSettings().canSkipLogin()) {
         Button skipButton = (Button)this.findCachedView(ResourceIds.skip_login);
         Intrinsics.checkNotNull(skipButton);
         skipButton.setVisibility(View.VISIBLE);
      } else {
         Button skipButton = (Button)this.findCachedView(ResourceIds.skip_login);
         Intrinsics.checkNotNull(skipButton);
         skipButton.setVisibility(View.GONE);
      }

      // Slides the login card up over one second when the screen opens.
      YoYo.with(Techniques.SlideInUp).duration(1000L).playOn((View)((LinearLayout)this.findCachedView(ResourceIds.login_container)));
   }

   @Override
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public void applyStyling() {
      // Drawing system bar backgrounds and clearing translucent status
      // must both be in place for setStatusBarColor to take effect. The API 21 guard
      // matches the @TargetApi annotation.
      if (AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
         Window window = this.getWindow();
         Intrinsics.checkNotNullExpressionValue(window, "window");
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         Window statusWindow = this.getWindow();
         Intrinsics.checkNotNullExpressionValue(statusWindow, "window");
         statusWindow.setStatusBarColor(this.getColorTheme().toolbarColor());
      }

      EditText emailInput = (EditText)this.findCachedView(ResourceIds.email);
      Intrinsics.checkNotNull(emailInput);
      emailInput.setTypeface(this.getTypeface());
      ColorTheme buttonTheme = this.getColorTheme();
      Button button = (Button)this.findCachedView(ResourceIds.login);
      Intrinsics.checkNotNull(button);
      buttonTheme.styleButtonsPlain(Arrays.asList(new Button[]{button}));
      ColorTheme cardTheme = this.getColorTheme();
      LinearLayout loginContainer = (LinearLayout)this.findCachedView(ResourceIds.login_container);
      Intrinsics.checkNotNullExpressionValue(loginContainer, "login_container");
      // The email field and the skip and support buttons are styled as text inside the login card;
      // no extra views are passed.
      List textViews = Arrays.asList(new TextView[]{(TextView)this.findCachedView(ResourceIds.email), (TextView)this.findCachedView(ResourceIds.skip_login), (TextView)this.findCachedView(ResourceIds.have_trouble)});
      List extraViews = new ArrayList();
      cardTheme.styleCardAll((View)loginContainer, textViews, extraViews);
      TextView emailView = (TextView)this.findCachedView(ResourceIds.email);
      Intrinsics.checkNotNull(emailView);
      // Hint and button labels come from the translator, so they follow the app's localized
      // strings.
      emailView.setHint((CharSequence)this.getTranslator().getString("login.labels.email"));
      button = (Button)this.findCachedView(ResourceIds.login);
      Intrinsics.checkNotNull(button);
      button.setText((CharSequence)this.getTranslator().getString("email_otp.labels.request"));
      button = (Button)this.findCachedView(ResourceIds.have_trouble);
      Intrinsics.checkNotNullExpressionValue(button, "have_trouble");
      button.setText((CharSequence)this.getTranslator().getString("login.labels.contact_support"));
      button = (Button)this.findCachedView(ResourceIds.skip_login);
      Intrinsics.checkNotNull(button);
      button.setText((CharSequence)this.getTranslator().getString("login.labels.skip"));
      TextView overlayText = (TextView)this.findCachedView(ResourceIds.overlay_text);
      Intrinsics.checkNotNull(overlayText);
      // Default overlay text for a PIN request; the skip listener replaces it when skipping.
      overlayText.setText((CharSequence)this.getTranslator().getString("email_otp.labels.requesting_otp"));
   }

   /**
    * These static helpers forward to members of the given activity so the anonymous listener and
    * callback classes can call them.
    */
   public static final void requestOtpFor(EmailOtpLoginActivity $this) {
      $this.requestOtp();
   }

   public static final Level sessionOf(EmailOtpLoginActivity $this) {
      return $this.getLevel();
   }

   public static final LocalizedStringProvider translatorOf(EmailOtpLoginActivity $this) {
      return $this.getTranslator();
   }

   public static final void skipLoginFor(EmailOtpLoginActivity $this) {
      $this.skipLogin();
   }

   public static final void openConfirmFor(EmailOtpLoginActivity $this) {
      $this.openConfirmActivity();
   }

   /**
    * Returns the view for an id, searching the hierarchy only on a cache miss. A null result is
    * also stored, but a stored null reads as a miss, so that id is searched again next time.
    */
   public View findCachedView(int viewId) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(viewId);
      View result = cached;
      if (cached == null) {
         cached = this.findViewById(viewId);
         result = cached;
         this.viewCache.put(viewId, cached);
      }

      return result;
   }
}
