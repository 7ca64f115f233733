// Stands for skin-support's SkinPreference (skin.support, 3.x API): the current skin name, kept in SharedPreferences ("" is the default skin).
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinPreference {
    private static final String FILE_NAME = "meta-data";
    private static final String KEY_SKIN_NAME = "skin-name";
    private static final SkinPreference sInstance = new SkinPreference();

    private SharedPreferences mPref;
    private String mSkinName = "";

    public static void init(Context context) {
        synchronized (sInstance) {
            sInstance.mPref = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            sInstance.mSkinName = sInstance.mPref.getString(KEY_SKIN_NAME, "");
        }
    }

    /**
     * Returns an instance even before init, unlike skin-support, which gives null until init has
     * been called.
     */
    public static SkinPreference getInstance() {
        return sInstance;
    }

    public synchronized String getSkinName() {
        return mSkinName;
    }

    public synchronized void setSkinName(String skinName) {
        mSkinName = skinName == null ? "" : skinName;
        if (mPref != null) {
            mPref.edit().putString(KEY_SKIN_NAME, mSkinName).apply();
        }
    }
}
