// Stands for skin-support's SkinCompatResources (skin.support, 3.x API): a resource's variant named "<name>_<skin>" while that skin is on and the variant exists.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;

import skin.support.utils.SkinPreference;

/**
 * Only suffixed variants inside the app's own package are found here; skin-support can also load
 * skins from separate skin packages through its loader strategies.
 */
public class SkinCompatResources {
    private static final SparseIntArray sCache = new SparseIntArray();
    private static String sCacheSkin = "";

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, getSkinResId(context, resId));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, getSkinResId(context, resId));
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, getSkinResId(context, resId));
    }

    /** The id of resId's variant for the current skin, or resId itself. */
    private static int getSkinResId(Context context, int resId) {
        String skin = SkinPreference.getInstance().getSkinName();
        if (resId == 0 || skin.isEmpty()) {
            return resId;
        }
        synchronized (sCache) {
            if (!skin.equals(sCacheSkin)) {
                sCache.clear();
                sCacheSkin = skin;
            }
            int cached = sCache.get(resId, -1);
            if (cached != -1) {
                return cached;
            }
            Resources res = context.getResources();
            int id = 0;
            try {
                id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skin,
                        res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            } catch (Resources.NotFoundException ignored) {
            }
            int result = id != 0 ? id : resId;
            sCache.put(resId, result);
            return result;
        }
    }
}
