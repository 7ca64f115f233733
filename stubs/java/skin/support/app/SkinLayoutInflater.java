// Stands for skin-support's SkinLayoutInflater (skin.support, 3.x API): a set of view attributes that follow the skin.
package skin.support.app;

import android.view.View;

public interface SkinLayoutInflater {
    /** Whether attribute attr (named without namespace) of view follows the skin. */
    boolean isSkinAttr(View view, String attr);

    /** Sets attribute attr of view from the current skin's variant of resource resId. */
    void applySkin(View view, String attr, int resId);
}
