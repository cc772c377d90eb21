/*
 * Builds and drives the create-game card of a pictionary lobby. It keeps the chosen player count,
 * round count, difficulty and word set, shows them in the bound view, and sends them to the
 * repository as a JSON payload. The presenter is constructed with default values. Then init
 * attaches the view and listener, wires the stepper and create buttons, styles the card, and fills
 * it with the current user's details and with word sets that load asynchronously. Stepper clicks
 * move a setting one step inside its bound and refresh updateButtonStates, which dims a button to
 * half alpha once its setting reaches that bound.
 */
package io.aida.plato.activities.pictionary.lobby;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.R;
import io.aida.plato.activities.pictionary.PictionaryFragment;
import io.aida.plato.activities.pictionary.PictionaryStyle;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.GameRoom;
import io.aida.plato.models.NamedItemList;
import io.aida.plato.models.User;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.PictionaryRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.image.AvatarLoader;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.ToastUtils;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

/**
 * Every view-touching method needs init to have run first, because view and listener are null
 * until then; only hideCreateGame and showCreateGame check for that.
 */
public final class CreateGamePresenter {
    /**
     * Receives the created game room on success, or a dismiss call when creation fails.
     */
    private PictionaryCallback listener;
    private View view;
    private final Activity context;
    private final ColorTheme themer;
    private final LocalizedStringProvider localiser;
    private final PictionaryRepository pictionaryService;
    private final UserApi userService;
    private final PictionaryStyle pictionaryConfig;
    /**
     * Stepper settings. Players range from 2 to 6 and rounds from 1 to 3, and difficultyIndex is
     * an index into difficultyLabels from 0 to 2.
     */
    private int playerCount;
    private int roundCount;
    private int difficultyIndex;
    /**
     * Stays null until a non-empty word set list arrives, so null means no word set can be chosen
     * yet.
     */
    private Integer wordsetIndex;
    /**
     * Created in init rather than the constructor, so it is null before init.
     */
    private AvatarLoader imageLoader;
    /**
     * Holds three labels indexed by difficultyIndex, so index 0 shows the easy label and index 2
     * the hard one.
     */
    private final List<String>  difficultyLabels;
    /**
     * Starts empty so that size checks work before the asynchronous load replaces it.
     */
    private NamedItemList wordSets;

    /**
     * Only stores collaborators and defaults; nothing touches the view here.
     */
    public CreateGamePresenter(PictionaryFragment fragment,
                               Activity context,
                               PlatoApp organisation,
                               String featureId,
                               ColorTheme themer,
                               LocalizedStringProvider localiser,
                               PictionaryRepository pictionaryService,
                               UserApi userService,
                               PictionaryStyle pictionaryConfig){
        this.context = context;
        this.themer =  themer;
        this.localiser =localiser;
        this.pictionaryService = pictionaryService;
        this.userService = userService;
        this.pictionaryConfig = pictionaryConfig;
        // The defaults start players at 4, rounds at 1 and difficulty at the medium label, none of
        // them at a bound.
        playerCount = 4;
        roundCount = 1;
        difficultyIndex = 1;
        difficultyLabels = CollectionsKt.listOf(
                localiser.getString("pictionary.label.difficulty_easy"),
                localiser.getString("pictionary.label.difficulty_medium"),
                localiser.getString("pictionary.label.difficulty_hard")
        );
        wordSets = new NamedItemList();
    }

