/*
 * Runs a pictionary game screen backed by a separately named Firebase app and its Realtime
 * Database. onCreate reads the feature and optional game id from the arguments and builds the
 * create-game, lobby and gameplay controllers. Without a game id, initViews2 shows the create-game
 * presenter, whose selection callback supplies the id. observePictionary then attaches a
 * StatusListener to the game's status node. Each status change hides all controllers and binds and
 * shows the lobby or gameplay one, and the tracked listener is detached when observing again or
 * when the view is destroyed.
 */
package io.aida.plato.activities.pictionary

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app
import com.squareup.picasso.Picasso

import io.aida.plato.base.StarterFragment
import io.aida.plato.ids.ResourceIds
import io.aida.plato.activities.pictionary.lobby.CreateGamePresenter
import io.aida.plato.activities.pictionary.lobby.GameLobbyController
import io.aida.plato.activities.pictionary.lobby.GamePlayController
import io.aida.plato.activities.pictionary.lobby.PictionaryCallback
import io.aida.plato.models.Feature
import io.aida.plato.models.GameRoom
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.PictionaryRepository
import io.aida.plato.util.ToastUtils
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R

class PictionaryFragment : StarterFragment() {

    private lateinit var featureId: String
    private var pictionaryId: String? = null
    /**
     * Set to true by startGame and not reset in this class; a finished status uses it to bind
     * gameplay only if that has not happened yet.
     */
    private var started = false
    private lateinit var pictionaryRef: DatabaseReference
    private lateinit var feature: Feature
    private lateinit var pictionaryConfig: PictionaryStyle
    private lateinit var pictionaryCreateGameComponent: CreateGamePresenter
    private lateinit var pictionaryGameLobbyComponent: GameLobbyController
    private lateinit var pictionaryGamePlayComponent: GamePlayController
    private lateinit var pictionaryService: PictionaryRepository
    private lateinit var app: FirebaseApp
    private lateinit var database: FirebaseDatabase
    /**
     * The node and listener currently attached, kept together so the listener can be detached;
     * both stay null until a game id is observed.
     */
    private var observedStatusRef: DatabaseReference? = null
    private var statusListener: ValueEventListener? = null

    override fun getLayoutResId() = R.layout.pictionary_game

    override fun initViews() {

    }

    override fun initListeners() {

    }

    /**
     * Does nothing while pictionaryId is null, so it is safe to call before a game is chosen.
     */
    private fun observePictionary() {
        pictionaryId?.let {
            // Game data lives under organisation identifier, feature id, then pictionaries and the
            // game id.
            pictionaryRef = database.getReference("${level.organisationIdentifier}/$featureId/pictionaries/${pictionaryId}")
            val statusRef = pictionaryRef.child("status")
            val creatorRef = pictionaryRef.child("creator")
            val playersRef = pictionaryRef.child("players")
            val codeRef = pictionaryRef.child("code")
            val clueRef = pictionaryRef.child("clue")
            val imageRef = pictionaryRef.child("image")
            val guessesRef = pictionaryRef.child("guesses")
            val timePerTurnRef = pictionaryRef.child("time_per_turn")
            // Realtime Database's special serverTimeOffset location, handed to gameplay as its
            // time offset reference.
            val connectedRef = database.getReference("/.info/serverTimeOffset")
            // Detaches any earlier listener first; otherwise choosing a game a second time would
            // leave two listeners switching the UI.
            statusListener?.let { old -> observedStatusRef?.removeEventListener(old) }
            val listener = StatusListener(creatorRef, playersRef, codeRef, clueRef, timePerTurnRef, connectedRef, imageRef, guessesRef, this)
            // A value listener is called once with the current value as soon as it is attached, so
            // the right view appears immediately.
            statusRef.addValueEventListener(listener)
            observedStatusRef = statusRef
            statusListener = listener
        }
    }

    /**
     * Hides all three controllers so that only the one shown next is visible.
     */
    private fun releaseComponents() {
        pictionaryCreateGameComponent.hideCreateGame()
        pictionaryGameLobbyComponent.hideLobby()
        pictionaryGamePlayComponent.hide()
    }

    private fun startGame(creatorRef: DatabaseReference,
                          playersRef: DatabaseReference,
                          codeRef: DatabaseReference,
                          clueRef: DatabaseReference,
                          timePerTurnRef: DatabaseReference,
                          connectedRef: DatabaseReference,
                          imageRef: DatabaseReference,
                          guessesRef: DatabaseReference) {
        releaseComponents()
        started = true
        // The non-null assertion holds because only observePictionary creates the listener that
        // calls this, and it runs only when the id is set.
        pictionaryGamePlayComponent.bind(requireView(), pictionaryId!!, creatorRef, playersRef, clueRef, imageRef,guessesRef, timePerTurnRef, connectedRef)
        pictionaryGamePlayComponent.show()
    }

