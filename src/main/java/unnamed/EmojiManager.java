/*
 * Keeps one shared list of sticker packages, refreshed from the getStickerPackages request, and a
 * list of listeners. init is the entry point: for a uid it has not seen, it records the uid,
 * starts a load and tells the listeners when the request finishes. Readers get copies of the
 * package list taken under the instance lock, and getAllPackages puts the default set first.
 */
package unnamed;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.eldara.im.chat.R;
import com.eldara.im.chat.bean.BigEmojiPackage;
import com.eldara.im.chat.bean.EmojiPackage;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji packages: the default emoji set, and the signed-in user's sticker packages, which the
 * server keeps. Listeners hear when a user's packages have been loaded.
 */
public class EmojiManager {

    public interface EmojiModifyListener {
        void onPackageListChanged();

        void onEmojiPageChanged();
    }

    private static final EmojiManager INSTANCE = new EmojiManager();
    private final List<EmojiModifyListener> listeners = new ArrayList<>();
    private List<BigEmojiPackage> bigEmojiPackages = new ArrayList<>();
    private String uid;

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    /** The default emoji set as its own package: a new list on every call. */
    public static List<EmojiPackage> getDefaultPackages() {
        EmojiPackage emojis = new EmojiPackage();
        emojis.id = "default";
        emojis.name = Utils.getApp().getString(R.string.chat_emoji_default);
        List<EmojiPackage> packages = new ArrayList<>();
        packages.add(emojis);
        return packages;
    }

    public static List<EmojiPackage> getAllPackages() {
        List<EmojiPackage> packages = getDefaultPackages();
        packages.addAll(INSTANCE.getBigEmojiPackages());
        return packages;
    }

    public synchronized List<BigEmojiPackage> getBigEmojiPackages() {
        return new ArrayList<>(bigEmojiPackages);
    }

    public void addOnEmojiModifyListener(EmojiModifyListener listener) {
        listeners.add(listener);
    }

    public void removeOnEmojiModifyListener(EmojiModifyListener listener) {
        listeners.remove(listener);
    }

    /** Loads the user's sticker packages from the server; done hears whether that worked. */
    public void loadPackages(Utils.Consumer<Boolean> done) {
        // The TypeToken carries the generic list type, which a plain class literal cannot express,
        // so the JSON becomes BigEmojiPackage objects.
        HttpHelper.<List<BigEmojiPackage>>post("getStickerPackages", null, new TypeToken<List<BigEmojiPackage>>() { }.getType(),
                packages -> {
                    // Swaps the list under the same lock that getBigEmojiPackages copies under, so
                    // a reader copies either the old list or the new one.
                    synchronized (this) {
                        bigEmojiPackages = packages;
                    }
                    done.accept(true);
                }, (code, msg) -> done.accept(false));
    }

    /** Takes the packages of the signed-in user; for a new user they are loaded and the listeners told. */
    public void init(Context context, String uid) {
        // The same uid returns at once, so repeated init calls do not reload; a null uid throws a
        // NullPointerException here.
        if (uid.equals(this.uid)) {
            return;
        }
        // Recorded before the request finishes, so a second init for this uid during the load
        // starts no second request.
        this.uid = uid;
        loadPackages(loaded -> {
            // Listeners hear onPackageListChanged after success and failure alike, since the
            // loaded flag is not checked.
            for (EmojiModifyListener listener : new ArrayList<>(listeners)) {
                listener.onPackageListChanged();
            }
        });
    }
}
