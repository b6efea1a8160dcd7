/*
 * Asks MyBonusDealsApiService for the CTA tracking link of one deal and campaign for a given user
 * token, returning it as a LinkHolder.
 */
package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MyBonusDealsApiService;
import de.calbezo.core.api.RequestSigner;
import de.calbezo.core.api.model.LinkHolder;

/**
 * Robospice request to get the CTA tracking link
 */
public class GetCtaUrlRequest extends RetrofitSpiceRequest<LinkHolder, MyBonusDealsApiService> {

	private final String campaignId;
	private final String dealId;
	private final String userToken;

	/**
	 * Initializes a new request.
	 */
	public GetCtaUrlRequest(String userToken, String campaignId, String dealId) {
		super(LinkHolder.class, MyBonusDealsApiService.class);
		this.campaignId = campaignId;
		this.dealId = dealId;
		this.userToken = userToken;
	}

	@Override
	public LinkHolder loadDataFromNetwork() {
		// The argument order here (deal, token, campaign) differs from the constructor's. The
		// signature comes from RequestSigner when the request executes, so a queued request signs
		// at send time.
		return getService().getCtaUrl(dealId, userToken, campaignId, "YOUR_BONUS_DEALS_APP_ID", RequestSigner.currentSignature());
	}
}
