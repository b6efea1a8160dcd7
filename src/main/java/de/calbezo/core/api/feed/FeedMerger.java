/*
 * Merges page-specific sponsored posts into one page of the feed, counts feed pages from deals
 * that are not highlighted, and flags fixed-content posts as highlighted. mergeSponsoredItems
 * changes the passed DealList in place and returns that same list. It first takes out deals that
 * match the selected posts, then puts each post's content back at its 1-based position, in the
 * order set by OrderComparator. markAllAsRead sets the same highlighted flag that countPages
 * skips, so marked posts stop adding to the page count.
 */
package de.calbezo.core.api.feed;

import android.annotation.SuppressLint;

import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.model.FixedContent;
import de.calbezo.core.api.model.FixedContentPost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedMerger {
    /**
     * Posts without a page are merged into every page.
     */
    @SuppressLint("UseSparseArrays")
    public static DealList mergeSponsoredItems(DealList deals, List<FixedContentPost> posts, int page) {
        List<FixedContentPost> selectedPosts = new ArrayList<>();
        Set<Long> selectedDealIds = new HashSet<>();
        for (FixedContentPost post : posts) {
            if (post.getPage() == null || post.getPage() == page) {
                selectedPosts.add(post);
                // Only positive timestamps are collected, so a post whose content has a timestamp
                // of zero or less never removes an existing deal.
                if (post.getContent().getTimestamp() > 0) {
                    selectedDealIds.add(post.getContent().getTimestamp());
                }
            }
        }
        if (!selectedPosts.isEmpty()) {
            // remove the sponsored deals first
            List<Deal> remove = new ArrayList<>();
            // Matching deals are removed first so that a sponsored deal already in the feed does
            // not show up twice once it is put back.
            for (Deal deal : deals) {
                if (selectedDealIds.contains(deal.getTimestamp())) {
                    remove.add(deal);
                }
            }
            if (!remove.isEmpty()) {
                deals.removeAll(remove);
            }

            // Sorting by ascending position makes each insertion land at or after the earlier
            // ones, so positions refer to the merged list. Example: posts at positions 1 and 3 go
            // to indices 0 and 2, and the second post ends up at final position 3.
            Collections.sort(selectedPosts, new OrderComparator());
            // Counts how many posts are already placed at each position, so posts that share a
            // position (ordered by priority) go into consecutive slots. Example: two posts at
            // position 3 land at indices 2 and 3.
            Map<Integer, Integer> offsets = new HashMap<>();
            // then add them again to the specified positions
            for (FixedContentPost post : selectedPosts) {
                int offset;
                if (offsets.containsKey(post.getPosition())) {
                    offset = offsets.get(post.getPosition());
                } else {
                    offsets.put(post.getPosition(), 0);
                    offset = 0;
                }
                // Positions 0 and 1 both map to index 0, but each keeps its own offset count.
                int insertionPoint = Math.max(0, post.getPosition() - 1) + offset;
                // A position past the end of the list appends the post instead of throwing
                // IndexOutOfBoundsException.
                if (insertionPoint <= deals.size()) {
                    deals.add(insertionPoint, post.getContent());
                } else {
                    deals.add(post.getContent());
                }
                offsets.put(post.getPosition(), offsets.get(post.getPosition()) + 1);
            }
        }
        return deals;
    }

    public static int countPages(List<Deal> deals, int perPage) {
        int count = 0;
        for (Deal deal : deals) {
            if (!deal.isHighlighted()) {
                count++;
            }
        }
        // Adds one page beyond the rounded-up quotient. Example: 25 non-highlighted deals with
        // perPage 10 give ceil(2.5) + 1 = 4, and an empty list gives 1.
        return (int) (Math.ceil(count * 1d / perPage) + 1);
    }

    public static FixedContent markAllAsRead(FixedContent fixedContent) {
        for (FixedContentPost post : fixedContent.getPosts()) {
            post.getContent().setHighlighted(true);
        }
        return fixedContent;
    }
}
