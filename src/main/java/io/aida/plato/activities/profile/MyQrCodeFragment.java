/*
 * Displays a QR code for the code of the current user's first ticket. On first display initViews2
 * renders the code and then fades out the progress overlay. findViewCached memoises findViewById
 * results by id, and onDestroyView clears that map so a new view starts with fresh lookups.
 * onCreate creates the level's database from the host activity.
 */
package io.aida.plato.activities.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import io.aida.plato.Level;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.AccessCode;
import io.aida.plato.models.AccessCodeList;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import net.glxn.qrgen.android.QRCode;

public final class MyQrCodeFragment extends StarterFragment {
    /**
     * Created lazily on the first findViewCached call, with boxed view ids as keys.
     */
    private HashMap viewCache;

    @Override
    protected void initViews2()
    {
        showQrCode();
        fadeOutProgress();
    }

    /**
     * The current user must be non-null. With no tickets the image is left unset, and with several
     * only the first ticket's code is encoded.
     */
    protected final void showQrCode()
    {
        User user = getUserService().getCurrentUser();
        Intrinsics.checkNotNull(user);
        AccessCodeList tickets = user.getTickets();
        if(tickets.size() > 0)
        {
            Object first = tickets.get(0);
            Intrinsics.checkNotNullExpressionValue(first, "tickets[0]");
            AccessCode ticket = (AccessCode)first;
            // The QR encoder library turns the ticket code into a bitmap at its default size.
            QRCode qrCode = QRCode.from(ticket.getCode());
            Bitmap bitmap = qrCode.bitmap();
            Object view = findViewCached(ResourceIds.qr_code);

            AspectImageView qrView = (AspectImageView)view;
            Intrinsics.checkNotNull(qrView);
            qrView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onContentShown()
    {
    }

    @Override
    public void refresh()
    {
        ColorTheme colorTheme = getThemer();
        View view = requireView();
        Intrinsics.checkNotNullExpressionValue(view, "requireView()");
        colorTheme.styleGradientCard(view);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.my_qr_code;
    }

    /**
     * Returns the stored view for an id, or looks it up under the root view and stores it. It
     * returns null without caching when there is no root view. A lookup that found nothing stores
     * null, so the next call searches again. For example, the first call for the QR image id
     * searches the layout, and later calls return the stored view until clearCache.
     */
    public View findViewCached(int id)
    {
        View view;
        if(viewCache == null)
        {
            viewCache = new HashMap();
        }
        view = (View)viewCache.get(id);
        if(null == view)
        {
            View rootView = getView();
            if(null == rootView)
            {
                return null;
            }

            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void initData()
    {
    }

    @Override
    public void initViews()
    {
    }

    @Override
    public void clearCache()
    {
        HashMap cache = viewCache;
        if(cache != null)
        {
            cache.clear();
        }
    }


    /**
     * Clearing after super drops references to the destroyed view, so a later view is looked up
     * afresh.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Level level = getLevel();
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        level.createDatabase(activity);
    }

}