    private void bindClickListeners(){
        view.findViewById(R.id.create_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creation needs a loaded word set, so a null index ends in the toast below and no
                // request is sent.
                if (wordsetIndex != null) {
                    int wordsetId = wordsetIndex.intValue();
                    JsonBuilder builder = new JsonBuilder();
                    builder.add("number_of_players", playerCount);
                    builder.add("number_of_turns", roundCount);
                    // a higher difficulty leaves less time per turn
                    int time = (4 * 60) - (60 * (difficultyIndex + 1));
                    // Worked values: difficulty 0 gives 240 − 60 = 180 seconds, 1 gives 120 and 2
                    // gives 60.
                    builder.add("time_per_turn", time);
                    // Sends the id of the selected word set, not its list position.
                    builder.put("word_set_id", wordSets.get(wordsetId).getId());

                    JSONObject payload = builder.build();
                    // Disables and fades the button so repeated taps cannot send duplicate
                    // requests while this one is pending; only the failure path restores it.
                    Button createGame = view.findViewById(R.id.create_game);
                    createGame.setEnabled(false);
                    createGame.setAlpha(0.5f);


                    pictionaryService.createPictionary(payload, new LoadCallback<GameRoom>() {
                        @Override
                        public void onSuccess(GameRoom data) {
                            // Passes the created room to the listener; the button stays disabled
                            // here.
                            listener.onSelected(data);
                        }

                        @Override
                        public void onFailure(List<String> errors) {
                            // Restores the create button to full opacity and enabled state, then
                            // tells the listener to dismiss.
                            Button createGame = view.findViewById(R.id.create_game);
                            createGame.setEnabled(true);
                            createGame.setAlpha(1f);
                            listener.onDismiss();
                        }
                    });
                } else {
                    ToastUtils.showInfoToast(context, "need a wordset to start");
                }


            }
        });

        view.findViewById(R.id.minus_players).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements only from 3 or more, so the lowest reachable count is 2;
                // updateButtonStates dims this button at exactly 2.
                if (playerCount >= 3) {
                    playerCount--;
                    ((TextView) view.findViewById(R.id.players_count)).setText(String.valueOf(playerCount));
                }
                updateButtonStates();
            }
        });

        view.findViewById(R.id.plus_players).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments only from 5 or less, so the highest reachable count is 6, where the
                // plus button is dimmed.
                if (playerCount <= 5) {
                    playerCount++;
                    ((TextView) view.findViewById(R.id.players_count)).setText(String.valueOf(playerCount));
                }
                updateButtonStates();
            }
        });

        view.findViewById(R.id.minus_difficulty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down only from index 1 or 2, so it never leaves the label list; index 0
                // dims the minus button.
                if (difficultyIndex >= 1) {
                    difficultyIndex--;
                    ((TextView) view.findViewById(R.id.difficulty_count)).setText(difficultyLabels.get(difficultyIndex));
                }
                updateButtonStates();
            }
        });

        view.findViewById(R.id.plus_difficulty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up only from index 0 or 1, keeping the largest index at 2, the last label.
                if (difficultyIndex <= 1 ) {
                    difficultyIndex++;
                    ((TextView) view.findViewById(R.id.difficulty_count)).setText(difficultyLabels.get(difficultyIndex));
                }
                updateButtonStates();
            }
        });

        view.findViewById(R.id.minus_rounds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rounds never drop below 1; for example, a round count of 2 goes to 1 and then
                // stops.
                if (roundCount >= 2) {
                    roundCount--;
                    ((TextView) view.findViewById(R.id.rounds_count)).setText(String.valueOf(roundCount));
                }
                updateButtonStates();
            }
        });

        view.findViewById(R.id.plus_rounds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rounds stop at 3, since only counts of 2 or less are incremented.
                if (roundCount <= 2) {
                    roundCount++;
                    ((TextView) view.findViewById(R.id.rounds_count)).setText(String.valueOf(roundCount));
                }
                updateButtonStates();
            }
        });

        view.findViewById(R.id.minus_wordset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until word sets have loaded; otherwise it moves one set back, no
                // lower than index 0.
                if (wordsetIndex != null) {
                    int wordsetId = wordsetIndex.intValue();
                    if (wordsetId >= 1) {
                        wordsetId--;
                        wordsetIndex = Integer.valueOf(wordsetId);

                        ((TextView) view.findViewById(R.id.wordset_count)).setText(wordSets.get(wordsetIndex).getTitle());
                    }
                    updateButtonStates();
                }


            }
        });

        view.findViewById(R.id.plus_wordset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordsetIndex != null) {
                    int wordsetId = wordsetIndex.intValue();
                    // Stops at the last index, so with 3 loaded sets the highest index is 2.
                    if (wordsetId < wordSets.size()-1) {
                        wordsetId++;
                        wordsetIndex = Integer.valueOf(wordsetId);
                        ((TextView) view.findViewById(R.id.wordset_count)).setText(wordSets.get(wordsetIndex).getTitle());
                    }
                    updateButtonStates();
                }
            }
        });
    }


    /**
     * Shows the creator and the current settings at once, then loads word sets in the background.
     */
    private void populateViews() {
        User currentUser  = userService.getCurrentUser();
        // Without a current user, the avatar and creator line keep their layout defaults.
        if (currentUser != null) {
            imageLoader.loadImage((AvatarView) this.view.findViewById(R.id.player_avatar), currentUser.getPhotoUrl(), currentUser.getFirstName());
            TextView creatorDetails = (TextView) this.view.findViewById(R.id.creator_details);
            // Appends the localised suffix directly to the first name, with no separator added
            // here.
            creatorDetails.setText(currentUser.getFirstName() + this.localiser.getString("pictionary.label.persons_game"));
        }

        ((TextView) this.view.findViewById(R.id.players_count)).setText(String.valueOf(playerCount));
        ((TextView) this.view.findViewById(R.id.difficulty_count)).setText(difficultyLabels.get(difficultyIndex));
        ((TextView) this.view.findViewById(R.id.rounds_count)).setText(String.valueOf(roundCount));

        // Called before the word sets arrive, so both word set buttons start dimmed because the
        // index is still null.
        updateButtonStates();
        // Replaces the placeholder list when the load returns. The first set is selected only if
        // the result is non-empty; an empty result leaves wordsetIndex unchanged.
        pictionaryService.getWordSets(new LoadCallback<NamedItemList>() {
            @Override
            public void onSuccess(NamedItemList data) {
                wordSets = data;
                if (!wordSets.isEmpty()) {
                    wordsetIndex = Integer.valueOf(0);
                    ((TextView) view.findViewById(R.id.wordset_count)).setText(wordSets.get(wordsetIndex).getTitle());
                    updateButtonStates();
                }

            }

            @Override
            public void onFailure(List<String> errors) {
                // On failure the list stays as it was and the index stays null, so creation is
                // blocked with a toast.
                ToastUtils.showInfoToast(context, "Loading Wordsets failed");
            }
        });
    }

    /**
     * Colours and texts come from the pictionary style and the localiser. Card text colour is set
     * again below, after styleCardWithText, so the per-view colour is the one that remains on
     * those text views.
     */
    private void applyThemes() {
        themer.styleCardWithText(
                (RelativeLayout) this.view.findViewById(R.id.pictionary_fragment_create_game), CollectionsKt.emptyList(),
                CollectionsKt.listOf(
                        new TextView[]{
                                (TextView) view.findViewById(R.id.creator_details),
                                (TextView) view.findViewById(R.id.players_count),
                                (TextView) view.findViewById(R.id.difficulty_count),
                                (TextView) view.findViewById(R.id.rounds_count),
                                (TextView) view.findViewById(R.id.difficulty_count),
                                (TextView) view.findViewById(R.id.wordset_count),
                                (TextView) view.findViewById(R.id.num_players_label),
                                (TextView) view.findViewById(R.id.rounds_label),
                        }
                )
        );
        ((Button) this.view.findViewById(R.id.create_game)).setText(this.localiser.getString("pictionary.label.create"));
        ((TextView) this.view.findViewById(R.id.num_players_label)).setText(this.localiser.getString("pictionary.label.players"));
        ((TextView) this.view.findViewById(R.id.rounds_label)).setText(this.localiser.getString("pictionary.label.rounds"));

        // The five setting containers get a border and background in the alternate and normal card
        // colours from the style.
        themer.styleBorderWithBackground(
                CollectionsKt.listOf(new RelativeLayout[]{(RelativeLayout) this.view.findViewById(R.id.create_game_name_container),
                        (RelativeLayout) this.view.findViewById(R.id.num_players_container),
                        (RelativeLayout) this.view.findViewById(R.id.rounds_container),
                        (RelativeLayout) this.view.findViewById(R.id.difficulty_container),
                        (RelativeLayout) this.view.findViewById(R.id.wordset_container)
                }), themer.parseColor(pictionaryConfig.getCardBgColorAlt()), themer.parseColor(pictionaryConfig.getCardBackgroundColor()));

        Iterator<TextView> it = CollectionsKt.listOf(
                new TextView[]{
                        (TextView) view.findViewById(R.id.creator_details),
                        (TextView) view.findViewById(R.id.players_count),
                        (TextView) view.findViewById(R.id.difficulty_count),

                        (TextView) view.findViewById(R.id.rounds_count),
                        (TextView) view.findViewById(R.id.difficulty_count),

                        (TextView) view.findViewById(R.id.wordset_count),
                        (TextView) view.findViewById(R.id.num_players_label),

                        (TextView) view.findViewById(R.id.rounds_label),
                }).iterator();
        while (it.hasNext()) {
            ((TextView) it.next()).setTextColor(themer.parseColor(pictionaryConfig.getCardTextColor()));
        }

        // Picasso loads the style's background image and logo into their image views.
        Picasso.get().load(pictionaryConfig.getBackgroundImageUrl()).into((ImageView) this.view.findViewById(R.id.create_game_bg_image));
        Picasso.get().load(pictionaryConfig.getLogoUrl()).into((ImageView) this.view.findViewById(R.id.create_game_bg_logo));

        // Colours the create button with the style's button background, text and border colours.
        themer.styleButtons(CollectionsKt.listOf((Button) view.findViewById(R.id.create_game)),
                themer.parseColor(pictionaryConfig.getButtonBackgroundColor()), themer.parseColor(pictionaryConfig.getButtonTextColor()), themer.parseColor(pictionaryConfig.getButtonBorderColor()));

    }


    /**
     * Hides the whole create-game container; it is a no-op before init.
     */
    public final void hideCreateGame(){
        if (view != null) {
            view.findViewById(R.id.create_game_container).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the container again; like the hide method it is a no-op before init.
     */
    public final void showCreateGame(){
        if (view != null) {
            view.findViewById(R.id.create_game_container).setVisibility(View.VISIBLE);
        }
    }


    /**
     * The view must be assigned before the three setup calls, since each one looks up child views
     * through it.
     */
    public final void init(View view, PictionaryCallback listener) {
        this.view = view;
        this.listener = listener;
        this.imageLoader = new AvatarLoader();
        bindClickListeners();
        applyThemes();
        populateViews();
    }

    /**
     * Exposes the activity passed in at construction.
     */
    public final Activity getContext() {
        return context;
    }

    public final PictionaryRepository getPictionaryService() {
        return pictionaryService;
    }

    /**
     * Recomputes all eight stepper button alphas from the current fields. Full opacity means the
     * next click in that direction changes the value, and 0.5 means it is at its bound.
     */
    public final void updateButtonStates(){
        // The test is the complement of the minus click guard: at 2 players the guard refuses, so
        // the button dims.
        if (playerCount < 3) {
            view.findViewById(R.id.minus_players).setAlpha(0.5f);
        } else {
            view.findViewById(R.id.minus_players).setAlpha(1.0f);
        }

        if (playerCount > 5) {
            view.findViewById(R.id.plus_players).setAlpha(0.5f);
        } else {
            view.findViewById(R.id.plus_players).setAlpha(1.0f);
        }

        if (difficultyIndex < 1) {
            view.findViewById(R.id.minus_difficulty).setAlpha(0.5f);
        } else {
            view.findViewById(R.id.minus_difficulty).setAlpha(1.0f);
        }

        if (difficultyIndex > 1) {
            view.findViewById(R.id.plus_difficulty).setAlpha(0.5f);
        } else {
            view.findViewById(R.id.plus_difficulty).setAlpha(1.0f);
        }

        if (roundCount < 2) {
            view.findViewById(R.id.minus_rounds).setAlpha(0.5f);
        } else {
            view.findViewById(R.id.minus_rounds).setAlpha(1.0f);
        }

        if (roundCount > 2) {
            view.findViewById(R.id.plus_rounds).setAlpha(0.5f);
        } else {
            view.findViewById(R.id.plus_rounds).setAlpha(1.0f);
        }

        // With a loaded index both ends are checked. For example, a single word set at index 0
        // dims both minus and plus.
        if (wordsetIndex != null) {
            int wordsetId = wordsetIndex.intValue();
            if (wordsetId < 1) {
                view.findViewById(R.id.minus_wordset).setAlpha(0.5f);
            } else {
                view.findViewById(R.id.minus_wordset).setAlpha(1.0f);
            }


            // Compares against the last index, matching the plus click guard that stops there.
            if ( wordsetId >= wordSets.size()-1) {
                view.findViewById(R.id.plus_wordset).setAlpha(0.5f);
            } else {
                view.findViewById(R.id.plus_wordset).setAlpha(1.0f);
            }
        } else {
            // With no word set loaded, neither word set button can act, so both are dimmed.
            view.findViewById(R.id.plus_wordset).setAlpha(0.5f);
            view.findViewById(R.id.minus_wordset).setAlpha(0.5f);
        }

    }

}
