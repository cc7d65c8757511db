/*
 * Supplies one view per style form for StyleWinAdFormView. a(ArrayList) sets the form list, and
 * c() reports its size. The container-taking a() builds an image view for the form at a position,
 * loads its image through the host's drawable pullover, binds the host's click handling and adds
 * the view to the container. The removal overload takes the view out again, and the view itself
 * serves as the item for that position.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.FormEntity.StyleForm1;
import com.nd.netprotocol.NdDataConst.FormStyle;

import java.util.ArrayList;

import nd.android.support.v4.view.k;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

final class WinAdPagerAdapter extends k {
    
    final StyleWinAdFormView host;
    
    /**
     * Raw list of forms; entries that are not StyleForm1 get no view.
     */
    private ArrayList items;

    WinAdPagerAdapter(StyleWinAdFormView host) {
        this.host = host;
    }

    @Override
    public int b() {
        // Returns the constant -2 on every call, whatever the items are.
        return -2;
    }
    
    @Override
    public int c() {
        // A null list counts as zero items.
        return (items != null ? items.size() : 0);
    }

    @Override
    public boolean a(View view, Object object) {
        // An item matches a view only when it is that same object, since the builder returns the
        // view itself as the item.
        return view == object;
    }
    
    @Override
    public Object a(ViewGroup container, int position) {
        // An empty list or an out-of-range position returns null and adds nothing to the
        // container.
        if (items == null || items.isEmpty() || position >= items.size()) return null;
        View view = null;
        ArrayList forms = items;
        if (forms != null && !forms.isEmpty()) {
            if (position < forms.size()) {
                FormEntity.StyleForm form = (FormEntity.StyleForm) forms.get(position);
                if (form != null && form instanceof FormEntity.StyleForm1) {
                    FormEntity.StyleForm1 form2 = (FormEntity.StyleForm1) form;
                    // MATRIX scaling draws the image at its own size inside the padded layout,
                    // while the other branch uses FIT_XY to stretch it over the whole view.
                    if (form2.canNotChange) {
                        // fixed-size image, offset from the left edge
                        LinearLayout layout = new LinearLayout(host.getContext());
                        view = layout;
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setGravity(Gravity.CENTER_VERTICAL);
                        // Adding 0.5 before the int cast rounds the converted 30 to the nearest
                        // whole value.
                        layout.setPadding((int) (ReaderUtils.applyDimension(1, 30.0F) + 0.5), 0, 0, 0);
                        ImageView imageView = new ImageView(host.getContext());
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        host.drawablePullover.display(null, new ViewHolder(imageView, false, form2.img));
                        layout.addView(imageView);
                    } else {
                        ImageView imageView = new ImageView(host.getContext());
                        view = imageView;
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        host.drawablePullover.display(null, new ViewHolder(imageView, false, form2.img));
                    }
                    if (view != null) {
                        // Clicks go through the host with the WIN_AD style and this form.
                        host.bindClickListener(view, NdDataConst.FormStyle.WIN_AD, form2);
                    }
                }
            }
        }
        // Non-StyleForm1 entries leave view null, so nothing is added and null is returned.
        if (view != null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void a(ViewGroup container, int pos, Object view) {
        // Only View items are removed; null is ignored.
        if (view != null && view instanceof View) {
            container.removeView((View) view);
        }
    }
    
    /**
     * Stores the given list as is, with no copy made here, so later changes to it show up in c()
     * and in the views that get built.
     */
    public void a(ArrayList forms) {
        items = forms;
    }

}
