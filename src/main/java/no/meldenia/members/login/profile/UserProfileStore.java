/*
 * Stores the user profile in a JSON file through JsonFileDao and caches it in a static field.
 * Reads go to the file only while the cache is empty, and clearing drops only the cache, so the
 * next read reloads the file.
 */
package no.meldenia.members.login.profile;

import android.content.Context;

import com.tortevio.aquarius.storage.JsonFileDao;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import no.meldenia.members.domain.UserProfile;

public class UserProfileStore extends JsonFileDao<UserProfile> {

    private static UserProfileStore instance;
    private static UserProfile userProfile;
    private static Object GLOBAL_LOCK = new Object();

    public static UserProfileStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserProfileStore(context);
        }
        return instance;
    }

    private UserProfileStore(Context context) {
        super(context, UserProfile.class, GLOBAL_LOCK);
    }

    public UserProfile getUserProfile() {
        if(userProfile == null) userProfile = get();
        return userProfile;
    }

    public void clearUserProfile() {
        userProfile = null;
    }

    @Override
    protected Type getType() {
        // The file holds a list, so a save wraps the profile in a one-element list and a read
        // takes the first entry.
        return new TypeToken<List<UserProfile>>() {}.getType();
    }

    public void saveAndUpdateUserProfile(UserProfile profile) {
        UserProfileStore.userProfile = profile;
        List<UserProfile> list = new ArrayList<>();
        list.add(profile);
        save(list);
    }

    private UserProfile get() {
        return getFirst();
    }
}
