/*
 * Serializable cache of fetched items. Categories, posts and bonus offers are grouped by String
 * key into insertion-ordered id maps. It also holds front-page post ids, fixed posts by id,
 * comments by id, and a per-key last-update time for each grouped kind.
 */
package de.calbezo.core.api.dao;

import de.calbezo.core.api.model.BonusOffer;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.model.Term;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemStore implements Serializable {

    /**
     * Part of the serialized form; changing it makes previously serialized instances unreadable by
     * Java serialization.
     */
    private static final long serialVersionUID = 10;

    public final Map<String, LinkedHashMap<Long, Category>> categories = new HashMap<String, LinkedHashMap<Long, Category>>();

    public final Map<String, LinkedHashMap<Long, Deal>> posts = new HashMap<String, LinkedHashMap<Long, Deal>>();
    public ArrayList<Long> frontPagePostIds = new ArrayList<Long>();
    /**
     * A plain HashMap, so unlike the grouped maps it keeps no order.
     */
    public HashMap<Long, Deal> fixedPosts = new HashMap<Long, Deal>();
    public final Map<String, LinkedHashMap<Long, BonusOffer>> myBonusDeals = new HashMap<String, LinkedHashMap<Long, BonusOffer>>();
    public final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    public final Map<String, Long> lastCategoryUpdates = new HashMap<String, Long>();
    public final Map<String, Long> lastPostUpdates = new HashMap<String, Long>();
    public final Map<String, Long> lastMyBonusDealsUpdates = new HashMap<String, Long>();

    public List<Term> feedCategoryMapping = new ArrayList<Term>();

}
