/*
 * Drives the in-game screen of a multiplayer Pictionary match from Firebase Realtime Database
 * references and updates the views as rounds change. `bind` stores the references, then
 * `listenToFirebase` attaches listeners, and `applyTheme` styles the screen. Each round snapshot
 * from `clueRef` goes through `showRound`, which picks the drawing turn or the round-ended
 * scorecard. In a drawing turn the drawer's device polls the `SignaturePad` and uploads Base64 PNG
 * frames to `imageRef`, and every device decodes those frames into the display pad. Guessers type
 * into a `PinView` that submits through `PictionaryRepository`, and two main-looper `Handler`
 * chains run the countdown and the drawing upload until the round ends.
 */
package io.aida.plato.activities.pictionary.lobby

import agency.tango.android.avatarview.views.AvatarView
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chaos.view.PinView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Presenter
import com.otaliastudios.elements.Source
import com.squareup.picasso.Picasso
import com.williamww.silkysignature.views.SignaturePad
import com.google.gson.Gson
import io.aida.plato.activities.pictionary.PictionaryFragment
import io.aida.plato.activities.pictionary.PictionaryStyle
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.AspectRelativeLayout
import io.aida.plato.components.cards.CardElement
import io.aida.plato.models.Answer
import io.aida.plato.models.AnswerList
import io.aida.plato.models.GameRoom
import io.aida.plato.models.LeaderboardEntry
import io.aida.plato.models.LeaderboardList
import io.aida.plato.models.User
import io.aida.plato.models.WordDrawing
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PictionaryRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.SafeExecutor
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonParser
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.Locale

/**
 * Constructor arguments `organisationId` and `featureId` are not stored. Everything else is kept
 * for the listeners, the repository calls and the theming below.
 */