    private fun showLobby(creatorRef: DatabaseReference,
                          playersRef: DatabaseReference,
                          codeRef: DatabaseReference) {

        releaseComponents()
        // As with startGame, the id was set before the listener calling this existed.
        pictionaryGameLobbyComponent.bind(requireView(), pictionaryId!!, creatorRef, playersRef, codeRef)
        pictionaryGameLobbyComponent.showLobby()
    }

    override fun initData() {}

    override fun onPauseCleanup() {}

    /**
     * In both branches the progress indicator fades out once setup has been started.
     */
    override fun initViews2() {
        if (pictionaryId == null) {
            pictionaryCreateGameComponent.init(requireView(), object : PictionaryCallback {
                override fun onSelected(pictionary: GameRoom) {
                    // Stores the chosen game's id so observePictionary, and the later bind calls,
                    // can use it.
                    this@PictionaryFragment.pictionaryId = pictionary.id
                    observePictionary()
                }

                override fun onDismiss() {
                    ToastUtils.showInfoToast(activity, "Fail")
                }
            })
            pictionaryCreateGameComponent.showCreateGame()
        } else {
            observePictionary()
        }
        fadeOutProgress()
    }

    /**
     * Restyles the card and loads the configured background image into the game background view
     * through Picasso.
     */
    override fun refresh() {
        themer.styleGradientCard(requireView())

        Picasso.get().load(pictionaryConfig.backgroundImageUrl)
                .into(requireView().findViewById<View>(ResourceIds.game_bg_image) as ImageView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments and feature_id are required and throw if absent; pictionary_id may be missing,
        // which leads to the create-game flow.
        arguments!!.let {
            featureId = it.getString("feature_id")!!
            pictionaryId = it.getString("pictionary_id")
        }

        // Throws if the current organisation has no feature with this id.
        feature = OrganisationRepository(requireActivity(), level).currentOrganisation.getFeature(featureId)!!
        pictionaryConfig = PictionaryStyle(feature.featureConfig)
        val platoApp = OrganisationRepository(requireActivity(), level).currentOrganisation
        pictionaryService = PictionaryRepository(requireActivity(), level, featureId)

        pictionaryCreateGameComponent = CreateGamePresenter(this, requireActivity(), platoApp, featureId, themer, localiser, pictionaryService, userService, pictionaryConfig)
        pictionaryGameLobbyComponent = GameLobbyController(this, requireActivity(), level.organisationIdentifier, featureId, themer, localiser, pictionaryService, userService, pictionaryConfig)
        pictionaryGamePlayComponent = GamePlayController(this, requireActivity(), level.organisationIdentifier, featureId, themer, localiser, pictionaryService, userService, pictionaryConfig)

        // Firebase.app throws if no app with this name has been initialised.
        app = Firebase.app("drawing-app")

        database = Firebase.database(app, "https://drawing-game.example/")



    }

    /**
     * Detaches the status listener before the view goes, because its callbacks call requireView
     * through showLobby and startGame.
     */
    override fun onDestroyView() {
        statusListener?.let { observedStatusRef?.removeEventListener(it) }
        statusListener = null
        observedStatusRef = null
        super.onDestroyView()
    }

    /**
     * Turns each status value into a call on the fragment, passing along the child references of
     * the game node.
     */
    class StatusListener(private val creatorRef: DatabaseReference,
                         private val playersRef: DatabaseReference,
                         private val codeRef: DatabaseReference,
                         private val clueRef: DatabaseReference,
                         private val timePerTurnRef: DatabaseReference,
                         private val timeOffsetRef: DatabaseReference,
                         private val imageRef: DatabaseReference,
                         private val guessesRef: DatabaseReference,
                         private val fragment: PictionaryFragment) : ValueEventListener {


        override fun onCancelled(error: DatabaseError) {
            ToastUtils.showInfoToast(fragment.requireActivity(), "Failed to get status")
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            // A missing status node yields a null value and is ignored; values outside 0 to 2
            // match no branch and do nothing.
            snapshot.value?.let { status ->
                // 0 = waiting in the lobby, 1 = game in play, 2 = game finished
                when (status as Long) {
                    0L -> {
                        fragment.showLobby(creatorRef, playersRef, codeRef)
                    }
                    1L -> {
                        // Each delivery of status 1 hides everything and rebinds gameplay.
                        fragment.startGame(creatorRef, playersRef, codeRef, clueRef, timePerTurnRef, timeOffsetRef, imageRef,guessesRef)
                    }
                    2L -> {
                        // Example: opening a game already at status 2 leaves started false, so
                        // gameplay is bound and shown first, then endGame runs on it.
                        if (!fragment.started) {
                            fragment.startGame(creatorRef, playersRef, codeRef, clueRef, timePerTurnRef, timeOffsetRef, imageRef,guessesRef)
                        }
                        fragment.pictionaryGamePlayComponent.endGame()
                    }

                }
            }

        }
    }

}
