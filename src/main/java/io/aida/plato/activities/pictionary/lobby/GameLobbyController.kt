/*
 * Runs the lobby screen of a Pictionary game. bind attaches three Firebase references to a view:
 * the game creator, the game code and the players who have joined. The creator snapshot sets the
 * start button to start for the creator and to join for everyone else. The code snapshot fills in
 * the share button. Each added player child is appended to joinedPlayers and pushed through
 * playersLiveData into the RecyclerView adapter. A click on start calls startPictionary for the
 * creator and getPlayers for anyone else, disabling the button until a failure turns it back on.
 */
package io.aida.plato.activities.pictionary.lobby

import agency.tango.android.avatarview.views.AvatarView

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import com.squareup.picasso.Picasso

import com.google.gson.Gson

import io.aida.plato.activities.pictionary.PictionaryFragment
import io.aida.plato.activities.pictionary.PictionaryStyle
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.components.cards.CardElement
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.GameRoom
import io.aida.plato.models.LeaderboardEntry
import io.aida.plato.models.LeaderboardList
import io.aida.plato.models.User
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PictionaryRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonParser

/**
 * Nothing is set up until bind runs, because the lateinit fields below are only assigned there.
 * hideLobby and showLobby are the only public methods that check for this first.
 */
class GameLobbyController(private val fragment: PictionaryFragment, val activity: Activity, organisationId: String,
                          featureId: String, val themer: ColorTheme, private val localiser :
                          LocalizedStringProvider, val pictionaryService : PictionaryRepository, val userService : UserApi, val pictionaryConfig : PictionaryStyle) {
    private lateinit var view: View
    private lateinit var pictionaryId : String
    private lateinit var imageLoader: AvatarLoader
    /**
     * Holds the creator taken from the creator snapshot. It stays null until that snapshot
     * arrives, and while it is null start clicks and the waiting check in addPlayer do nothing.
     */
    private var game: User? = null
    /**
     * Stays null until the code node has a value, and a share click does nothing while it is null.
     */
    private var gameCode: String? = null
    private lateinit var creatorRef : DatabaseReference
    private lateinit var playersRef : DatabaseReference
    private lateinit var codeRef : DatabaseReference
    /**
     * The handles returned by the add calls are kept so that removeFirebaseListeners can detach
     * exactly these listeners.
     */
    private var creatorListener : com.google.firebase.database.ValueEventListener? = null
    private var codeListener : com.google.firebase.database.ValueEventListener? = null
    private var playersListener : ChildEventListener? = null

    /**
     * On the first bind all three handles are still null, so the let blocks skip and the lateinit
     * references are not read before they are assigned.
     */
    private fun removeFirebaseListeners() {
        creatorListener?.let { creatorRef.removeEventListener(it) }
        codeListener?.let { codeRef.removeEventListener(it) }
        playersListener?.let { playersRef.removeEventListener(it) }
    }

    /**
     * Collects every player child that has been added; bind swaps in a new empty list.
     */
    private var joinedPlayers : LeaderboardList = LeaderboardList()
    /**
     * The player list adapter reads from this, and addPlayer sets it after each append.
     */
    private var playersLiveData : MutableLiveData<List<LeaderboardEntry>> = MutableLiveData()

    private fun bindFirebaseListeners() {
        // A value listener is called once with the current value and again on every change. A null
        // value, meaning the node is empty, is ignored.
        creatorListener = this.creatorRef.addValueEventListener(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                snapshot.value?.let {
                    // The snapshot value, which Firebase gives as a map for an object node, is
                    // turned into JSON with Gson and then parsed into the object that User takes.
                    val creator = User(JsonParser.parseObject(Gson().toJson(it).toString()))
                    bindGame(creator)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                ToastUtils.showInfoToast(activity, "Created ref error $error")
            }
        })

        codeListener = this.codeRef.addValueEventListener(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                snapshot.value?.let {
                    // The code value is cast straight to String, so a code node holding any other
                    // type throws ClassCastException here.
                    gameCode = it as String
                    updateGameCodeButton()
                }

            }

            override fun onCancelled(error: DatabaseError) {
                ToastUtils.showInfoToast(activity, "Created ref error $error")
            }
        })

        // Firebase calls onChildAdded once for each existing child when the listener is attached,
        // and again for each new one. Changed, moved and removed children are not reflected in the
        // list.
        playersListener = this.playersRef.addChildEventListener(object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onChildChanged(snapshot: DataSnapshot, s: String?) {

            }

            override fun onChildAdded(snapshot: DataSnapshot, s: String?) {
                snapshot.value?.let {
                    val player = LeaderboardEntry(JsonParser.parseObject(Gson().toJson(it).toString()))
                    addPlayer(player)
                }

            }

            override fun onChildMoved(snapshot: DataSnapshot, s: String?) {

            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }
        })

        // Shares the code as plain text through ACTION_SEND. Nothing happens until gameCode is
        // known.
        this.view.findViewById<Button>(ResourceIds.game_code_share).setOnClickListener {
            gameCode?.let {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_TEXT, it)
                shareIntent.type = "text/plain"
                activity.startActivity(shareIntent)
            }
        }

        // The creator starts the game, everyone else joins it
        this.view.findViewById<Button>(ResourceIds.start_game).setOnClickListener {
            // Nothing happens until the creator snapshot has arrived and there is a current user.
            game?.let { creator ->
                userService.getCurrentUser()?.let {
                    if (it.id == creator.id) {
                        // The button is dimmed to half alpha and disabled before the request, so
                        // repeated taps send no second start. onSuccess does nothing, so after a
                        // success the button stays disabled.
                        view.findViewById<Button>(ResourceIds.start_game).apply {
                            isEnabled = false
                            alpha = .5f
                        }
                        this.pictionaryService.startPictionary(pictionaryId, object : LoadCallback<GameRoom>() {
                            override fun onSuccess(data: GameRoom) {

                            }

                            override fun onFailure(errors: List<String>) {
                                view.findViewById<Button>(ResourceIds.start_game).apply {
                                    isEnabled = true
                                    alpha = 1f
                                }
                                ToastUtils.showInfoToast(activity, "Start failed")
                            }
                        })
                    } else {
                        view.findViewById<Button>(ResourceIds.start_game).apply {
                            isEnabled = false
                            alpha = .5f
                        }
                        // Anyone who is not the creator goes through getPlayers. A failure
                        // restores the button and shows "Joined failed".
                        this.pictionaryService.getPlayers(pictionaryId, object : LoadCallback<GameRoom>() {
                            override fun onSuccess(data: GameRoom) {

                            }

                            override fun onFailure(errors: List<String>) {
                                view.findViewById<Button>(ResourceIds.start_game).apply {
                                    isEnabled = true
                                    alpha = 1f
                                }
                                ToastUtils.showInfoToast(activity, "Joined failed")
                            }
                        })

                    }
                }

            }

        }
    }

    /**
     * With code 4821 the label reads the localized share_code text, then " - 4821", and the button
     * is enabled at full opacity.
     */
    private fun updateGameCodeButton() {
        gameCode?.let {
            view.findViewById<Button>(ResourceIds.game_code_share).apply {
                this.text = "${localiser.getString("pictionary.label.share_code")} - $it"
                this.isEnabled =  true
                this.alpha = 1f
            }

        }
    }


    /**
     * Runs on every creator snapshot. Each run re-enables start at full opacity, whatever state
     * the button was in before.
     */
    private fun bindGame(game: User) {
        this.game = game
        // Compares the creator's id with the current user's id: the creator sees start and
        // everyone else sees join.
        if (game.id == this.userService.getCurrentUser()?.id) {
            view.findViewById<Button>(ResourceIds.start_game).apply {
                this.text =  localiser.getString("pictionary.label.start")
            }

        } else {
            view.findViewById<Button>(ResourceIds.start_game).apply {
                this.text =  localiser.getString("pictionary.label.join")
            }
        }

        // Uses the same AvatarLoader call as the players list cards, with the creator's photo and
        // first name.
        imageLoader.loadImage(view.findViewById<AvatarView>(ResourceIds.lobby_player_avatar), game.photoUrl, game.firstName)
        view.findViewById<TextView>(ResourceIds.lobby_creator_details).apply {
            // The first name is joined directly to the localized persons_game suffix with no
            // separator, so any space has to come from that string.
            text = game.firstName + localiser.getString("pictionary.label.persons_game")
        }
        view.findViewById<Button>(ResourceIds.start_game).apply {
            isEnabled = true
            alpha = 1f
        }
    }

    /**
     * Appends first and then, when the added entry is the current non-creator user, switches start
     * to a disabled waiting state. This has no effect before the creator is known.
     */
    private fun addPlayer(player: LeaderboardEntry) {
        this.joinedPlayers.add(player)
        game?.let { creator ->
            userService.getCurrentUser()?.let {
                // A player other than the creator who has joined waits for the creator to start
                if (it.id != creator.id) {
                    // Only the current user's own entry triggers the waiting label; other players
                    // joining leave the button as it is.
                    if (player.user.id == it.id) {
                        view.findViewById<Button>(ResourceIds.start_game).apply {
                            isEnabled = false
                            alpha = .5f
                            text =  localiser.getString("pictionary.label.waiting_start")
                        }

                    }
                }
            }

        }
        // The same list instance is set each time, and this new value is what makes the adapter
        // show the appended player.
        this.playersLiveData.setValue(this.joinedPlayers)

    }

    private fun setupPlayersList() {
        view.findViewById<RecyclerView>(ResourceIds.joined_players_list).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        // The adapter builder gets the fragment and takes its items from playersLiveData, so every
        // setValue in addPlayer reaches the list.
        val dataHolder = Source.fromLiveData(playersLiveData, 0)

        Adapter.Builder(fragment).apply {
            this.addSource(dataHolder)
            // The first callback styles the card and then applies the config colours; the empty
            // middle callback does nothing; the last fills in avatar and full name for each entry.
            this.addPresenter(CardElement<LeaderboardEntry>(activity,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.pictionary_joined_user_card, 0,
                { holder, position ->
                    themer.styleCardAll(
                        holder.itemView.findViewById<RelativeLayout>(ResourceIds.profile_card),
                        emptyList(), listOf(
                        holder.itemView.findViewById<TextView>(ResourceIds.name))
                    )
                    // These run after styleCardAll, so the config card background and text colours
                    // replace whatever the theme set on the same properties.
                    holder.itemView.findViewById<RelativeLayout>(ResourceIds.profile_card).setBackgroundColor(themer.parseColor(
                        pictionaryConfig.cardBackgroundColor))
                    holder.itemView.findViewById<TextView>(ResourceIds.name).setTextColor(themer.parseColor(
                        pictionaryConfig.cardTextColor))

                },
                { page, holder, element ->

                },
                { view, holder, item ->
                    imageLoader.loadImage(holder.itemView.findViewById<AvatarView>(ResourceIds.image), item.user.photoUrl, item.user.firstName)
                    holder.itemView.findViewById<TextView>(ResourceIds.name).text = item.user.fullName
                }))
        }.into(view.findViewById(ResourceIds.joined_players_list))
    }

    /**
     * Applies the theme to the lobby container first and then overrides colours from
     * pictionaryConfig. The order matters because the later calls overwrite what the theme set.
     */
    private fun setupLobbyStyle() {
        themer.styleCardWithText(view.findViewById<RelativeLayout>(ResourceIds.pictionary_fragment_game_lobby),
                listOf(view.findViewById<TextView>(ResourceIds.joined_players_label)),
                listOf(view.findViewById<TextView>(ResourceIds.lobby_creator_details)))
        this.view.findViewById<CardView>(ResourceIds.lobby_name_container).apply {
            this.setCardBackgroundColor(themer.parseColor(pictionaryConfig.cardBackgroundColor))
        }
        view.findViewById<TextView>(ResourceIds.joined_players_label).apply {
            setTextColor(themer.parseColor(pictionaryConfig.cardTextColor))
        }
        view.findViewById<TextView>(ResourceIds.lobby_creator_details).apply {
            setTextColor(themer.parseColor(pictionaryConfig.cardTextColor))
        }
        // Picasso loads the configured background image and logo into the lobby's two ImageViews.
        Picasso.get().load(pictionaryConfig.backgroundImageUrl).into(view.findViewById<ImageView>(ResourceIds.lobby_bg_image))
        Picasso.get().load(pictionaryConfig.logoUrl).into(view.findViewById<ImageView>(ResourceIds.lobby_bg_logo))

        // The label starts as the waiting-for-players text; nothing in this class changes it
        // afterwards.
        view.findViewById<TextView>(ResourceIds.joined_players_label).apply {
            text = localiser.getString("pictionary.label.waiting_players")
        }

        // Both buttons get the same primary style built from the config's button background, text
        // and border colours.
        themer.styleButtonsPrimary(listOf(view.findViewById<Button>(ResourceIds.start_game)),
                themer.parseColor(pictionaryConfig.buttonBackgroundColor),
                themer.parseColor(pictionaryConfig.buttonTextColor),
                themer.parseColor(pictionaryConfig.buttonBorderColor))

        themer.styleButtonsPrimary(listOf(view.findViewById<Button>(ResourceIds.game_code_share)),
                themer.parseColor(pictionaryConfig.buttonBackgroundColor),
                themer.parseColor(pictionaryConfig.buttonTextColor),
                themer.parseColor(pictionaryConfig.buttonBorderColor))
    }

    /**
     * Before the first bind there is no view, so the call does nothing instead of throwing on the
     * lateinit field.
     */
    fun hideLobby() {
        if (this::view.isInitialized) {
            view.findViewById<RelativeLayout>(ResourceIds.game_lobby_container).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Like hideLobby, this does nothing until bind has assigned the view.
     */
    fun showLobby() {
        if (this::view.isInitialized) {
            view.findViewById<RelativeLayout>(ResourceIds.game_lobby_container).apply {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Every field is assigned before bindFirebaseListeners runs, because its listeners and click
     * handlers read view, pictionaryId and imageLoader; binding a second time first removes the
     * previous set of listeners.
     */
    fun bind(view: View, pictionaryId: String, creatorRef: DatabaseReference, playersRef: DatabaseReference, codeRef: DatabaseReference) {
        // Runs before the references are replaced, so the listeners detached are the ones on the
        // old references.
        removeFirebaseListeners()
        // Only the list is reset; playersLiveData keeps the last value it was set to until the
        // next player is added.
        this.joinedPlayers = LeaderboardList()
        this.view = view
        this.pictionaryId = pictionaryId
        this.creatorRef = creatorRef
        this.playersRef = playersRef
        this.codeRef = codeRef
        // Each bind creates a fresh AvatarLoader, which is used for both the creator avatar and
        // the player cards.
        this.imageLoader = AvatarLoader()
        bindFirebaseListeners()
        setupLobbyStyle()
        // Each bind builds a new adapter over the same playersLiveData.
        setupPlayersList()
    }
}
