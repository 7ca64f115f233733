// Stands for skin-support's SkinMaterialViewInflater (skin.support design, 3.x API): NavigationView's item colours and background follow the skin.
package skin.support.design.app;

import android.support.design.widget.NavigationView;
import android.view.View;

import skin.support.app.SkinLayoutInflater;
import skin.support.content.res.SkinCompatResources;

public class SkinMaterialViewInflater implements SkinLayoutInflater {
    @Override
    public boolean isSkinAttr(View view, String attr) {
        return view instanceof NavigationView && ("itemTextColor".equals(attr)
                || "itemIconTint".equals(attr) || "itemBackground".equals(attr));
    }

    @Override
    public void applySkin(View view, String attr, int resId) {
        NavigationView navigationView = (NavigationView) view;
        if ("itemTextColor".equals(attr)) {
            navigationView.setItemTextColor(SkinCompatResources.getColorStateList(view.getContext(), resId));
        } else if ("itemIconTint".equals(attr)) {
            navigationView.setItemIconTintList(SkinCompatResources.getColorStateList(view.getContext(), resId));
        } else {
            navigationView.setItemBackground(SkinCompatResources.getDrawable(view.getContext(), resId));
        }
    }
}
