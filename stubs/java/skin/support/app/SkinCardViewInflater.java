// Stands for skin-support's SkinCardViewInflater (skin.support cardview, 3.x API): CardView's cardBackgroundColor follows the skin.
package skin.support.app;

import android.support.v7.widget.CardView;
import android.view.View;

import skin.support.content.res.SkinCompatResources;

public class SkinCardViewInflater implements SkinLayoutInflater {
    @Override
    public boolean isSkinAttr(View view, String attr) {
        return view instanceof CardView && "cardBackgroundColor".equals(attr);
    }

    @Override
    public void applySkin(View view, String attr, int resId) {
        ((CardView) view).setCardBackgroundColor(SkinCompatResources.getColorStateList(view.getContext(), resId));
    }
}
