/*
 * Every public entry point funnels into three private paths. applyView skins one view with a flags
 * mask, applySkin(View, boolean) walks a whole tree with mask 0, and applyConfig skins the ids
 * that a LayoutConfig subclass lists, building that subclass by reflection. Colours and drawables
 * come from SkinDrawableManager under the resource entry name of the view's id. The singleton
 * keeps weakly keyed maps of registered views, roots and listeners. register and bind skin their
 * target at once and remember it, and refresh replays all of them, which is how reload brings a
 * new skin onto screens already showing.
 */
package com.nd.android.pandareader.skin;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Applies the current skin to screens and views. A view's skin entry is looked up under the
 * resource name of its id; screens and panels are described by their LayoutConfig (the view ids
 * and style flags). Views registered here are skinned again after each skin change.
 */
public final class SkinManager
{
    // Style flags of a view descriptor
    static final int FLAG_TEXT = 2;
    /**
     * applyView treats this flag and FLAG_DIVIDER alike, putting the drawable on the background. A
     * mask of 0 allows every kind at once.
     */
    static final int FLAG_BACKGROUND = 8;
    static final int FLAG_DIVIDER = 32;
    /**
     * This flag is honoured only on an ImageView. A plain View given only FLAG_IMAGE gets neither
     * a text colour nor a background from applyView.
     */
    static final int FLAG_IMAGE = 64;

    private static SkinManager instance;

    /**
     * Views and roots to skin again on refresh; weak keys so a finished screen is not kept.
     */
    private final Map registeredViews = new WeakHashMap();
    /**
     * Maps a root to its config class. Registering the same root again replaces the class, so
     * refresh replays only the latest one.
     */
    private final Map registeredRoots = new WeakHashMap();
    /**
     * Maps each target to the class it was added with. sendEvent matches that class by identity,
     * while refresh tells every target that is a SkinChangeListener whatever its class. Other
     * targets are stored but never called.
     */
    private final Map listeners = new WeakHashMap();

    /**
     * The instance is created lazily, and the method is synchronized so two threads cannot each
     * create one.
     */
    public static synchronized SkinManager getInstance()
    {
        if (instance == null)
            instance = new SkinManager();
        return instance;
    }

    // ---------------- skin state ----------------

    /**
     * A screen remembers the skin name it was drawn with; any other current skin means it must be
     * skinned again.
     */
    public static boolean isSkinChanged(String skinName)
    {
        // TextUtils.equals treats two nulls as equal, so a screen that stored null is unchanged
        // while the setting is still null.
        return !TextUtils.equals(skinName, AppSettings.getInstance().getSkinName());
    }

    /**
     * The same test as isSkinChanged, under another name; hasSkinChanged below is one more.
     */
    public static boolean isChanged(String skinName)
    {
        return isSkinChanged(skinName);
    }

    public static boolean hasSkinChanged(String skinName)
    {
        return isSkinChanged(skinName);
    }

    public static boolean isCurrentSkin(String skinName)
    {
        // This answer comes from SkinDrawableManager, not from comparing with AppSettings as
        // isSkinChanged does.
        return SkinDrawableManager.isCurrentSkin(skinName);
    }

    /**
     * Reloads the skin packages, then skins every registered view again.
     */
    public void reload()
    {
        // Both resets run before refresh, so the views are skinned from what SkinDrawableManager
        // holds after them.
        SkinDrawableManager.resetSkin();
        SkinDrawableManager.clearCache();
        refresh();
    }

    public void refresh()
    {
        // Each map is copied first. The copy holds the keys strongly while the loop runs, and
        // registrations made during it cannot disturb the iteration.
        for (Iterator it = new ArrayList(registeredViews.entrySet()).iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            // The stored flags are 0 from register and the caller's flags from registerSkinView.
            // Children skinned in registerSkinView were never stored, so only the parent is
            // skinned again.
            applyView((View) entry.getKey(), ((Integer) entry.getValue()).intValue());
        }
        for (Iterator it = new ArrayList(registeredRoots.entrySet()).iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            // Each root gets its config's view list rebuilt and applied afresh.
            applyConfig((Class) entry.getValue(), (View) entry.getKey());
        }
        for (Iterator it = new ArrayList(listeners.entrySet()).iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            Object target = entry.getKey();
            // false marks a plain refresh, as opposed to the true sent by the shake listener.
            if (target instanceof SkinChangeListener)
                ((SkinChangeListener) target).onSkinChanged(false);
        }
    }

