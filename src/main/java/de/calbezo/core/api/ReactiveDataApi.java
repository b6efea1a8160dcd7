package de.calbezo.core.api;

import de.calbezo.core.api.model.MetaData;

import h.h0;

import io.reactivex.rxjava3.core.q;

import retrofit2.w.f_2;
import retrofit2.w.y;

public interface ReactiveDataApi {

    @f_2("meta.json")
    q<MetaData> fetchMetaData();

    /**
     * The full URL is given per call instead of a fixed path.
     */
    @f_2
    q<h0> fetchUrl(@y String url);
}
