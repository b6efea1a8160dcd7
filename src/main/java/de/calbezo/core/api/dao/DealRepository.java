/*
 * Keeps the app's cached posts, bonus offers and categories in one static ItemStore that load()
 * reads from a serialized file. Posts are kept per list name in maps keyed by id (getTimestamp());
 * highlighted posts go to a separate fixedPosts map, and a signed id list keeps the front-page
 * order. Category maps are kept per kind and are rebuilt by refreshCategory after an async
 * request. Favorite ids and push-notification post ids and titles are kept in Prefs instead.
 * load() must run before any other method, because getStore() returns null until then.
 */
package de.calbezo.core.api.dao;

import android.text.TextUtils;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppBootstrap;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.EmptyResponseCallback;
import de.calbezo.core.api.R;
import de.calbezo.core.api.model.AppConfig2;
import de.calbezo.core.api.model.BonusOffer;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.model.Term;
import de.calbezo.core.api.request2.AddFavoriteRequest;
import de.calbezo.core.api.request2.GetCategoriesRequest;
import de.calbezo.core.api.request2.RemoveFavoriteRequest;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.FileStore;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DealRepository {
    public static final int PAGE_SIZE = 15;
    public static final int LARGE_PAGE_SIZE = 100;
    public static final String UNCATEGORIZED = "uncategorized";
    /**
     * The one shared store that every method reads and changes; it is null until load() runs.
     */
    private static ItemStore store;

    /**
     * On a failed read the file is deleted and store keeps its value from before the call, so it
     * is only replaced by a fresh ItemStore when it was null. InvalidClassException is logged only
     * as a warning, while other exceptions are logged in full.
     */
    public static void load() {
        try {
            store = (ItemStore) FileStore.readObject(AppBootstrap.getItemManagerPath());
        } catch (InvalidClassException e) {
            AppLog.logWarning("Failed to load existing item store", e);
            FileStore.deleteFile(AppBootstrap.getItemManagerPath());
        } catch (Exception e) {
            AppLog.logException("Failed to load existing item store", e);
            FileStore.deleteFile(AppBootstrap.getItemManagerPath());
        }
        if (store == null) {
            store = new ItemStore();
        } else {
            // Fields that are absent from the serialized stream deserialize as null, so these two
            // are filled in before any code uses them.
            if (store.frontPagePostIds == null) {
                store.frontPagePostIds = new ArrayList<>();
            }
            if (store.fixedPosts == null) {
                store.fixedPosts = new HashMap<Long, Deal>();
            }
        }
    }

    /**
     * Setting store to null first makes a failed read in load() fall back to a fresh ItemStore
     * instead of keeping the current one.
     */
    public static void reset() {
        store = null;
        load();
    }

    /**
     * Turns a screen category name into a kind key: "deals_12" becomes "category", "shops" or
     * "coupons" becomes "shop", "top_shops" becomes "shop_top", and any other name is used as it
     * stands. The live map is returned, so callers that clear or fill it change the store
     * directly.
     */
    public static Map<Long, Category> getCategoryMap(final String category) {
        String kind;
        if (category.startsWith("deals")) {
            kind = "category";
        } else if (category.startsWith("shops") || category.startsWith("coupons")) {
            kind = "shop";
        } else if (category.startsWith("top_shops")) {
            kind = "shop_top";
        } else {
            kind = category;
        }
        LinkedHashMap<Long, Category> categoryMap = getStore().categories.get(kind);
        if (categoryMap == null) {
            categoryMap = new LinkedHashMap<>();
            getStore().categories.put(kind, categoryMap);
        } else {
            Iterator<Category> iterator = categoryMap.values().iterator();
            while (iterator.hasNext()) {
                Category c = iterator.next();
                // Entries titled "uncategorized" (case-insensitive) are moved into the
                // "uncategorized" map. The kind check stops the recursive call from scanning that
                // map, so the recursion goes only one level deep.
                if (!UNCATEGORIZED.equals(kind) && c.getTitle() != null && c.getTitle().equalsIgnoreCase(UNCATEGORIZED)) {
                    // move uncategorized entries into their own map
                    iterator.remove();
                    getCategoryMap(UNCATEGORIZED).put(c.getTimestamp(), c);
                }
            }
        }
        return categoryMap;
    }

    public static List<Category> getCategoryList(String type) {
        Collection<Category> categories;
        switch (type) {
            case "userdealcat":
            case "beratungscat":
            case "magazine_tag":
            case "category":
            case "shop":
            case "shop_top":
            case "post_tag":
            case "post_tag_recommendation":
                categories = getCategoryMap(type).values();
                break;
            default:
                // Other types carry a parent id. replaceFirst strips only the first run of
                // non-digits, so "deals_42" gives 42, which is looked up in the "category" map.
                // Its children are then listed, so the parent must exist there.
                long pid = Long.parseLong(type.replaceFirst("[^0-9]+", ""));
                categories = getCategoryMap(type).get(pid).getChildren();
                break;
        }
        List<Category> result = new ArrayList<>();
        if (categories == null) {
            return result;
        } else if (type.startsWith("post_tag")) {
            result.addAll(categories);
        } else {
            for (Category category : categories) {
                if (category.isVisible()) {
                    result.add(category);
                }
            }
        }
        return result;
    }

    /**
     * Any type not listed, "category" and "deals_5" included, is checked under the "category" key.
     * Data is stale when the map is empty, has never been updated, there is no app metadata, or
     * the last update is older than the modification time in the metadata.
     */
    public static boolean isCategoryStale(String type) {
        switch (type) {
            case "userdealcat":
            case "beratungscat":
            case "magazine_tag":
            case "shop":
            case "shop_top":
            case "post_tag":
            case "post_tag_recommendation":
                break;
            default:
                type = "category";
        }
        if (getCategoryMap(type).isEmpty()) {
            return true;
        }
        Long lastUpdate = getStore().lastCategoryUpdates.get(type);
        AppConfig2 appConfig = AppBootstrap.getAppMetaData();
        //noinspection RedundantIfStatement
        if (lastUpdate == null || appConfig == null
                || lastUpdate < appConfig.getModifiedTime(type)) {
            return true;
        }
        return false;
    }

    public static void setLastCategoryUpdate(String type, long timestamp) {
        getStore().lastCategoryUpdates.put(type, timestamp);
    }

    /**
     * Reversed lists always report one page. Otherwise, for example, a count of 250 gives 1 +
     * ceil(2.5) = 4.
     */
    public static int getLargePageCount(int count, boolean reversed) {
        return 1 + (reversed ? 0 : (int) Math.ceil((count * 1.0) / LARGE_PAGE_SIZE));
    }

    /**
     * Same as above with pages of 15, so a count of 31 gives 1 + 3 = 4.
     */
    public static int getPageCount(int count, boolean reversed) {
        return 1 + (reversed ? 0 : (int) Math.ceil((count * 1.0) / PAGE_SIZE));
    }

    /**
     * previousSize is first rounded up to a whole page. With previousSize 20 and totalSize 50, 20
     * % 15 is 5, so 30 items count as loaded; the 20 left give ceil(20 / 15) = 2 pages.
     */
    public static int getRemainingPages(int previousSize, int totalSize) {
        double itemsLeft = totalSize - (previousSize % PAGE_SIZE > 0 ? (1 + previousSize / PAGE_SIZE) * PAGE_SIZE : previousSize);
        return (int) Math.ceil((itemsLeft * 1.0) / PAGE_SIZE);
    }

    public static String getPostCacheKey(Deal post) {
        return buildCacheKey(post.getType(), post.getTimestamp());
    }

    public static String buildCacheKey(String type, long timestamp) {
        // Keys start with the country code, so the same post type and id cached for different
        // countries never collide.
        return CountryDao.getCountryCode() + "_loadPost_" + type + '_' + timestamp;
    }

    public static String buildPageCacheKey(String type, long timestamp, int page, boolean reversed) {
        // Adds the page number and "asc" or "desc" to the post key, so each page and sort
        // direction is cached on its own.
        return CountryDao.getCountryCode() + "_loadPost_" + type + '_' + timestamp + '_' + page + '_' + (reversed ? "asc" : "desc");
    }

    public static <T> void truncateList(List<T> list, int size) {
        if (list.size() > size) {
            // Clearing the subList view removes every element from index size to the end; shorter
            // lists are left as they are.
            list.subList(size, list.size()).clear();
        }
    }

    public static void storePosts(String type, List<Deal> inputPosts) {
        if (!getStore().posts.containsKey(type)) {
            getStore().posts.put(type, new LinkedHashMap<Long, Deal>());
        }
        Map<Long, Deal> stored = getStore().posts.get(type);
        // && binds tighter than ||, so the app-variant check and the size check apply only to
        // "top_deals". The "push", "global_posts" and "promotions" lists are cleared on every
        // call.
        if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ, AppVariant.MEIN_BABY_123) &&
                TextUtils.equals(type, "top_deals") && inputPosts.size() > 1
                || TextUtils.equals(type, "push")
                || TextUtils.equals(type, "global_posts")
                || TextUtils.equals(type, "promotions")) {
            stored.clear(); // these lists are replaced as a whole
        }
        // The input list is changed in place, so callers must pass a modifiable list. Afterwards
        // it holds only new items plus highlighted ones.
        for (Iterator<Deal> iterator = inputPosts.iterator(); iterator.hasNext(); ) {
            Deal item;
            try {
                // The ClassCastException comes from the implicit cast on an element that is not a
                // Deal; that element is logged and dropped from the input.
                item = iterator.next();
            } catch (ClassCastException e) {
                AppLog.logException(e);
                iterator.remove();
                continue;
            }
            // An id that is already stored is removed from the input but still overwritten below,
            // so the stored copy is always the newest.
            if (stored.containsKey(item.getTimestamp()) && !item.isHighlighted()) {
                iterator.remove();
            }
            if (item.isHighlighted()) {
                getStore().fixedPosts.put(item.getTimestamp(), item);
            } else {
                stored.put(item.getTimestamp(), item);
            }
            if ("deals".equals(type)) {
                // Highlighted ids are stored negated, so getPosts can tell them apart from normal
                // ids: post 7 highlighted is stored as -7 and looked up in fixedPosts.
                getStore().frontPagePostIds.add(item.isHighlighted() ? -item.getTimestamp() : item.getTimestamp());
            }
            propagatePost(item, type);
        }
    }


    public static void storeBonusDeals(String type, List<BonusOffer> inputBonusOffers) {
        if (!getStore().myBonusDeals.containsKey(type)) {
            getStore().myBonusDeals.put(type, new LinkedHashMap<Long, BonusOffer>());
        }
        Map<Long, BonusOffer> stored = getStore().myBonusDeals.get(type);
        // Only this app variant replaces its bonus list, and only when more than one offer
        // arrives.
        if (AppVariant.is(AppVariant.MONSTER_DEALZ) && TextUtils.equals(type, "my_bonus_deals")
                && inputBonusOffers.size() > 1) {
            stored.clear();
        }
        for (Iterator<BonusOffer> iterator = inputBonusOffers.iterator(); iterator.hasNext(); ) {
            BonusOffer item;
            try {
                item = iterator.next();
            } catch (ClassCastException e) {
                AppLog.logException(e);
                iterator.remove();
                continue;
            }
            // As in storePosts, an offer that is already stored is removed from the caller's list
            // but still overwritten in the map.
            if (stored.containsKey(item.getTimestamp())) {
                iterator.remove();
            }
            stored.put(item.getTimestamp(), item);
            propagateBonusDeal(item, type);
        }
    }

    public static void setFeedCategoryMapping(List<Term> mapping) {
        getStore().feedCategoryMapping = mapping;
    }

    /**
     * Replaces the post in every other list that already holds its id, so all lists point to the
     * newest object. Lists that lack the id are not given it.
     */
    private static void propagatePost(Deal post, String toExclude) {
        for (String name : getStore().posts.keySet()) {
            if (!name.equals(toExclude)) {
                Map<Long, Deal> postList = getStore().posts.get(name);
                if (postList.containsKey(post.getTimestamp())) {
                    postList.put(post.getTimestamp(), post);
                }
            }
        }
    }

    private static void propagateBonusDeal(BonusOffer BonusOffer, String toExclude) {
        for (String name : getStore().myBonusDeals.keySet()) {
            if (!name.equals(toExclude)) {
                Map<Long, BonusOffer> BonusOfferList = getStore().myBonusDeals.get(name);
                if (BonusOfferList.containsKey(BonusOffer.getTimestamp())) {
                    BonusOfferList.put(BonusOffer.getTimestamp(), BonusOffer);
                }
            }
        }
    }


    /**
     * The title is copied into post only when newPost has one. Every stored copy of that id then
     * takes post's fields and is written back to the API cache under its own key.
     */
    public static void mergePost(Deal newPost, Deal post) {
        if (newPost.getTitle() != null) {
            post.setTitle(newPost.getTitle());
        }
        for (String name : getStore().posts.keySet()) {
            Map<Long, Deal> postList = getStore().posts.get(name);
            Deal existingPost = postList.get(post.getTimestamp());
            if (existingPost != null) {
                existingPost.copyFrom(post);
                Api.saveToCache(existingPost, getPostCacheKey(existingPost));
            }
        }
    }


    /**
     * Returns true at once when the cached categories are still fresh. Otherwise it starts an
     * async request and returns false, and the result arrives later through listener.
     */
    public static boolean refreshCategory(final String category, final ApiRequestListener<SectionList> listener) {
        if (!isCategoryStale(category)) {
            return true;
        }
        // The time is taken before the request is sent, so the saved update time marks when the
        // request started rather than when it finished.
        final long timestamp = System.currentTimeMillis();
        Api.execute(new GetCategoriesRequest(category), new ApiRequestListener<SectionList>(listener.getContext(), R.string.app_error_categories) {
            @Override
            public void onSuccess(SectionList categories) {
                Map<Long, Category> merged = new LinkedHashMap<>();
                for (Iterator<Category> iterator = categories.listIterator(); iterator.hasNext(); ) {
                    Category parent = iterator.next();
                    // !isNot(MY_TOP_DEALS) holds only for that variant, which drops ids 1, 54 and
                    // 56 from both the response list and the merged map.
                    if (!AppVariant.isNot(AppVariant.MY_TOP_DEALS) && (parent.getTimestamp() == 1 || parent.getTimestamp() == 54 || parent.getTimestamp() == 56)) {
                        iterator.remove();
                    } else {
                        merged.put(parent.getTimestamp(), parent);
                    }
                }
                // The second pass links each category to its parent only after every parent is in
                // merged. The map stays flat and also holds the children, which is why
                // getRootCategories filters by parent node.
                for (Category category : categories) {
                    category.getChildren();
                    Long pid = category.getParentId();
                    if (merged.containsKey(pid)) {
                        Category parent = merged.get(pid);
                        parent.addChild(category);
                        category.setParentNode(parent);
                    }
                }
                // The map is cleared and refilled, not replaced, so callers that hold the same map
                // object see the new contents.
                getCategoryMap(category).clear();
                getCategoryMap(category).putAll(merged);
                setLastCategoryUpdate(category, timestamp);
                listener.onRequestSuccess(categories);
            }

            @Override
            protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                listener.onRequestFailure(null);
            }
        });
        return false;
    }


    /**
     * The kind map holds children as well as parents, so only entries without a parent node count
     * as roots. They are returned sorted.
     */
    public static List<Category> getRootCategories(String type) {
        List<Category> roots = new ArrayList<>();
        for (Category category : getCategoryMap(type).values()) {
            if (category.getParentNode() == null) {
                roots.add(category);
            }
        }
        return sortCategories(roots);
    }

    public static List<Term> getFeedCategoryMapping() {
        return getStore().feedCategoryMapping;
    }

    /**
     * Only roots and their direct children are collected; deeper levels of the tree are not
     * walked.
     */
    public static HashSet<Long> getAllCategoryIds() {
        HashSet<Long> allCategoryIds = new HashSet<>();
        List<Category> categories = getCategoryTree();

        for (Category category : categories) {
            allCategoryIds.add(category.getTimestamp());
            if (category.getChildren() != null) {
                for (Category child : category.getChildren()) {
                    allCategoryIds.add(child.getTimestamp());
                }
            }
        }
        return allCategoryIds;
    }

    public static List<Category> getCategoryTree() {
        List<Category> categoryTree = new ArrayList<>();
        // use the feed category mapping when there is one
        if (!getFeedCategoryMapping().isEmpty()) {
            for (Term term : getFeedCategoryMapping()) {
                Category node = findCategory(term.getId());
                if (node != null) {
                    node.setParentNode(null);
                    node.setParentId(null);
                    // A child term only gets a parent link here. It is added to the parent's
                    // children in the root branch and is never added to the tree list itself.
                    if (term.hasParent()) {
                        Category parentNode = findCategory(term.getParent());
                        if (parentNode != null) {
                            node.setParentId(parentNode.getTimestamp());
                            node.setParentNode(parentNode);
                        }
                    } else {
                        // The root's children are cleared and rebuilt from the term, so links from
                        // the server response or from an earlier call do not pile up.
                        node.loadChildren(false).clear();
                        if (term.hasChildren()) {
                            for (Long childId : term.getChildren()) {
                                Category childNode = findCategory(childId);
                                if (childNode != null) {
                                    childNode.setParentId(node.getTimestamp());
                                    childNode.setParentNode(node);
                                    node.loadChildren(false).add(childNode);
                                }
                            }
                        }
                        categoryTree.add(node);
                    }
                }
            }
        } else {
            categoryTree.addAll(getRootCategories("category"));
        }
        return sortCategories(categoryTree);
    }

    /**
     * Searches every kind map in the store's iteration order and returns the first match, so an id
     * found in two kinds resolves to the first map that holds it.
     */
    public static Category findCategory(long id) {
        for (LinkedHashMap<Long, Category> categories : getStore().categories.values()) {
            if (categories.containsKey(id)) {
                return categories.get(id);
            }
        }
        return null;
    }

    public static List<Comment> getComments() {
        return new ArrayList<>(getStore().comments.values());
    }

    /**
     * Returns false when the id is already a favorite. Otherwise it saves the id list to Prefs and
     * rebuilds the cached favorites map with this post first, ahead of the posts already there.
     */
    public static boolean addFavorite(Deal post, String type) {
        List<Long> list = getFavoriteIds(type);
        if (list.contains(post.getTimestamp()) || !list.add(post.getTimestamp())) {
            return false;
        }
        TrackingEvent.FAVORITE_ADD.track(post.toString());
        // favoritesKey ignores its type argument, so every type shares one key per country. The
        // same string is also the name of the favorites map in store.posts.
        String key = favoritesKey(type);
        Prefs.putObject(key, list, new com.google.gson.reflect.TypeToken<List<Long>>() {
        });
        Map<Long, Deal> favorites = new LinkedHashMap<>();
        Map<Long, Deal> previous = getStore().posts.containsKey(key) ? getStore().posts.get(key) : favorites;
        LinkedHashMap<Long, Deal> updated = new LinkedHashMap<>();
        updated.put(post.getTimestamp(), post);
        updated.putAll(previous);
        getStore().posts.put(key, updated);
        // Only this variant, and only when logged in, also sends the change to the server; the
        // empty callback ignores the response.
        if (AppVariant.is(AppVariant.MY_TOP_DEALS) && UserSession.isLoggedIn()) {
            Api.execute(new AddFavoriteRequest(post.getTimestamp()), new EmptyResponseCallback());
        }
        return true;
    }

    public static boolean removeFavorite(Deal post, String type) {
        List<Long> list = getFavoriteIds(type);
        // The long id is boxed to Long, so this removes by value and not by index. It returns
        // false when the id was not a favorite.
        if (!list.remove(post.getTimestamp())) {
            return false;
        }
        TrackingEvent.FAVORITE_REMOVE.track(post.toString());
        String key = favoritesKey(type);
        Prefs.putObject(key, list, new com.google.gson.reflect.TypeToken<List<Long>>() {
        });
        if (getStore().posts.containsKey(key)) {
            getStore().posts.get(key).remove(post.getTimestamp());
        }
        if (AppVariant.is(AppVariant.MY_TOP_DEALS) && UserSession.isLoggedIn()) {
            Api.execute(new RemoveFavoriteRequest(post.getTimestamp()), new EmptyResponseCallback());
        }
        return true;
    }

    public static boolean isFavorite(long id, String type) {
        return getFavoriteIds(type).contains(id);
    }

    /**
     * Returns the stored list, which addFavorite and removeFavorite change and then write back.
     * When the stored value has a different type it is removed and read again once.
     */
    public static List<Long> getFavoriteIds(String type) {
        try {
            return Prefs.getObject(favoritesKey(type), new com.google.gson.reflect.TypeToken<List<Long>>() {
            });
        } catch (ClassCastException e) {
            AppLog.logException(e);
            // the stored value has a wrong type: drop it and read again
            Prefs.remove(favoritesKey(type));
            return getFavoriteIds(type);
        }
    }

    public static void setFavoriteIds(List<Long> ids, String type) {
        Prefs.putObject(favoritesKey(type), ids, new com.google.gson.reflect.TypeToken<List<Long>>() {
        });
    }

    public static String favoritesKey(String type) {
        return AppInfo.getResources().getString(R.string.key_favorites) + CountryDao.getCountryCode().toUpperCase();
    }

    /**
     * Fixed (highlighted) posts are checked first, then each list in the map's iteration order;
     * the first match wins.
     */
    public static Deal findPost(long id) {
        if (getStore().fixedPosts.containsKey(id)) {
            return getStore().fixedPosts.get(id);
        }
        for (Map<Long, Deal> posts : getStore().posts.values()) {
            Deal post = posts.get(id);
            if (post != null) {
                return post;
            }
        }
        return null;
    }


    public static BonusOffer findBonusDeal(long bonusDealId) {
        for (Map<Long, BonusOffer> offers : getStore().myBonusDeals.values()) {
            BonusOffer offer = offers.get(bonusDealId);
            if (offer != null) {
                return offer;
            }
        }
        return null;
    }


    /**
     * fixedPosts is only consulted for "deals". The recursive call ends because "top_deals" does
     * not contain "favorites".
     */
    public static Deal findPostIn(String list, long id) {
        Deal post = null;
        if ("deals".equals(list) && getStore().fixedPosts.containsKey(id)) {
            post = getStore().fixedPosts.get(id);
        }
        if (post == null && getStore().posts.containsKey(list)) {
            post = getStore().posts.get(list).get(id);
        }
        if (post == null && AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ) && list != null && list.contains("favorites")) {
            // fall back to the top deals list for favorite lists
            post = findPostIn("top_deals", id);
        }
        return post;
    }

    public static BonusOffer findMyBonusDeal(long bonusDealId) {
        if (!getStore().myBonusDeals.containsKey("my_bonus_deals")) {
            return null;
        }
        Map<Long, BonusOffer> bonusDeals = getStore().myBonusDeals.get("my_bonus_deals");
        return bonusDeals.get(bonusDealId);
    }

    /**
     * Returns a copy, so changing the list does not change the store.
     */
    public static List<BonusOffer> getMyBonusDeals() {
        if (getStore().myBonusDeals.get("my_bonus_deals") != null) {
            return new ArrayList<>(getStore().myBonusDeals.get("my_bonus_deals").values());
        }
        return new ArrayList<>();
    }


    public static List<Deal> getPosts(final String type) {
        if (type == null) {
            return new ArrayList<>();
        }
        List<Deal> result = new ArrayList<>();
        if (getStore().posts.containsKey(type)) {
            // Front-page order comes from frontPagePostIds. With ids [-7, 3] the result is fixed
            // post 7, then deals post 3. Ids found in neither map are skipped, and nothing is
            // returned unless a "deals" map exists.
            if ("deals".equals(type)) {
                Map<Long, Deal> posts = getStore().posts.get(type);
                for (Long item : getStore().frontPagePostIds) {
                    if (item < 0) {
                        if (getStore().fixedPosts.containsKey(-item)) {
                            result.add(getStore().fixedPosts.get(-item));
                        }
                    } else if (posts.containsKey(item)) {
                        result.add(posts.get(item));
                    }
                }
            } else {
                result.addAll(getStore().posts.get(type).values());
            }
        }
        // Only the list named exactly "favorites" is sorted; all other lists keep insertion order.
        if (type.equals("favorites")) {
            Collections.sort(result, (post1, post2) -> comparePosts(post1, post2));
        }
        return result;
    }

    /**
     * Newer createdAt comes first. Ties are ordered by ascending id through the difference of the
     * two ids.
     */
    private static int comparePosts(Deal post1, Deal post2) {
        if (post1.getCreatedAt().after(post2.getCreatedAt())) return -1;
        if (post1.getCreatedAt().before(post2.getCreatedAt())) return 1;
        return (int) (post1.getTimestamp() - post2.getTimestamp());
    }

    public static void clearAllPosts() {
        getStore().posts.clear();
        getStore().lastPostUpdates.clear();
        getStore().frontPagePostIds.clear();
        getStore().fixedPosts.clear();
    }

    /**
     * Only "deals" uses frontPagePostIds and fixedPosts, so they are cleared only together with
     * that list.
     */
    public static void clearPosts(String type) {
        getStore().posts.remove(type);
        getStore().lastPostUpdates.remove(type);
        if ("deals".equals(type)) {
            getStore().frontPagePostIds.clear();
            getStore().fixedPosts.clear();
        }
    }

    public static void clearBonusDeals() {
        getStore().myBonusDeals.clear();
        getStore().lastMyBonusDealsUpdates.clear();
    }

    public static int getPushNewPostsCount() {
        return Prefs.getInt(R.string.key_push_new_posts);
    }

    public static List<Long> getPushNewPostIds() {
        return Prefs.getObject(R.string.key_push_new_posts_ids, new com.google.gson.reflect.TypeToken<List<Long>>() {
        });
    }

    public static List<String> getPushNewPostTitles() {
        return Prefs.getObject(R.string.key_push_new_posts_titles, new com.google.gson.reflect.TypeToken<List<String>>() {
        });
    }

    /**
     * Returns null when the id is already recorded, otherwise the updated title list. The ids and
     * titles lists are kept in step by inserting both at index 0, newest first.
     */
    public static List<String> addPushNewPost(long postId, String postTitle) {
        List<Long> ids = getPushNewPostIds();
        if (ids.contains(postId)) {
            return null;
        }
        // Removing the "push" update time clears that list's recorded last update.
        getStore().lastPostUpdates.remove("push");
        // The count is set to the new list size: two saved ids give a count of 3.
        Prefs.putInt(R.string.key_push_new_posts, ids.size() + 1);
        ids.add(0, postId);
        Prefs.putObject(R.string.key_push_new_posts_ids, ids, new com.google.gson.reflect.TypeToken<List<Long>>() {
        });
        List<String> titles = getPushNewPostTitles();
        titles.add(0, postTitle);
        Prefs.putObject(R.string.key_push_new_posts_titles, titles, new com.google.gson.reflect.TypeToken<List<String>>() {
        });
        AppBootstrap.notifyDataRefreshed();
        return titles;
    }

    /**
     * ids.indexOf gives the position, and remove(int) then deletes that same index from both
     * lists. This relies on addPushNewPost keeping them parallel. The count preference is removed,
     * not decremented.
     */
    public static void removePushNewPost(long postId) {
        List<Long> ids = getPushNewPostIds();
        int position = ids.indexOf(postId);
        if (position < 0) {
            return;
        }
        getStore().lastPostUpdates.remove("push");
        Prefs.remove(R.string.key_push_new_posts);
        ids.remove(position);
        Prefs.putObject(R.string.key_push_new_posts_ids, ids, new com.google.gson.reflect.TypeToken<List<Long>>() {
        });
        List<String> titles = getPushNewPostTitles();
        titles.remove(position);
        Prefs.putObject(R.string.key_push_new_posts_titles, titles, new com.google.gson.reflect.TypeToken<List<String>>() {
        });
        AppBootstrap.notifyDataRefreshed();
    }

    public static void onPushViewed(Deal post) {
        removePushNewPost(post.getTimestamp());
        TrackingEvent.PUSH_VIEW.track(post.toString());
    }

    public static void clearPushNewPosts() {
        getStore().lastPostUpdates.remove("push");
        Prefs.remove(R.string.key_push_new_posts);
        Prefs.remove(R.string.key_push_new_posts_ids);
        Prefs.remove(R.string.key_push_new_posts_titles);
    }

    public static List<Category> sortCategories(List<Category> in) {
        // Sorts the given list in place and returns the same object.
        Collections.sort(in, (cat1, cat2) -> compareCategories(cat1, cat2));
        return in;
    }


    /**
     * Ascending sortOrder comes first: orders 2 and 5 give -3, so the first category sorts
     * earlier. Equal orders fall back to the app collator on the titles.
     */
    private static int compareCategories(Category cat1, Category cat2) {
        int difference = cat1.getSortOrder() - cat2.getSortOrder();
        return difference == 0 ? AppInfo.collator.compare(cat1.getTitle(), cat2.getTitle()) : difference;
    }

    public static int getFlavorId() {
        // Only the two variants listed get a nonzero id; every other variant gets 0.
        switch (AppVariant.which()) {
            case DEAL_DOCTOR:
                return 77753;
            case MY_TOP_DEALS:
                return 132096;
            default:
                return 0;
        }
    }

    public static ItemStore getStore() {
        return store;
    }

}
