/*
 * Builds a Retrofit-backed post list request. The constructor turns booleans into 1/0, publishOnly
 * into the status "publish", and lists into comma-joined strings. When the request runs,
 * fetchPosts sends these fields to MainApiService.getPosts; subclasses override fetchPosts to call
 * other endpoints with the same fields.
 */
package de.calbezo.core.api.request2;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.lists.DealList;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PostListRequest extends com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest<DealList, MainApiService> {

    protected final String categories;
    protected final int offset;
    protected final int limit;
    protected final int flagValue;
    protected final String status;
    protected final String sort;
    protected final String filters;

    @Override
    public DealList loadDataFromNetwork() {
        return fetchPosts();
    }

    /**
     * A shorthand that passes false, so flagValue is 0.
     */
    public PostListRequest(int offset, int limit, boolean publishOnly, List<String> categories, String... tishFilters) {
        this(offset, limit, publishOnly, false, categories, tishFilters);
    }

    public PostListRequest(int offset, int limit, boolean publishOnly, boolean flagValue, List<String> categories, String... othersFilters) {
        super(DealList.class, MainApiService.class);

        this.offset = offset;
        this.limit = limit;
        this.flagValue = flagValue ? 1 : 0;
        this.status = publishOnly ? "publish" : null;
        // The first extra string is the sort. With two or more, filters joins all of them, the
        // first included: ("date", "hot") gives sort "date" and filters "date,hot".
        if (othersFilters.length > 0) {
            this.sort = othersFilters[0];
            this.filters = othersFilters.length > 1 ? join(Arrays.asList(othersFilters), ',') : null;
        } else {
            this.sort = null;
            this.filters = null;
        }
        // A null or empty category list becomes null rather than an empty string.
        this.categories = categories != null && !categories.isEmpty() ? join(categories, ',') : null;
    }

    public DealList fetchPosts() {
        return getService().getPosts(categories, offset, limit, flagValue, status, filters, sort);
    }

    /**
     * Joins the string forms of the non-null items with the given separator.
     */
    protected final String join(Iterable<?> objs, char separator) {
        StringBuilder buf = new StringBuilder();
        Iterator<?> iter = objs.iterator();
        boolean first = true;
        while (iter.hasNext()) {
            Object obj = iter.next();
            // Nulls are skipped without disturbing separators: [null, "a"] gives "a", and an
            // all-null or empty input gives an empty string.
            if (obj == null) {
                continue;
            }
            // A separator is added between kept items, so ["a", "b"] gives "a,b".
            if (!first) {
                buf.append(separator);
            }
            first = false;
            buf.append(obj.toString());
        }
        return buf.toString();
    }

}
