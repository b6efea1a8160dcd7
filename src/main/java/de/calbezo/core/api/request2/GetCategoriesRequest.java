package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.lists.SectionList;

/**
 * Robospice request to fetch all categories
 */
public class GetCategoriesRequest extends RetrofitSpiceRequest<SectionList, MainApiService> {

	private final String category;
	private final String filter;
	private final String language;
	private final int limit;

	/**
	 * Initializes a new request.
	 *
	 * @param section the section to load (e.g. shop)
	 */
	public GetCategoriesRequest(String section) {
		this(section, 0);
	}

	/**
	 * Initializes a new request.
	 *
	 * @param section the section to load (e.g. shop)
	 * @param limit   the limit passed to the API, only used if greater than 0
	 */
	public GetCategoriesRequest(String section, int limit) {
		super(SectionList.class, MainApiService.class);
		if (section.startsWith("post_tag")) {
			category = "post_tag";
			switch (section) {
				case "post_tag":
					filter = "_taxonomy_app_pushfilter";
					break;
				case "post_tag_recommendation":
					filter = "_taxonomy_cat_hotelrec_filter";
					break;
				default:
					filter = null;
					break;
			}
			language = "1";
		} else if (section.equals("shop_top")) {
			category = "shop";
			filter = section;
			language = "1";
		} else {
			category = section;
			filter = null;
			language = null;
		}
		this.limit = limit;
	}

	@Override
	public SectionList loadDataFromNetwork() {
		if (limit > 0) {
			return getService().getCategories(category, limit, 100);
		} else {
			return getService().getCategories(category, filter, language);
		}
	}
}
