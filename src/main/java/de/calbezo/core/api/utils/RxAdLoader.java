/*
 * Wraps the Google Mobile Ads native ad loader builder so that loading native ads becomes an
 * RxJava Observable. Each subscription to createAdObservable does four things: it registers a
 * native ad callback and an ad listener on this builder, builds an AdLoader, keeps it in a Holder
 * and requests the given number of ads. Each delivered ad is emitted as a NativeAdItem, and the
 * stream completes once the loader no longer reports loading. A load failure ends the stream with
 * an AdRequestErrorException.
 */
package de.calbezo.core.api.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import de.calbezo.core.api.exceptions.AdRequestError;
import de.calbezo.core.api.exceptions.AdRequestErrorException;
import de.calbezo.core.api.model.NativeAdItem;
import de.calbezo.core.base.Action;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public class RxAdLoader extends AdLoader.Builder {
    static class Holder {
        private AdLoader loader;

        AdLoader getLoader() {
            return loader;
        }

        boolean isIdle() {
            return getLoader() == null || !getLoader().isLoading();
        }

        void setLoader(AdLoader loader) {
            this.loader = loader;
        }
    }

    private void emitAd(ObservableEmitter<NativeAdItem> emitter, NativeAd newAd, Holder current) {
        emitter.onNext(new NativeAdItem(newAd));

        // complete once the loader has delivered all requested ads
        if (current.isIdle()) {
            emitter.onComplete();
        }
    }

    private void loadAd(AdRequest request, int numAds, ObservableEmitter<NativeAdItem> emitter) throws Throwable {
        // The native ad callback is registered before the loader is built, so this holder is how
        // that callback later reads the loader's loading state.
        final Holder current = new Holder();

        forNativeAd(newAd -> emitAd(emitter, newAd, current));

        withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                Action.AD_CLICK.track();

                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                final AdRequestError adError = new AdRequestError(loadAdError.getCode(), loadAdError.getMessage(), loadAdError.getDomain());

                emitter.onError(new AdRequestErrorException(adError));
            }
        });

        final AdLoader loader = build();

        // Filled in before loadAds so the holder refers to the loader when ads arrive; while it is
        // still null, isIdle reports idle.
        current.setLoader(loader);

        loader.loadAds(request, numAds);
    }

    public Observable<NativeAdItem> createAdObservable(AdRequest request, int numAds) {
        return Observable.create(emitter -> loadAd(request, numAds, emitter));
    }

    public RxAdLoader(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public RxAdLoader applyNativeAdOptions(NativeAdOptions options) {
        super.withNativeAdOptions(options);

        return this;
    }

    /**
     * Sends the base builder method through applyNativeAdOptions, which calls the base
     * implementation and returns this RxAdLoader.
     */
    @Override
    public AdLoader.Builder withNativeAdOptions(NativeAdOptions options) {
        return applyNativeAdOptions(options);
    }
}