class GamePlayController(
    private val fragment: PictionaryFragment,
    val activity: Activity,
    organisationId: String,
    featureId: String,
    val themer: ColorTheme,
    val localiser: LocalizedStringProvider,
    private val pictionaryService: PictionaryRepository,
    val userService: UserApi,
    private val pictionaryConfig: PictionaryStyle
) {

    /**
     * Set by `bind`. Most methods call `view.findViewById` on every use, so any of them called
     * before `bind` throws `UninitializedPropertyAccessException`.
     */
    private lateinit var view: View
    private lateinit var pictionaryId: String

    /**
     * All six references are `lateinit` and set only in `bind`, before `listenToFirebase` attaches
     * listeners to them.
     */
    private lateinit var playersRef: DatabaseReference
    private lateinit var clueRef: DatabaseReference
    private lateinit var imageRef: DatabaseReference
    private lateinit var guessesRef: DatabaseReference
    private lateinit var timePerTurnRef: DatabaseReference
    private lateinit var timeOffsetRef: DatabaseReference

    /**
     * Each handler is replaced on every tick of its polling loop. Keeping the latest one lets
     * `cancelDrawingUpdates` and `stopTimer` remove its pending callback and end the chain.
     */
    private var drawHandler: Handler? = null
    private var timerHandler: Handler? = null

    /**
     * True from `showRoundEnded` until the next `showDrawTurn`. While it is true, player changes
     * rebuild the scorecard immediately.
     */
    private var scorecardShown = false

    /**
     * The latest round parsed from `clueRef`. The timer, the guess watcher, the accept button and
     * `endGame` all read it, and they do nothing while it is null.
     */
    private var currentRound: WordDrawing? = null
    /**
     * Holds whole seconds, because the timer subtracts a seconds count from it. Null until the
     * first value arrives from `timePerTurnRef`.
     */
    private var timePerTurn: Long? = null
    /**
     * Holds milliseconds, because the timer adds it before dividing by 1000. Null until
     * `timeOffsetRef` delivers a value, and the countdown text is not updated while it is null.
     */
    private var timeOffset: Long? = null
    private var gameOver = false

    /**
     * Both lists are filled only by the Firebase child listeners and are never cleared here.
     */
    private val players = LeaderboardList()
    private val guesses = AnswerList()

    /**
     * The last uploaded Base64 frame, used by `captureDrawing` to skip uploads when the drawing
     * has not changed.
     */
    private var currentImage: String? = ""

    private lateinit var imageLoader: AvatarLoader

    fun getConfig() = pictionaryConfig

    fun bind(
        view: View,
        pictionaryId: String,
        creatorRef: DatabaseReference,
        playersRef: DatabaseReference,
        clueRef: DatabaseReference,
        imageRef: DatabaseReference,
        guessesRef: DatabaseReference,
        timePerTurnRef: DatabaseReference,
        timeOffsetRef: DatabaseReference
    ) {
        // The references must be assigned before `listenToFirebase` runs, because its listeners
        // read these `lateinit` fields.
        this.view = view
        this.pictionaryId = pictionaryId
        this.playersRef = playersRef
        this.clueRef = clueRef
        this.imageRef = imageRef
        this.guessesRef = guessesRef
        this.timePerTurnRef = timePerTurnRef
        this.timeOffsetRef = timeOffsetRef
        imageLoader = AvatarLoader()
        listenToFirebase()
        applyTheme()
        noOp()
    }

    /**
     * Does nothing before `bind`, because the `isInitialized` check guards the view lookup.
     */
    fun hide() {
        if (this::view.isInitialized) {
            view.findViewById<RelativeLayout>(R.id.game_play_container).visibility = View.GONE
        }
    }

    /**
     * Marks the game over and redraws the last round's ending. Calls made before any round has
     * arrived only set the flag, which `showRound` then honours for every later snapshot.
     */
    fun endGame() {
        gameOver = true
        currentRound?.let { showRoundEnded(it) }
    }

    fun show() {
        if (this::view.isInitialized) {
            view.findViewById<RelativeLayout>(R.id.game_play_container).visibility = View.VISIBLE
        }
    }

    /**
     * A null snapshot value is skipped in every listener below, so deleted nodes never clear the
     * cached state.
     */
    private fun listenToFirebase() {
        timePerTurnRef.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                snapshot.value?.let {
                    // The cast expects Firebase to return a whole number as `Long`; a stored
                    // decimal or string would throw `ClassCastException` here.
                    timePerTurn = it as Long
                }
            }
        })
        timeOffsetRef.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                snapshot.value?.let {
                    timeOffset = it as Long
                }
            }
        })
        clueRef.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                ToastUtils.showInfoToast(activity, "Created ref error ${error}")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                snapshot.value?.let {
                    // The snapshot's map is round-tripped through Gson to JSON text and parsed, so
                    // `WordDrawing` can be built from the app's JSON object type.
                    val round = WordDrawing(JsonParser.parseObject(Gson().toJson(it).toString()))
                    showRound(round)
                }
            }

        })
        playersRef.addChildEventListener(object : ChildEventListener {

            override fun onCancelled(error: DatabaseError) {

            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

            }

            // A changed player entry is passed to `removePlayer`, which updates the matching entry
            // in `players` rather than removing it.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                snapshot.value?.let {
                    val player = LeaderboardEntry(
                        JsonParser.parseObject(
                            Gson().toJson(
                                it
                            ).toString()
                        )
                    )
                    removePlayer(player)
                }
            }

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                snapshot.value?.let {
                    val player = LeaderboardEntry(
                        JsonParser.parseObject(
                            Gson().toJson(
                                it
                            ).toString()
                        )
                    )
                    addPlayer(player)
                }
            }

            // Removals are ignored, so a player who leaves stays on the scorecard.
            override fun onChildRemoved(snapshot: DataSnapshot) {

            }

        })
        // Firebase delivers the six latest guesses by `time` in ascending order, and each one is
        // prepended by `addGuess`. The newest therefore ends up at index 0. Later guesses arrive
        // through `onChildAdded` as they are written.
        guessesRef.orderByChild("time")
            .limitToLast(6)
            .addChildEventListener(object : ChildEventListener {

                override fun onCancelled(error: DatabaseError) {

                }

                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

                }

                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

                }

                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    snapshot.value?.let {
                        val guess =
                            Answer(JsonParser.parseObject(Gson().toJson(it).toString()))
                        addGuess(guess)
                    }
                }

                override fun onChildRemoved(snapshot: DataSnapshot) {

                }

            })
        imageRef.addValueEventListener(ImageRefListener())
        // Both controls are wired once here, and their handlers check the current user against
        // `currentRound` on each event.
        view.findViewById<Button>(R.id.game_play_accept_clue).setOnClickListener(AcceptClickListener())
        view.findViewById<PinView>(R.id.game_play_guess_box).addTextChangedListener(GuessTextWatcher())
        view.findViewById<Button>(R.id.game_play_clear_canvas).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@GamePlayController.view.findViewById<SignaturePad>(R.id.game_play_drawing_pad).clear()
            }
        })
    }

    /**
     * Both round labels show a 1-based position. For example, position 0 of 5 reads "Round 1 / 5".
     */
    private fun showRound(round: WordDrawing) {
        currentRound = round
        view.findViewById<TextView>(R.id.game_play_round_status).text =
            "${localiser.getString("pictionary.label.round")} ${round.position + 1} / ${round.totalRounds}"
        view.findViewById<TextView>(R.id.round_details).text =
            "${localiser.getString("pictionary.label.round")} ${round.position + 1} / ${round.totalRounds}"

        // `gameOver` forces the ended layout whatever the status. Status 0 means the round has
        // ended and 1 means it is being drawn. Any other status only updates the labels.
        if (round.status == 0 || gameOver) {
            showRoundEnded(round)
        } else if (round.status == 1) {
            showDrawTurn(round)
        }
    }

    /**
     * Resets the previous round's canvas, frame and scorecard, then gives the drawer and the
     * guessers different controls.
     */
    private fun showDrawTurn(round: WordDrawing) {
        scorecardShown = false
        view.findViewById<SignaturePad>(R.id.game_play_drawing_pad).clear()
        view.findViewById<AspectImageView>(R.id.game_play_display_pad).setImageDrawable(null)
        view.findViewById<CardView>(R.id.game_play_scorecard).visibility = View.GONE
        view.findViewById<ImageView>(R.id.game_play_scorecard_overlay).visibility = View.GONE
        view.findViewById<TextView>(R.id.game_play_current_player_status).text =
            "${round.drawer.firstName} ${localiser.getString("pictionary.label.is_drawing")}"
        imageLoader.loadImage(
            view.findViewById<AvatarView>(R.id.game_play_current_player),
            round.drawer.photoUrl,
            round.drawer.firstName
        )
        // The `PinView` gets one box per letter, so a 5-letter word shows five boxes and
        // `GuessTextWatcher` submits once all five are filled.
        view.findViewById<PinView>(R.id.game_play_guess_box).itemCount = round.word.length
        view.findViewById<PinView>(R.id.game_play_guess_box).alpha = 1f
        userService.getCurrentUser()?.let { user ->
            if (round.drawer.id == user.id) {
                // The drawer sees the word and draws; the guesses list moves to the bottom corner
                view.findViewById<PinView>(R.id.game_play_guess_box).isEnabled = false
                // This `setText` fires `GuessTextWatcher`, but the watcher skips submission
                // because the current user is the drawer.
                view.findViewById<PinView>(R.id.game_play_guess_box).setText(round.word)
                view.findViewById<AspectImageView>(R.id.game_play_display_pad).visibility = View.GONE
                view.findViewById<SignaturePad>(R.id.game_play_drawing_pad).visibility = View.VISIBLE
                view.findViewById<Button>(R.id.game_play_clear_canvas).visibility = View.VISIBLE
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                view.findViewById<RelativeLayout>(R.id.game_play_guesses_container).layoutParams = params
                view.findViewById<RelativeLayout>(R.id.game_play_guesses_container).requestLayout()
                // Starts the 200 ms upload loop, which runs until `showRoundEnded` calls
                // `cancelDrawingUpdates`.
                captureDrawing()
            } else {
                // Guessers see the guesses list raised 72 dp above the bottom of the input
                // container at the end edge. They see the decoded frame instead of the drawing
                // pad.
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.game_play_guess_input_container)
                params.bottomMargin = ImageUtils.dpToPx(activity, 72)
                view.findViewById<RelativeLayout>(R.id.game_play_guesses_container).layoutParams = params
                view.findViewById<RelativeLayout>(R.id.game_play_guesses_container).requestLayout()
                view.findViewById<AspectImageView>(R.id.game_play_display_pad).visibility = View.VISIBLE
                view.findViewById<SignaturePad>(R.id.game_play_drawing_pad).visibility = View.GONE
                view.findViewById<Button>(R.id.game_play_clear_canvas).visibility = View.GONE
                view.findViewById<PinView>(R.id.game_play_guess_box).isEnabled = true
                view.findViewById<PinView>(R.id.game_play_guess_box).setText("")
            }
        }
        // The countdown starts for every device, including when no current user is available.
        startTimer()
    }

    /**
     * Shown both between rounds and at game end. It clears the canvases, stops the drawing and
     * timer loops, shows the scorecard, and sets the accept button for the current user.
     */
    private fun showRoundEnded(round: WordDrawing) {
        scorecardShown = true
        view.findViewById<SignaturePad>(R.id.game_play_drawing_pad).clear()
        view.findViewById<AspectImageView>(R.id.game_play_display_pad).setImageDrawable(null)
        if (!gameOver) {
            view.findViewById<TextView>(R.id.game_play_current_player_status).text =
                localiser.getString("pictionary.label.wait_next_round")
            imageLoader.loadImage(
                view.findViewById<AvatarView>(R.id.game_play_current_player),
                round.drawer.photoUrl,
                round.drawer.firstName
            )
        } else {
            view.findViewById<TextView>(R.id.game_play_current_player_status).text =
                localiser.getString("pictionary.label.game_over")
        }

        view.findViewById<CardView>(R.id.game_play_scorecard).visibility = View.VISIBLE
        cancelDrawingUpdates()
        stopTimer()
        userService.getCurrentUser()?.let { user ->
            if (!gameOver) {
                // Only the user named as this round's drawer gets an enabled Start button.
                // Everyone else sees a dimmed "waiting for" button with the drawer's first name.
                if (round.drawer.id == user.id) {
                    view.findViewById<Button>(R.id.game_play_accept_clue).isEnabled = true
                    view.findViewById<Button>(R.id.game_play_accept_clue).alpha = 1f
                    view.findViewById<Button>(R.id.game_play_accept_clue).text =
                        localiser.getString("pictionary.label.start")
                    view.findViewById<TextView>(R.id.game_play_scorecard_your_turn).text = localiser.getString("pictionary.label.your_turn")
                    view.findViewById<TextView>(R.id.game_play_scorecard_your_turn).visibility = View.VISIBLE
                } else {
                    view.findViewById<Button>(R.id.game_play_accept_clue).isEnabled = false
                    view.findViewById<Button>(R.id.game_play_accept_clue).alpha = 0.5f
                    view.findViewById<Button>(R.id.game_play_accept_clue).text =
                        "${localiser.getString("pictionary.label.waiting_for")} ${round.drawer.firstName}"
                    view.findViewById<TextView>(R.id.game_play_scorecard_your_turn).visibility = View.GONE
                }
            } else {
                view.findViewById<Button>(R.id.game_play_accept_clue).isEnabled = false
                view.findViewById<Button>(R.id.game_play_accept_clue).alpha = 0.5f
                view.findViewById<Button>(R.id.game_play_accept_clue).text =
                    localiser.getString("pictionary.label.game_over")
                view.findViewById<TextView>(R.id.game_play_scorecard_your_turn).visibility = View.GONE
            }
        }
        // The scorecard is rebuilt here and again on each player change while `scorecardShown`
        // stays true.
        updateScorecard()
    }

    /**
     * Rebuilds the layout manager and a fresh adapter over `players` on every call instead of
     * updating an existing adapter.
     */
    private fun updateScorecard() {
        view.findViewById<RecyclerView>(R.id.game_play_scorecard_list).layoutManager =
            LinearLayoutManager(
                activity
            )
        view.findViewById<ImageView>(R.id.game_play_scorecard_overlay).visibility = View.VISIBLE
        val elements = Source.fromList(players, 0)
        val adapter = Adapter.Builder(fragment)
        adapter.addSource(elements)
        // Each score card is styled in `onBind` and filled in `data` with the player's avatar,
        // full name and total points.
        adapter.addPresenter(
            CardElement(
                activity,
                R.layout.pictionary_player_score_card,
                0,
                onClick = ScoreCardBinder::bind,
                onBind = { holder, _ ->
                    val container = holder.itemView.findViewById<RelativeLayout>(R.id.player_score_card)
                    themer.styleCardAll(
                        container,
                        listOf(holder.itemView.findViewById<TextView>(R.id.player_name)),
                        listOf(
                            holder.itemView.findViewById<TextView>(R.id.player_score)
                        )
                    )
                    holder.itemView.findViewById<RelativeLayout>(R.id.player_score_card).setBackgroundColor(
                        themer.parseColor(
                            pictionaryConfig.cardBackgroundColor
                        )
                    )
                    holder.itemView.findViewById<TextView>(R.id.player_name)
                        .setTextColor(themer.parseColor(pictionaryConfig.cardTextColor))
                    holder.itemView.findViewById<TextView>(R.id.player_score)
                        .setTextColor(themer.parseColor(pictionaryConfig.cardTextColor))
                },
                data = { view, holder, player ->
                    imageLoader.loadImage(
                        holder.itemView.findViewById<AvatarView>(R.id.player_image),
                        player.getUser().photoUrl,
                        player.getUser().firstName
                    )
                    holder.itemView.findViewById<TextView>(R.id.player_name).text = player.getUser().fullName
                    holder.itemView.findViewById<TextView>(R.id.player_score).text =
                        "${player.totalScore} ${localiser.getString("pictionary.label.points")}"
                }
            )
        )
        adapter.into(view.findViewById<RecyclerView>(R.id.game_play_scorecard_list))
    }

    /**
     * Passed as the score card's `onClick`, and its empty body makes taps do nothing.
     */
    object ScoreCardBinder {
        fun bind(
            page: com.otaliastudios.elements.Page,
            holder: Presenter.Holder,
            element: com.otaliastudios.elements.Element<LeaderboardEntry>
        ) {
        }
    }

    /**
     * The newest guess goes to index 0, and only the first six are handed to the adapter. The list
     * uses a reversed vertical layout, so index 0 is drawn at the bottom.
     */
    private fun addGuess(guess: Answer) {
        guesses.add(0, guess)
        view.findViewById<RecyclerView>(R.id.game_play_guesses_list).layoutManager =
            LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                true
            )
        val elements = Source.fromList(guesses.take(6), 0)
        val adapter = Adapter.Builder(fragment)
        adapter.addSource(elements)
        adapter.addPresenter(
            CardElement(
                activity,
                R.layout.pictionary_player_guess_card,
                0,
                onClick = GuessCardBinder::bind,
                onBind = { holder, _ ->
                    val container =
                        holder.itemView.findViewById<RelativeLayout>(R.id.game_play_guess_container)
                    container.setBackgroundColor(themer.clearColor())
                    holder.itemView.findViewById<TextView>(R.id.game_play_guess_text).setTextColor(
                        themer.darkOverlayColor()
                    )
                },
                data = { view, holder, guess ->
                    // Older guesses fade out, one sixth of opacity per position
                    val position = holder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        // Alpha falls by one sixth per adapter position. Position 0 gives (6 −
                        // 0)/6 = 1, position 3 gives 0.5, and position 5 gives about 0.17.
                        // `take(6)` keeps positions below 6, so the 0 branch is reached only if
                        // more items appear.
                        val ratio = (6f - position.toFloat()) * (1f / 6f)
                        if (ratio >= 1f) {
                            holder.itemView.findViewById<RelativeLayout>(R.id.game_play_guess_container).alpha =
                                1f
                        } else if (ratio <= 0f) {
                            holder.itemView.findViewById<RelativeLayout>(R.id.game_play_guess_container).alpha =
                                0f
                        } else {
                            holder.itemView.findViewById<RelativeLayout>(R.id.game_play_guess_container).alpha =
                                ratio
                        }
                    }
                    imageLoader.loadImage(
                        holder.itemView.findViewById<AvatarView>(R.id.game_play_guess_player),
                        guess.getUser().photoUrl,
                        guess.getUser().firstName
                    )
                    if (guess.isCorrect) {
                        // A correct guess shows a congratulation line in place of the guessed
                        // word, so the answer is not shown to the other players.
                        holder.itemView.findViewById<TextView>(R.id.game_play_guess_text).text =
                            "${guess.user.firstName} ${localiser.getString("pictionary.label.guessed_correctly")}"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.game_play_guess_text).text =
                            "${guess.user.firstName} - ${guess.text}"
                    }
                }
            )
        )
        adapter.into(view.findViewById<RecyclerView>(R.id.game_play_guesses_list))
    }

    /**
     * `LeaderboardList.add` decides how entries are stored. This method only refreshes the visible
     * scorecard.
     */
    private fun addPlayer(player: LeaderboardEntry) {
        players.add(player)
        if (scorecardShown) {
            updateScorecard()
        }
    }

    /**
     * Calls `updateEntry` on `players`, so an entry changed in Firebase is updated in place rather
     * than dropped.
     */
    private fun removePlayer(player: LeaderboardEntry) {
        players.updateEntry(player)
        if (scorecardShown) {
            updateScorecard()
        }
    }

    // Uploads the drawing as Base64 PNG whenever it changes, polling every 200 ms
    private fun captureDrawing() {
        SafeExecutor.runSafely(object : Action {
            override fun execute() {
                // Renders the pad at a fixed 256 × 192 size so every uploaded frame has the same
                // dimensions.
                val bitmap = view.findViewById<SignaturePad>(R.id.game_play_drawing_pad).getFixedSizeSignatureBitmap(128 * 2, 96 * 2)
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val byteArray = stream.toByteArray()
                val newImage = Base64.encodeToString(byteArray, Base64.DEFAULT)
                // Compares the whole Base64 string, so an unchanged drawing causes no database
                // write during the 200 ms polling.
                if (currentImage != newImage) {
                    currentImage = newImage
                    imageRef.setValue(currentImage)
                }
            }
        })
        // Clears any pending tick before creating a new handler, so repeated calls never leave two
        // upload loops running.
        drawHandler?.removeCallbacksAndMessages(null)
        drawHandler = Handler(Looper.getMainLooper())
        drawHandler?.postDelayed(object : Runnable {
            override fun run() {
                captureDrawing()
            }
        }, 200)
    }

    /**
     * Re-posts itself every 200 ms until `stopTimer` removes the pending callback. It clears any
     * earlier tick first so only one chain runs.
     */
    private fun startTimer() {
        view.findViewById<TextView>(R.id.game_play_time_elapsed).visibility = View.VISIBLE
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = Handler(Looper.getMainLooper())
        timerHandler?.postDelayed(object : Runnable {
            override fun run() {
                currentRound?.let { round ->
                    timeOffset?.let { timeOffset ->
                        val now = Date()
                        // Elapsed whole seconds are (now − round start + offset) / 1000, using
                        // integer division. For example, now = 100000 ms, start = 70000 ms and
                        // offset = 2000 ms give 32 s. With `timePerTurn` = 60 the label reads "28
                        // seconds"; with 30 the result is −2 and the label shows the ending text.
                        val timeTaken = (now.time - round.time.time + timeOffset) / 1000
                        timePerTurn?.let {
                            val remaining = it - timeTaken
                            if (remaining > 0) {
                                view.findViewById<TextView>(R.id.game_play_time_elapsed).text =
                                    "$remaining ${localiser.getString("pictionary.label.seconds")}"
                            } else {
                                view.findViewById<TextView>(R.id.game_play_time_elapsed).text =
                                    localiser.getString("pictionary.label.ending")
                            }

                        }
                    }
                }
                // Reschedules even when the round, offset or turn length is still null, so the
                // countdown appears as soon as all three are known.
                startTimer()
            }
        }, 200)
    }

    /**
     * Removes only the pending tick; a capture already running completes, but it is no longer
     * rescheduled once its callback is removed.
     */
    private fun cancelDrawingUpdates() {
        drawHandler?.removeCallbacksAndMessages(null)
    }

    private fun stopTimer() {
        view.findViewById<TextView>(R.id.game_play_time_elapsed).visibility = View.GONE
        timerHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * The headline bar and the guess input use the card text colour as background and the card
     * background colour as text, which reverses the score cards' scheme.
     */
    private fun applyTheme() {
        themer.styleGradientCard(
            view.findViewById<RelativeLayout>(R.id.pictionary_fragment_game_play)
        )
        themer.styleCard(
            view.findViewById<RelativeLayout>(R.id.game_play_headline_container),
            emptyList(),
            listOf(
                view.findViewById<TextView>(R.id.game_play_current_player_status)
            )
        )
        themer.styleCardAll(
            view.findViewById<AspectRelativeLayout>(R.id.game_play_drawing_area_container),
            emptyList(),
            listOf(
                view.findViewById<TextView>(R.id.game_play_round_status),
                view.findViewById<TextView>(R.id.game_play_time_elapsed)
            )
        )
        themer.styleCardAll(
            view.findViewById<CardView>(R.id.game_play_scorecard),
            listOf(
                view.findViewById<TextView>(R.id.game_play_scorecard_your_turn)
            ),
            listOf(
                view.findViewById<TextView>(R.id.round_details)
            )
        )
        // The same background image is loaded into both the page background and the overlay shown
        // behind the scorecard.
        Picasso.get().load(pictionaryConfig.backgroundImageUrl).into(
            view.findViewById<ImageView>(R.id.game_play_bg_image)
        )
        Picasso.get().load(pictionaryConfig.backgroundImageUrl).into(
            view.findViewById<ImageView>(R.id.game_play_scorecard_overlay)
        )
        view.findViewById<RelativeLayout>(R.id.game_play_headline_container).setBackgroundColor(
            themer.parseColor(
                pictionaryConfig.cardTextColor
            )
        )
        view.findViewById<TextView>(R.id.game_play_current_player_status).setTextColor(
            themer.parseColor(
                pictionaryConfig.cardBackgroundColor
            )
        )
        view.findViewById<RelativeLayout>(R.id.game_play_guess_input_container).setBackgroundColor(
            themer.parseColor(
                pictionaryConfig.cardTextColor
            )
        )
        view.findViewById<PinView>(R.id.game_play_guess_box).setLineColor(
            themer.parseColor(pictionaryConfig.cardBackgroundColor)
        )
        view.findViewById<PinView>(R.id.game_play_guess_box).setTextColor(
            themer.parseColor(
                pictionaryConfig.cardBackgroundColor
            )
        )
        view.findViewById<PinView>(R.id.game_play_guess_box).setCursorColor(
            themer.parseColor(
                pictionaryConfig.cardBackgroundColor
            )
        )
        view.findViewById<Button>(R.id.game_play_clear_canvas).text = localiser.getString("pictionary.label.redraw")
        view.findViewById<CardView>(R.id.game_play_scorecard).setCardBackgroundColor(
            themer.parseColor(
                pictionaryConfig.cardBackgroundColor
            )
        )
        view.findViewById<TextView>(R.id.round_details).setTextColor(
            themer.parseColor(
                pictionaryConfig.cardTextColor
            )
        )
        view.findViewById<TextView>(R.id.game_play_scorecard_your_turn).setTextColor(
            themer.parseColor(
                pictionaryConfig.cardTextColor
            )
        )
        themer.styleButtonsPrimary(
            listOf(
                view.findViewById<Button>(R.id.game_play_accept_clue)
            ),
            themer.parseColor(pictionaryConfig.buttonBackgroundColor),
            themer.parseColor(pictionaryConfig.buttonTextColor),
            themer.parseColor(pictionaryConfig.buttonBorderColor)
        )
        themer.styleButtonsPrimary(
            listOf(
                view.findViewById<Button>(R.id.game_play_clear_canvas)
            ),
            themer.parseColor(pictionaryConfig.buttonBackgroundColor),
            themer.parseColor(pictionaryConfig.buttonTextColor),
            themer.parseColor(pictionaryConfig.buttonBorderColor)
        )
    }

    private fun noOp() {

    }

    /**
     * Passed as the guess card's `onClick`, and its empty body makes taps do nothing.
     */
    object GuessCardBinder {
        fun bind(
            page: com.otaliastudios.elements.Page,
            holder: Presenter.Holder,
            element: com.otaliastudios.elements.Element<Answer>
        ) {
        }
    }

    inner class GuessTextWatcher : TextWatcher {
        // Submits the guess once every box of the pin view is filled
        override fun afterTextChanged(editable: Editable?) {
            // Submits only for a non-drawer user with a current round, and only when the typed
            // length equals the word length. Clearing the box back to "" does not submit unless
            // the word itself is empty.
            userService.getCurrentUser()?.let { user ->
                currentRound?.let { round ->
                    if (round.drawer.id != user.id) {
                        val guess = editable.toString()
                        if (guess.length == round.word.length) {
                            // The box is disabled and the input dimmed while the request is in
                            // flight, which blocks a second submission of the same guess.
                            view.findViewById<PinView>(R.id.game_play_guess_box).isEnabled = false
                            view.findViewById<RelativeLayout>(R.id.game_play_guess_input_container).alpha =
                                0.5f
                            pictionaryService.submitGuess(
                                pictionaryId,
                                guess,
                                GuessCheckCallback(round, guess, user, editable)
                            )
                        }
                    }
                }
            }
        }

        override fun beforeTextChanged(
            charSequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int
        ) {

        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        inner class GuessCheckCallback(
            private val round: WordDrawing,
            private val guess: String,
            user: User,
            editable: Editable?
        ) : LoadCallback<GameRoom>() {

            /**
             * Re-enables and clears the box so the player can retry. Clearing fires the watcher
             * again, but with zero length.
             */
            override fun onFailure(errors: MutableList<String>) {
                view.findViewById<PinView>(R.id.game_play_guess_box).isEnabled = true
                view.findViewById<RelativeLayout>(R.id.game_play_guess_input_container).alpha = 1f
                view.findViewById<PinView>(R.id.game_play_guess_box).setText("")
                ToastUtils.showInfoToast(activity, "Failed to submit guess")
            }

            override fun onSuccess(data: GameRoom) {
                // Compares ignoring case under `Locale.ROOT`, so "Apple" matches "apple" on every
                // device locale. A correct guess leaves the box disabled for the rest of the
                // round.
                if (round.word.toLowerCase(Locale.ROOT) == guess.toLowerCase(Locale.ROOT)) {
                    view.findViewById<RelativeLayout>(R.id.game_play_guess_input_container).alpha = 1f
                    ToastUtils.showErrorToast(activity, localiser.getString("pictionary.label.guess_correct"))
                } else {
                    // A wrong guess re-enables and empties the box so the player can type again.
                    ToastUtils.showWarningToast(activity, localiser.getString("pictionary.label.guess_wrong"))
                    view.findViewById<PinView>(R.id.game_play_guess_box).isEnabled = true
                    view.findViewById<RelativeLayout>(R.id.game_play_guess_input_container).alpha = 1f
                    view.findViewById<PinView>(R.id.game_play_guess_box).setText("")
                }
            }

        }
    }

    /**
     * Every device, the drawer included, receives each uploaded frame. On the drawer's device the
     * display pad is hidden during the turn.
     */
    inner class ImageRefListener : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            ToastUtils.showInfoToast(activity, "Error")
        }

        /**
         * Each non-null frame is decoded inside `SafeExecutor.runSafely`.
         */
        override fun onDataChange(snapshot: DataSnapshot) {
            snapshot.value?.let {
                SafeExecutor.runSafely(
                    ImageDecodeTask(
                        it
                    )
                )
            }
        }

        inner class ImageDecodeTask(private val encoded: Any) : Action {
            override fun execute() {
                // Reverses the upload step in `captureDrawing`, from Base64 text to PNG bytes to a
                // bitmap shown on the display pad.
                val decodedString = Base64.decode(encoded.toString(), Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                view.findViewById<AspectImageView>(R.id.game_play_display_pad)
                    .setImageBitmap(bitmap)
            }

        }
    }

    inner class AcceptClickListener : View.OnClickListener {
        /**
         * Only the current round's drawer can start it. The button is disabled and relabelled
         * before `startClue` is called, so repeated taps send no further requests.
         */
        override fun onClick(clickedView: View?) {
            userService.getCurrentUser()?.let { user ->
                currentRound?.let { round ->
                    if (user.id == round.drawer.id) {
                        view.findViewById<Button>(R.id.game_play_accept_clue).isEnabled = false
                        view.findViewById<Button>(R.id.game_play_accept_clue).alpha = 0.5f
                        view.findViewById<Button>(R.id.game_play_accept_clue).text =
                            localiser.getString("pictionary.label.starting_round")
                        pictionaryService.startClue(
                            pictionaryId,
                            round.id,
                            StartRoundCallback(user)
                        )
                    } else {
                        ToastUtils.showInfoToast(activity, "You cannot start this round")
                    }
                }
            }
        }

        /**
         * Failure restores the Start button and shows a toast. Success changes nothing here, so
         * the button stays disabled until `showRoundEnded` sets it again.
         */
        inner class StartRoundCallback(user: User) : LoadCallback<GameRoom>() {
            override fun onFailure(errors: MutableList<String>) {
                view.findViewById<Button>(R.id.game_play_accept_clue).isEnabled = true
                view.findViewById<Button>(R.id.game_play_accept_clue).alpha = 1f
                view.findViewById<Button>(R.id.game_play_accept_clue).text =
                    localiser.getString("pictionary.label.start")
                ToastUtils.showErrorToast(activity, "Clue start failed")
            }

            override fun onSuccess(data: GameRoom) {

            }
        }
    }
}
