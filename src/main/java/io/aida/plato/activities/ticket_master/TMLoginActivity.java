/*
 * Signs staff in and opens the tickets screen for them. onCreate makes sure the intent carries a
 * level, then builds the form in code. initData wires the button: it checks the fields and
 * disables the button, then calls authorManager.login. On success, loadOrganisations fetches the
 * author's organisations, stores them through OrganisationFeature and opens TMTicketsActivity. The
 * button is enabled again after each failure and once organisations arrive, so only one request is
 * in flight per tap.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.aida.plato.AppConfig;
import io.aida.plato.models.PlatoAppList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.UserProfile;
import io.aida.plato.repository2.AuthorManager;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationFeature;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONArray;

import java.util.List;

/**
 * Staff sign-in of the ticket master: the author signs in with email and password, the author's
 * organisations are loaded and kept as the sub-organisations of this level, where the tickets
 * screen looks its organisation up, and the tickets screen opens for the first of them.
 */
public final class TMLoginActivity extends TicketMasterBaseActivity {
    private EditText email;
    private EditText password;
    private Button login;
    /**
     * Built in onCreate for the current level and shared by login and loadOrganisations, so both
     * calls go through the same manager.
     */
    private AuthorManager authorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened from the launcher's check-in entry, the staff sign in to the default level.
        if (!getIntent().hasExtra("level")) new IntentBuilder(getIntent()).putLevel(AppConfig.INSTANCE.getDefaultLevel());
        // The level extra is written before this call, so it is already in the intent when
        // super.onCreate and getLevel run.
        super.onCreate(savedInstanceState);
        authorManager = new AuthorManager(this, getLevel());
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = new EditText(this);
        password.setHint("Password");
        // The password variation masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        login = new Button(this);
        login.setText("Sign in");
        container.addView(email);
        container.addView(password);
        container.addView(login);
        setContentView(container);
        setTitle("Staff sign in");
    }

    @Override
    public void initData() {
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is trimmed, so leading or trailing spaces in a password are kept.
                // An email of only spaces becomes empty and fails the check below.
                String emailText = email.getText().toString().trim();
                String passwordText = password.getText().toString();
                if (emailText.isEmpty() || passwordText.isEmpty()) {
                    ToastUtils.showError(TMLoginActivity.this, "Please enter your email and password");
                    return;
                }
                // Disabling the button stops a second tap from starting another sign-in while this
                // one is pending.
                login.setEnabled(false);
                authorManager.login(emailText, passwordText, new LoadCallback<UserProfile>() {
                    @Override
                    public void onSuccess(UserProfile author) {
                        loadOrganisations();
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                        login.setEnabled(true);
                        // The error list is not shown; the staff only see a generic message and
                        // can tap again.
                        ToastUtils.showError(TMLoginActivity.this, "Sign in failed");
                    }
                });
            }
        });
    }

    private void loadOrganisations() {
        authorManager.loadOrganisations(new LoadCallback<PlatoAppList>() {
            @Override
            public void onSuccess(PlatoAppList organisations) {
                // Re-enabled before the empty check, so an account with no organisations leaves
                // the form usable for another try.
                login.setEnabled(true);
                if (organisations.isEmpty()) {
                    ToastUtils.showError(TMLoginActivity.this, "No organisations for this account");
                    return;
                }
                // Each organisation's string form is parsed back into a JSON object and collected
                // into one array. The array's text is what parseOrganisations takes.
                JSONArray json = new JSONArray();
                for (PlatoApp organisation : organisations) {
                    json.put(JsonParser.INSTANCE.parseObject(organisation.toString()));
                }
                // The feature is built from the level's parent id and the level itself.
                OrganisationFeature.parseOrganisations(new OrganisationFeature(TMLoginActivity.this, getLevel().getParentId(), getLevel()), json.toString());
                Intent intent = new Intent(TMLoginActivity.this, TMTicketsActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.putLevel(getLevel());
                // Only the first organisation is used: with three organisations, the tickets
                // screen opens for organisations.get(0).
                builder.putString("organisation_id", organisations.get(0).getId());
                builder.build();
                startActivity(intent);
                // Finishing removes the sign-in screen, so going back from the tickets screen does
                // not return to it.
                finish();
            }

            @Override
            public void onFailure(List<String> errors) {
                login.setEnabled(true);
                ToastUtils.showError(TMLoginActivity.this, "Loading organisations failed");
            }
        });
    }
}
