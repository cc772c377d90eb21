/*
 * Modal screen that shows one album. It rebuilds a Gallery from the JSON string in the "album"
 * extra, then hosts an AlbumFragment that gets the level, the album text and the feature id as
 * arguments. The album's title becomes the modal title, and the fragment reloads its content on
 * every resume. The action button is hidden, and closing plays a fade-in with a top-to-bottom
 * exit.
 */
package io.aida.plato.activities.galleries;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Gallery;
import io.aida.plato.models.JsonModel;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class AlbumModalActivity extends ModalActivity {

    private StarterFragment fragment;
    private String featureId;
    private Gallery album;

    @Override
    protected String getModalTitle() {
        Gallery gallery = album;
        Intrinsics.checkNotNull(gallery);
        String title = gallery.getTitle();
        Intrinsics.checkNotNull(title);
        return title;
    }

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // The enter animation comes from the imported R class and the exit animation from the app
        // package's R.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    public void initListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Bundle extras = intent.getExtras();
        JsonParser parser = JsonParser.INSTANCE;
        Intrinsics.checkNotNull(extras);
        // The "album" extra is required, and a missing value makes checkNotNull throw; feature_id
        // may be null and is passed on unchanged.
        String albumString = extras.getString("album");
        Intrinsics.checkNotNull(albumString);
        Intrinsics.checkNotNullExpressionValue(albumString, "extras!!.getString(\"album\")!!");
        JSONObject albumJson = parser.parseObject(albumString);
        album = new Gallery(albumJson);
        featureId = extras.getString("feature_id");
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        // album must be parsed before this call, because createAlbumFragment reads it and throws
        // on null.
        StarterFragment albumFragment = this.createAlbumFragment();
        fragment = albumFragment;
        Intrinsics.checkNotNull(albumFragment);
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, albumFragment);
        transaction.commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragment is set in onCreate, which runs before onResume, so loadContent is called each
        // time the screen returns to the front.
        StarterFragment currentFragment = this.fragment;
        Intrinsics.checkNotNull(currentFragment);
        currentFragment.loadContent();
    }

    private final StarterFragment createAlbumFragment() {
        AlbumFragment albumFragment = new AlbumFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, this.getLevel());
        JsonModel albumModel = this.album;
        Intrinsics.checkNotNull(albumModel);
        // The album reaches the fragment as its toString text, which the fragment reads from the
        // same "album" key.
        args.putString("album", albumModel.toString());
        args.putString("feature_id", this.featureId);
        albumFragment.setArguments(args);

        return albumFragment;
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }
}