    /**
     * The tree is skinned once without being registered, so a later refresh does not reach it;
     * refreshView below does the same.
     */
    public void refresh(View view, boolean applySkin)
    {
        applySkin(view, applySkin);
    }

    public void refreshView(View view, boolean applySkin)
    {
        applySkin(view, applySkin);
    }

    // ---------------- registration ----------------

    public void register(View view, boolean applySkin)
    {
        // Null is ignored. Only the view itself is skinned, with mask 0, and registering it again
        // replaces any flags stored before.
        if (view == null)
            return;
        registeredViews.put(view, Integer.valueOf(0));
        applyView(view, 0);
    }

    public void register(View view)
    {
        register(view, false);
    }

    /**
     * The root is remembered and skinned at once; a null root is neither stored nor skinned.
     */
    public void register(Class config, View root)
    {
        if (root == null)
            return;
        registeredRoots.put(root, config);
        applyConfig(config, root);
    }

    /**
     * Registers a view whose children (of the given classes, in order) take the style flags.
     */
    public void registerSkinView(View view, int flags, boolean applySkin, Class[] childClasses, int start)
    {
        // Example: start 1, childClasses {TextView, ImageView} and four children. Child 1 is
        // tested against TextView and child 2 against ImageView, then the loop stops because i -
        // start reaches the array length. A child of the wrong class is skipped rather than
        // shifted to the next class, and the loop also stops at the last child.
        if (view == null)
            return;
        registeredViews.put(view, Integer.valueOf(flags));
        applyView(view, flags);
        if (view instanceof ViewGroup && childClasses != null)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = start; i < group.getChildCount() && i - start < childClasses.length; i++)
            {
                View child = group.getChildAt(i);
                if (childClasses[i - start].isInstance(child))
                    applyView(child, flags);
            }
        }
    }

    /**
     * Null is ignored. The target is held weakly, so the caller must keep its own reference or the
     * target can vanish. Adding it again replaces its class.
     */
    public void addListener(Class config, Object target)
    {
        if (target != null)
            listeners.put(target, config);
    }

    /**
     * The same as register(Class, View), so the root is remembered for refresh; bindView below is
     * one more alias.
     */
    public void bind(Class config, View root)
    {
        register(config, root);
    }

    public void bindView(Class config, View root)
    {
        register(config, root);
    }

    /**
     * Tells the listeners registered for this event class, then skins the root.
     */
    public void sendEvent(Class event, View root)
    {
        // Listeners are told before the root is skinned. A listener added with a subclass of the
        // event class does not match.
        for (Iterator it = new ArrayList(listeners.entrySet()).iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() == event && entry.getKey() instanceof SkinChangeListener)
                ((SkinChangeListener) entry.getKey()).onSkinChanged(false);
        }
        // The root is skinned even when no listener matched. A null root skins nothing, though the
        // listeners have already been told.
        applyConfig(event, root);
    }

    // ---------------- screens ----------------

    public void apply(Activity activity)
    {
        applySkin(activity);
    }

    /**
     * apply(View) skins the whole tree with mask 0, not just the view.
     */
    public void apply(View view)
    {
        applySkin(view, false);
    }

    public void apply(Class config, View root)
    {
        applyConfig(config, root);
    }

    /**
     * Skins the views that the activity's LayoutConfig lists.
     */
    public void applySkin(Activity activity)
    {
        if (activity == null)
            return;
        // An activity with no entry in the map is left as it is.
        Class config = (Class) LayoutConfig.getActivityLayoutMap().get(LayoutConfig.getSimpleName(activity.getClass()));
        if (config != null)
            applyConfig(config, activity.getWindow().getDecorView());
    }

    public void applySkin(Class config, Activity activity)
    {
        // Unlike applySkin(Activity), this uses the given class and skips the map lookup.
        if (activity != null)
            applyConfig(config, activity.getWindow().getDecorView());
    }

    public void applySkin(Class config, View root)
    {
        applyConfig(config, root);
    }

    /**
     * The same as applySkin(Class, View).
     */
    public void applyStyle(Class config, View root)
    {
        applyConfig(config, root);
    }

    public void applySkin(View view)
    {
        applySkin(view, false);
    }

    /**
     * Skins the view and, for a group, every view below it.
     */
    public void applySkin(View view, boolean applySkin)
    {
        // Views are visited parent before children, each with mask 0. A view without an id gets no
        // skin, but its children are still visited.
        if (view == null)
            return;
        applyView(view, 0);
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applySkin(group.getChildAt(i), applySkin);
        }
    }

    public void applySkin(View view, int flags, boolean applySkin)
    {
        // Despite the shared name, this skins only the one view, not its children.
        applyView(view, flags);
    }

    // ---------------- single views ----------------

    public void setViewSkin(View view, boolean applySkin)
    {
        // A mask of 0 lets applyView set the text colour, the image and the background;
        // applyViewSkin below does the same.
        applyView(view, 0);
    }

    public void applyViewSkin(View view, boolean applySkin)
    {
        applyView(view, 0);
    }

    public void applyViewSkin(View view, int flags, boolean applySkin)
    {
        applyView(view, flags);
    }

    /**
     * Only the background changes, even on an ImageView, which takes the else branch in applyView.
     * The next three methods do the same.
     */
    public void applyBackground(View view, boolean applySkin)
    {
        applyView(view, FLAG_BACKGROUND);
    }

    public void applySkinBackground(View view, boolean applySkin)
    {
        applyView(view, FLAG_BACKGROUND);
    }

    public void applySkinSelector(View view, boolean applySkin)
    {
        applyView(view, FLAG_BACKGROUND);
    }

    public void applyButtonSkin(View view, boolean applySkin)
    {
        // A button gets both its text colour and its background.
        applyView(view, FLAG_BACKGROUND | FLAG_TEXT);
    }

    public void applyCheckBoxSkin(View view, boolean applySkin)
    {
        applyView(view, FLAG_BACKGROUND);
    }

    /**
     * Only the text colour changes. A drawable entry under the same key leaves the background as
     * it is.
     */
    public void applyTextSkin(View view, boolean applySkin)
    {
        applyView(view, FLAG_TEXT);
    }

    public void applyToView(View view, boolean applySkin)
    {
        applyView(view, FLAG_TEXT);
    }

    public void applyFileNameSkin(View view, boolean directory)
    {
        applyView(view, FLAG_TEXT);
    }

    public void applyText(View view)
    {
        // Unlike applyTextSkin, this walks the whole tree with mask 0.
        applySkin(view, false);
    }

    /**
     * The caller's mask is passed through unchanged, and so it is for the next two methods.
     */
    public void applyTextStyle(TextView view, int flags, boolean applySkin)
    {
        applyView(view, flags);
    }

    public void applySkinStyle(TextView view, int flags, boolean applySkin)
    {
        applyView(view, flags);
    }

    public void applyListItemSkin(TextView view, int flags, boolean applySkin)
    {
        applyView(view, flags);
    }

    public void applyImageSkin(View view, boolean applySkin)
    {
        // On anything other than an ImageView this sets nothing; applyIconSkin below is the same.
        applyView(view, FLAG_IMAGE);
    }

    public void applyIconSkin(View view, boolean directory)
    {
        applyView(view, FLAG_IMAGE);
    }

    public void applyImage(ImageView view, int flags, boolean applySkin)
    {
        // Example: flags FLAG_BACKGROUND gives 72. The ImageView branch is tested first, so the
        // image is set and the background is left as it is.
        applyView(view, flags | FLAG_IMAGE);
    }

    /**
     * The compound drawables of a text view are tinted with the view's skin colour.
     */
    public void applyCompoundDrawableSkin(View view, boolean applySkin)
    {
        if (!(view instanceof TextView))
            return;
        // A colour of 0 stands for "no colour" throughout this class, so a fully transparent black
        // can never be applied as a skin colour.
        int color = SkinDrawableManager.getColor(getKey(view));
        if (color == 0)
            return;
        // The array always has four slots, and empty ones are null; the private applyDrawableSkin
        // skips those.
        for (Drawable drawable : ((TextView) view).getCompoundDrawables())
            applyDrawableSkin(drawable, color);
    }

    public void applyDrawableSkin(Drawable drawable, boolean applySkin)
    {
        // The colour is looked up under the fixed key "drawable", not under a view id.
        applyDrawableSkin(drawable, SkinDrawableManager.getColor("drawable"));
    }

    private static void applyDrawableSkin(Drawable drawable, int color)
    {
        if (drawable == null)
            return;
        if (color != 0)
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        else
            drawable.clearColorFilter();
    }

    public void applySpanSkin(ForegroundColorSpan span)
    {
        // A span's colour is fixed when it is made; nothing of it can be changed afterwards.
    }

    public void applyProgressBarSkin(View view, boolean applySkin)
    {
        // All five progress and seek bar methods go through applyTint, which works because SeekBar
        // is a ProgressBar.
        applyTint(view, applySkin);
    }

    public void applyProgressSkin(View view, boolean applySkin)
    {
        applyTint(view, applySkin);
    }

    public void applySeekBarSkin(View view, boolean applySkin)
    {
        applyTint(view, applySkin);
    }

    public void applySkinSeekBar(View view, boolean applySkin)
    {
        applyTint(view, applySkin);
    }

    public void tintSeekBar(View view, boolean applySkin)
    {
        applyTint(view, applySkin);
    }

    public void tintTextView(TextView view, boolean applySkin)
    {
        // A text view gets its text colour here, not a tint.
        applyView(view, FLAG_TEXT);
    }

    /**
     * A progress bar takes its skin colour as the progress tint.
     */
    public void applyTint(View view, boolean applySkin)
    {
        if (!(view instanceof ProgressBar))
            return;
        // With no colour for the key, the existing tint is kept rather than cleared.
        int color = SkinDrawableManager.getColor(getKey(view));
        if (color != 0)
            ((ProgressBar) view).setProgressTintList(ColorStateList.valueOf(color));
    }

    // ---------------- helpers ----------------

    private static String getKey(View view)
    {
        // Views without an id have no key and are never skinned.
        if (view == null || view.getId() == View.NO_ID)
            return null;
        try
        {
            // The entry name is the bare id name, so R.id.title gives "title". An id with no
            // resource entry, such as one generated at runtime, throws and yields null.
            return view.getResources().getResourceEntryName(view.getId());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Puts the skin entry of the view in place: its colour on the text, its drawable on the
     * image or the background. A view without an entry keeps what it has.
     */
    private static void applyView(View view, int flags)
    {
        String key = getKey(view);
        if (key == null)
            return;
        // A colour of 0 keeps the text colour the view already had.
        if (view instanceof TextView && (flags == 0 || (flags & FLAG_TEXT) != 0))
        {
            int color = SkinDrawableManager.getColor(key);
            if (color != 0)
                ((TextView) view).setTextColor(color);
        }
        // The colour is set before the drawable lookup, so a view with a colour but no drawable
        // entry still gets its colour.
        Drawable drawable = SkinDrawableManager.getDrawable(key);
        if (drawable == null)
            return;
        // Example: flags FLAG_TEXT on a TextView with a drawable entry sets only the colour, since
        // 2 & (8 | 32) is 0. An ImageView with only FLAG_BACKGROUND falls to the else branch and
        // gets a background.
        if (view instanceof ImageView && (flags == 0 || (flags & FLAG_IMAGE) != 0))
            ((ImageView) view).setImageDrawable(drawable);
        else if (flags == 0 || (flags & (FLAG_BACKGROUND | FLAG_DIVIDER)) != 0)
            view.setBackgroundDrawable(drawable);
    }

    /**
     * Skins the views a LayoutConfig lists under the root; a class that is no LayoutConfig skins
     * the whole root.
     */
    private void applyConfig(Class config, View root)
    {
        if (root == null)
            return;
        ArrayList items = null;
        // A null class, or one that is not a LayoutConfig, falls through to skinning the whole
        // root.
        if (config != null && LayoutConfig.class.isAssignableFrom(config))
        {
            try
            {
                // The config constructors are protected, so setAccessible is needed. Any failure,
                // such as a missing no-argument constructor, is logged and also falls back to the
                // whole root.
                Constructor constructor = config.getDeclaredConstructor();
                constructor.setAccessible(true);
                items = ((LayoutConfig) constructor.newInstance()).buildViewList();
            }
            catch (Exception e)
            {
                LogUtils.error(e);
            }
        }
        // buildViewList returning null skins the whole tree. An empty list skins nothing, because
        // the loop below runs zero times.
        if (items == null)
        {
            applySkin(root, false);
            return;
        }
        for (Object o : items)
        {
            SkinViewItem item = (SkinViewItem) o;
            // An id not found under the root gives null, and getKey turns that into no skin.
            applyView(root.findViewById(item.viewId), item.flags);
        }
    }
}
