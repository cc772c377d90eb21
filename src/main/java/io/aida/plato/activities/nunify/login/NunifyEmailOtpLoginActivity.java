/*
 * Runs a two-step email login with a one-time code. At step 0, the login button reads and trims
 * the email, validates it and asks UserApi to send a code. The success callback of that request
 * switches the screen to pin entry, stores the trimmed address in email and sets step to 1. At
 * step 1, the button sends the entered code with that stored address to UserApi and continues into
 * the app on success. While either request is in flight, the button is dimmed and disabled. Views
 * are looked up through findCachedView, which keeps them in a map keyed by id.
 */
package io.aida.plato.activities.nunify.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.chaos.view.PinView;

import io.aida.plato.AndroidVersion;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.activity.BaseActivity;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class NunifyEmailOtpLoginActivity extends BaseActivity {
   /**
    * Created lazily by findCachedView and maps a view id to the view found for it.
    */
   private HashMap viewCache;
   /**
    * Created in initViews; a submit before that reaches throwUninitializedPropertyAccessException.
    */
   private UserApi userService;
   /**
    * Stays empty until a code has been sent, then holds the trimmed address that confirmOtpCode
    * sends with the pin.
    */
   private String email = "";
   /**
    * 0 is the email step and 1 is the code step. It moves to 1 only in the send-success callback,
    * and no shown code sets it back.
    */
   private int step;

   private final void submitCurrentStep() {
      // These are two separate checks, not else-if. sendOtpCode sets step only inside its request
      // callback, so on a click at step 0 the second check still sees 0 unless that callback has
      // already run.
      if (this.step==0) {
         this.sendOtpCode();
      }

      if (this.step==1) {
         this.confirmOtpCode();
      }

   }

   private final void sendOtpCode() {
      EditText emailView = (EditText)this.findCachedView(ResourceIds.email);
      Intrinsics.checkNotNullExpressionValue(emailView, "email");
      final String emailText = emailView.getText().toString();
      // Strip characters up to ' ' from both ends
      int end = emailText.length() - 1;
      int start = 0;
      boolean startFound = false;
      // For empty input, end is -1 and the loop never runs. For all-blank input, start passes end.
      // Both cases give an empty subsequence.
      while (start <= end) {
         boolean isBlank = Intrinsics.compare(emailText.charAt(!startFound ? start : end), 32) <= 0;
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

      // Text that is empty after trimming shows the email warning without calling isValidEmail or
      // the server.
      if (emailText.subSequence(start, end + 1).toString().length() != 0) {
         // The same trim is repeated to get the text that is validated as an email.
         int trimEnd = emailText.length() - 1;
         int trimStart = 0;
         boolean trimStartFound = false;
         while (trimStart <= trimEnd) {
            boolean isBlank = Intrinsics.compare(emailText.charAt(!trimStartFound ? trimStart : trimEnd), 32) <= 0;
            if (!trimStartFound) {
               if (!isBlank) {
                  trimStartFound = true;
               } else {
                  ++trimStart;
               }
            } else {
               if (!isBlank) {
                  break;
               }
               --trimEnd;
            }
         }

         if (StringUtils.isValidEmail(emailText.subSequence(trimStart, trimEnd + 1).toString())) {
         Button loginButton = (Button)this.findCachedView(ResourceIds.login);
         Intrinsics.checkNotNullExpressionValue(loginButton, "login");
         // Dimmed and disabled until one of the callbacks restores it, so another click cannot
         // start a second request meanwhile.
         loginButton.setAlpha(0.5F);
         loginButton = (Button)this.findCachedView(ResourceIds.login);
         Intrinsics.checkNotNullExpressionValue(loginButton, "login");
         loginButton.setEnabled(false);
         UserApi userApi = this.userService;
         if (userApi==null) {
            Intrinsics.throwUninitializedPropertyAccessException("userService");
         }

         // emailText.trim() strips the same characters as the loop above, so the address sent
         // matches the address that was validated.
         userApi.requestEmailConfirmation(emailText.trim(), new IndexedCallback<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Boolean sent) {
               // From here on, a click on the button confirms a code instead of requesting a new
               // one.
               NunifyEmailOtpLoginActivity.this.step = 1;
               Button button = (Button)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.login);
               Intrinsics.checkNotNullExpressionValue(button, "login");
               button.setAlpha(1.0F);
               button = (Button)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.login);
               Intrinsics.checkNotNullExpressionValue(button, "login");
               button.setEnabled(true);
               TextView label = (TextView)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.email_label);
               Intrinsics.checkNotNullExpressionValue(label, "email_label");
               // Swaps the email field for the pin entry, relabels the button as login and moves
               // focus to the pin.
               label.setVisibility(View.GONE);
               EditText emailInput = (EditText)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.email);
               Intrinsics.checkNotNullExpressionValue(emailInput, "email");
               emailInput.setVisibility(View.GONE);
               label = (TextView)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.pin_label);
               Intrinsics.checkNotNullExpressionValue(label, "pin_label");
               label.setVisibility(View.VISIBLE);
               PinView pinView = (PinView)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.pin_view);
               Intrinsics.checkNotNullExpressionValue(pinView, "pin_view");
               pinView.setVisibility(View.VISIBLE);
               button = (Button)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.login);
               Intrinsics.checkNotNullExpressionValue(button, "login");
               button.setText(NunifyEmailOtpLoginActivity.this.getTranslator().translate("login.action"));
               // Saved only on success, so confirmOtpCode pairs the pin with the address the code
               // was sent to.
               NunifyEmailOtpLoginActivity.this.email = emailText.trim();
               ((PinView)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.pin_view)).requestFocus();
            }

            @Override
            public void onFailure(int statusCode, List<String> errors) {
               // Restores the button so the user can try again; step stays 0.
               Button button = (Button)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.login);
               Intrinsics.checkNotNullExpressionValue(button, "login");
               button.setAlpha(1.0F);
               button = (Button)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.login);
               Intrinsics.checkNotNullExpressionValue(button, "login");
               button.setEnabled(true);
               // Status 403 gets the locked message; any other status gets the generic OTP error.
               if (statusCode == 403) {
                  ToastUtils.showError(NunifyEmailOtpLoginActivity.this, NunifyEmailOtpLoginActivity.this.getTranslator().translate("login.message.full_locked"));
               } else {
                  ToastUtils.showError(NunifyEmailOtpLoginActivity.this, NunifyEmailOtpLoginActivity.this.getTranslator().translate("email_otp.message.error"));
               }

            }
         });
         } else {
         ToastUtils.showWarning(this, this.getTranslator().translate("login.message.email_error"));
         }
      } else {
         ToastUtils.showWarning(this, this.getTranslator().translate("login.message.email_error"));
      }

   }

   private final void confirmOtpCode() {
      PinView pinView = (PinView)this.findCachedView(ResourceIds.pin_view);
      Intrinsics.checkNotNullExpressionValue(pinView, "pin_view");
      String pinText = String.valueOf(pinView.getText());
      // Strip characters up to ' ' from both ends
      int end = pinText.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
         boolean isBlank = Intrinsics.compare(pinText.charAt(!startFound ? start : end), 32) <= 0;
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

      // A pin that is empty or only blanks shows the validation warning without sending a request.
      if (pinText.subSequence(start, end + 1).toString().length() != 0) {
         Button loginButton = (Button)this.findCachedView(ResourceIds.login);
         Intrinsics.checkNotNullExpressionValue(loginButton, "login");
         loginButton.setAlpha(0.5F);
         loginButton = (Button)this.findCachedView(ResourceIds.login);
         Intrinsics.checkNotNullExpressionValue(loginButton, "login");
         loginButton.setEnabled(false);
         UserApi userApi = this.userService;
         if (userApi==null) {
            Intrinsics.throwUninitializedPropertyAccessException("userService");
         }

         // At step 1, email always holds the address saved in the send callback, because step
         // becomes 1 in that same callback.
         userApi.confirmEmail(pinText, this.email, new IndexedCallback<User>() {
            @Override
            public void onSuccess(int statusCode, User data) {
               // A null user makes checkNotNullParameter throw before continueToApp runs.
               Intrinsics.checkNotNullParameter(data, "data");
               NunifyEmailOtpLoginActivity.this.continueToApp();
            }

            @Override
            public void onFailure(int statusCode, List<String> errors) {
               // Restores the button; step stays 1, so the next click retries the code rather than
               // resending the email.
               Button button = (Button)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.login);
               Intrinsics.checkNotNullExpressionValue(button, "login");
               button.setAlpha(1.0F);
               button = (Button)NunifyEmailOtpLoginActivity.this.findCachedView(ResourceIds.login);
               Intrinsics.checkNotNullExpressionValue(button, "login");
               button.setEnabled(true);
               // Status 403 gets the locked message; other statuses get the generic confirm error.
               if (statusCode == 403) {
                  ToastUtils.showError(NunifyEmailOtpLoginActivity.this, NunifyEmailOtpLoginActivity.this.getTranslator().translate("confirm_email.message.locked"));
               } else {
                  ToastUtils.showError(NunifyEmailOtpLoginActivity.this, NunifyEmailOtpLoginActivity.this.getTranslator().translate("confirm_email.message.error"));
               }

            }
         });
      } else {
         ToastUtils.showWarning(this, this.getTranslator().translate("confirm_email.message.validation"));
      }

   }

   @Override
   public void setListeners() {
      ((Button)this.findCachedView(ResourceIds.login)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Which request runs depends on step at the moment of the click.
            NunifyEmailOtpLoginActivity.this.submitCurrentStep();
         }
      });
      ((TextView)this.findCachedView(ResourceIds.terms)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The URL comes from the app settings, and ACTION_VIEW lets whichever installed app
            // handles it open the page.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(NunifyEmailOtpLoginActivity.this.getAppConfig().getSettings().getTermsUrl()));
            NunifyEmailOtpLoginActivity.this.startActivity(intent);
         }
      });
      ((TextView)this.findCachedView(ResourceIds.privacy)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(NunifyEmailOtpLoginActivity.this.getAppConfig().getSettings().getPrivacyUrl()));
            NunifyEmailOtpLoginActivity.this.startActivity(intent);
         }
      });
   }

   @Override
   public void initViews() {
      // The layout must be set before the first findCachedView call, or findViewById finds
      // nothing.
      this.setContentView(R.layout.nunify_email_otp_login);
      this.setTitle("Login with Email and OTP");
      // Creates userService, which the submit steps need.
      this.userService = new UserApi(this, this.getLevel());
   }

   @TargetApi(21)
   @Override
   public void setupViews() {
      // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
      // FLAG_TRANSLUCENT_STATUS cleared, and both need API 21.
      if (AndroidVersion.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         Window window = this.getWindow();
         Intrinsics.checkNotNullExpressionValue(window, "window");
         window.setStatusBarColor(this.getColorTheme().getStatusBarColor());
      }

      this.getColorTheme().applyBackground((RelativeLayout)this.findCachedView(ResourceIds.nunify_email_otp_login_main), kotlin.collections.CollectionsKt.listOf(new TextView[]{(TextView)this.findCachedView(ResourceIds.terms), (TextView)this.findCachedView(ResourceIds.privacy)}), kotlin.collections.CollectionsKt.emptyList());
      this.getColorTheme().styleEditTexts(kotlin.collections.CollectionsKt.listOf((EditText)this.findCachedView(ResourceIds.email)));
      this.getColorTheme().styleButtons(kotlin.collections.CollectionsKt.listOf((Button)this.findCachedView(ResourceIds.login)));
      ColorTheme theme = this.getColorTheme();
      CardView container = (CardView)this.findCachedView(ResourceIds.container);
      Intrinsics.checkNotNullExpressionValue(container, "container");
      TextView[] cardTextViews = new TextView[3];
      EditText emailView = (EditText)this.findCachedView(ResourceIds.email);
      Intrinsics.checkNotNullExpressionValue(emailView, "email");
      cardTextViews[0] = emailView;
      TextView labelView = (TextView)this.findCachedView(ResourceIds.email_label);
      Intrinsics.checkNotNullExpressionValue(labelView, "email_label");
      cardTextViews[1] = labelView;
      labelView = (TextView)this.findCachedView(ResourceIds.login_label);
      Intrinsics.checkNotNullExpressionValue(labelView, "login_label");
      cardTextViews[2] = labelView;
      // The email field, the email label and the login label get the card's text style.
      theme.applyCardStyle(container, kotlin.collections.CollectionsKt.listOf(cardTextViews), new ArrayList<>());
      ((TextView)this.findCachedView(ResourceIds.terms)).setTextColor(this.getColorTheme().getLinkColor());
      ((TextView)this.findCachedView(ResourceIds.privacy)).setTextColor(this.getColorTheme().getLinkColor());
      this.findCachedView(ResourceIds.sep).setBackgroundColor(this.getColorTheme().getLinkColor());
      Button loginButton;
      // The button text is chosen from step, so running setupViews again at step 1 keeps the login
      // label instead of reverting to the send-code label.
      if (this.step==0) {
         loginButton = (Button)this.findCachedView(ResourceIds.login);
         Intrinsics.checkNotNullExpressionValue(loginButton, "login");
         loginButton.setText(this.getTranslator().translate("login.labels.send_otp"));
      } else {
         loginButton = (Button)this.findCachedView(ResourceIds.login);
         Intrinsics.checkNotNullExpressionValue(loginButton, "login");
         loginButton.setText(this.getTranslator().translate("login.action"));
      }

      TextView textView = (TextView)this.findCachedView(ResourceIds.login_label);
      Intrinsics.checkNotNullExpressionValue(textView, "login_label");
      textView.setText(this.getTranslator().translate("login.action"));
      textView = (TextView)this.findCachedView(ResourceIds.email_label);
      Intrinsics.checkNotNullExpressionValue(textView, "email_label");
      textView.setText(this.getTranslator().translate("login.labels.email"));
      textView = (TextView)this.findCachedView(ResourceIds.pin_label);
      Intrinsics.checkNotNullExpressionValue(textView, "pin_label");
      // The pin label text is set here, so sendOtpCode only has to change its visibility.
      textView.setText(this.getTranslator().translate("email_otp.message.otp_sent"));
      textView = (TextView)this.findCachedView(ResourceIds.terms);
      Intrinsics.checkNotNullExpressionValue(textView, "terms");
      textView.setText(this.getTranslator().translate("login.labels.terms"));
      textView = (TextView)this.findCachedView(ResourceIds.privacy);
      Intrinsics.checkNotNullExpressionValue(textView, "privacy");
      textView.setText(this.getTranslator().translate("login.labels.privacy"));
   }

   /**
    * Looks the id up in viewCache, falls back to findViewById and stores the result. A null result
    * is stored too, but get then returns null for it, so a view that is not found is looked up
    * again on each call.
    */
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(id));
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }
}
