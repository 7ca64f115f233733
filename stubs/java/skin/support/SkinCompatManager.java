// Stands for skin-support's SkinCompatManager (skin.support, 3.x API): built-in skins by resource-name suffix; inflated views and observers follow each change.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.app.SkinLayoutInflater;
import skin.support.content.res.SkinCompatResources;
import skin.support.observe.SkinObservable;
import skin.support.utils.SkinPreference;

public class SkinCompatManager extends SkinObservable {
    private static final String TAG = "SkinCompatManager";
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static volatile SkinCompatManager sInstance;

    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private final Map<Activity, SkinFactory> mFactories = new WeakHashMap<>();
    private boolean mSkinStatusBarColorEnable = true;

    private SkinCompatManager() {
        mInflaters.add(new BaseInflater());
    }

    public static SkinCompatManager getInstance() {
        if (sInstance == null) {
            synchronized (SkinCompatManager.class) {
                if (sInstance == null) {
                    sInstance = new SkinCompatManager();
                }
            }
        }
        return sInstance;
    }

    /** Starts skinning the views that the application's activities inflate. */
    public static SkinCompatManager withoutActivity(Application application) {
        SkinPreference.init(application);
        final SkinCompatManager manager = getInstance();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // The platform calls onActivityPreCreated only from API 29, so on older devices this
            // stub installs no factory and views never follow the skin; skin-support installs its
            // factory in onActivityCreated.
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // Before the activity's own onCreate, so the factory comes ahead of AppCompat's.
                manager.install(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                manager.updateStatusBarColor(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (manager.mFactories) {
                    manager.mFactories.remove(activity);
                }
            }
        });
        return manager;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        mSkinStatusBarColorEnable = enable;
        return this;
    }

    public void loadSkin(String skinName, int strategy) {
        // Only the built-in strategy works here, and the skin changes at once on the caller's
        // thread; skin-support also loads skins from asset packages and by prefixed resource
        // names, and it loads them in the background.
        if (strategy != SKIN_LOADER_STRATEGY_BUILD_IN) {
            Log.w(TAG, "unsupported skin strategy " + strategy + ", skin " + skinName + " not loaded");
            return;
        }
        changeSkin(skinName);
    }

    public void restoreDefaultTheme() {
        changeSkin("");
    }

    private void changeSkin(String skinName) {
        SkinPreference.getInstance().setSkinName(skinName);
        List<Map.Entry<Activity, SkinFactory>> factories;
        synchronized (mFactories) {
            factories = new ArrayList<>(mFactories.entrySet());
        }
        for (Map.Entry<Activity, SkinFactory> entry : factories) {
            entry.getValue().applyAll();
            updateStatusBarColor(entry.getKey());
        }
        notifyUpdateSkin(SkinPreference.getInstance().getSkinName());
    }

    private void install(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // An activity whose inflater already has a factory stays unskinned here; skin-support
        // clears the inflater's factory-set flag by reflection and installs its own factory
        // anyway.
        if (inflater.getFactory() != null) {
            return;
        }
        SkinFactory factory = new SkinFactory(activity);
        inflater.setFactory2(factory);
        synchronized (mFactories) {
            mFactories.put(activity, factory);
        }
    }

    private void updateStatusBarColor(Activity activity) {
        if (!mSkinStatusBarColorEnable || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int attr = activity.getResources().getIdentifier("colorPrimaryDark", "attr", activity.getPackageName());
        TypedValue value = new TypedValue();
        if (attr != 0 && activity.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            activity.getWindow().setStatusBarColor(SkinCompatResources.getColor(activity, value.resourceId));
        }
    }

    /** One view attribute that refers to a resource. */
    private static final class SkinAttr {
        final WeakReference<View> view;
        final String name;
        final int resId;
        final SkinLayoutInflater inflater;

        SkinAttr(View view, String name, int resId, SkinLayoutInflater inflater) {
            this.view = new WeakReference<>(view);
            this.name = name;
            this.resId = resId;
            this.inflater = inflater;
        }
    }

    /** Creates an activity's views (through AppCompat first) and keeps their skinnable attributes. */
    private final class SkinFactory implements LayoutInflater.Factory2 {
        private final WeakReference<Activity> mActivity;
        private final List<SkinAttr> mAttrs = new ArrayList<>();

        SkinFactory(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Views come from AppCompat or the framework unchanged, and only their skinnable
         * attributes are recorded for later reapplying; skin-support instead inflates its own
         * SkinCompat widget subclasses, which reapply their resources themselves.
         */
        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            if ("fragment".equals(name)) {
                return null;
            }
            View view = null;
            Activity activity = mActivity.get();
            if (activity instanceof AppCompatActivity) {
                view = ((AppCompatActivity) activity).getDelegate().createView(parent, name, context, attrs);
            }
            if (view == null) {
                view = createView(name, context, attrs);
            }
            if (view != null) {
                collect(view, attrs);
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        private View createView(String name, Context context, AttributeSet attrs) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (name.indexOf('.') != -1) {
                try {
                    return inflater.createView(context, name, null, attrs);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            for (String prefix : new String[]{"android.widget.", "android.webkit.", "android.app.", "android.view."}) {
                try {
                    return inflater.createView(context, name, prefix, attrs);
                } catch (ClassNotFoundException ignored) {
                }
            }
            return null;
        }

        private void collect(View view, AttributeSet attrs) {
            boolean skinOn = !SkinPreference.getInstance().getSkinName().isEmpty();
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                if (resId == 0) {
                    continue;
                }
                String name = attrs.getAttributeName(i);
                for (SkinLayoutInflater inflater : mInflaters) {
                    if (inflater.isSkinAttr(view, name)) {
                        SkinAttr attr = new SkinAttr(view, name, resId, inflater);
                        if (inflater instanceof BaseInflater) {
                            ((BaseInflater) inflater).remember(view, name);
                        }
                        synchronized (mAttrs) {
                            mAttrs.add(attr);
                        }
                        if (skinOn) {
                            apply(view, attr);
                        }
                        break;
                    }
                }
            }
        }

        void applyAll() {
            List<SkinAttr> attrs;
            synchronized (mAttrs) {
                for (Iterator<SkinAttr> it = mAttrs.iterator(); it.hasNext(); ) {
                    if (it.next().view.get() == null) {
                        it.remove();
                    }
                }
                attrs = new ArrayList<>(mAttrs);
            }
            for (SkinAttr attr : attrs) {
                View view = attr.view.get();
                if (view != null) {
                    apply(view, attr);
                }
            }
        }

        private void apply(View view, SkinAttr attr) {
            try {
                attr.inflater.applySkin(view, attr.name, attr.resId);
            } catch (RuntimeException e) {
                Log.w(TAG, "skin of " + attr.name + " not applied: " + e);
            }
        }
    }

    /** background, textColor and src follow the skin until code sets them itself. */
    private static final class BaseInflater implements SkinLayoutInflater {
        private final Map<View, Map<String, Object>> mLastValues = new WeakHashMap<>();

        @Override
        public boolean isSkinAttr(View view, String attr) {
            return "background".equals(attr)
                    || (view instanceof TextView && "textColor".equals(attr))
                    || (view instanceof ImageView && ("src".equals(attr) || "srcCompat".equals(attr)));
        }

        @Override
        public void applySkin(View view, String attr, int resId) {
            synchronized (mLastValues) {
                Map<String, Object> last = mLastValues.get(view);
                if (last != null && last.containsKey(attr) && last.get(attr) != current(view, attr)) {
                    return;
                }
            }
            Context context = view.getContext();
            if ("background".equals(attr)) {
                int left = view.getPaddingLeft(), top = view.getPaddingTop();
                int right = view.getPaddingRight(), bottom = view.getPaddingBottom();
                view.setBackground(SkinCompatResources.getDrawable(context, resId));
                view.setPadding(left, top, right, bottom);
            } else if ("textColor".equals(attr)) {
                ((TextView) view).setTextColor(SkinCompatResources.getColorStateList(context, resId));
            } else {
                ((ImageView) view).setImageDrawable(SkinCompatResources.getDrawable(context, resId));
            }
            remember(view, attr);
        }

        void remember(View view, String attr) {
            synchronized (mLastValues) {
                Map<String, Object> last = mLastValues.get(view);
                if (last == null) {
                    last = new HashMap<>();
                    mLastValues.put(view, last);
                }
                last.put(attr, current(view, attr));
            }
        }

        private static Object current(View view, String attr) {
            if ("background".equals(attr)) {
                return view.getBackground();
            }
            if ("textColor".equals(attr)) {
                return ((TextView) view).getTextColors();
            }
            return ((ImageView) view).getDrawable();
        }
    }
}
