package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.MyBonusDealsApiService;
import de.calbezo.core.api.RequestSigner;
import de.calbezo.core.api.lists.RecordList;

/**
 * Robospice request to load the bonus deals from myBonusDeals
 */
public class GetBonusDealsRequest extends RetrofitSpiceRequest<RecordList, MyBonusDealsApiService> {

	protected final String monsterName;

	/**
	 * Initializes a new request for the default monster name.
	 */
	public GetBonusDealsRequest() {
		this("monsterdealz");
	}

	/**
	 * Initializes a new request with a custom monster name.
	 *
	 * @param name The monster name
	 */
	public GetBonusDealsRequest(String name) {
		super(RecordList.class, MyBonusDealsApiService.class);
		this.monsterName = name;
	}

	/**
	 * Initializes a new request with the AppVariant's monster name.
	 */
	public GetBonusDealsRequest(AppVariant variant) {
		super(RecordList.class, MyBonusDealsApiService.class);
		switch (variant) {
			default:
				monsterName = "monsterdealz";
		}
	}

	@Override
	public RecordList loadDataFromNetwork() {
		return getService().getBonusDeals(monsterName, "YOUR_BONUS_DEALS_APP_ID", RequestSigner.currentSignature());
	}
}
