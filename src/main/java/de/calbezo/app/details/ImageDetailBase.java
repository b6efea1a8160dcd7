/*
 * Adds a header image with a parallax effect to deal detail pages. bindViews finds the image,
 * container and price views and registers the scroll listener before delegating to
 * DealDetailBase.bindViews, which calls bindContent only when the deal has content. bindContent
 * starts the image load and, on success or error, reports IMAGE_LOADED once the image has a
 * height. Scroll position and app bar offset are stored in fields so that a change to either
 * recomputes the translations; the request string returned by the image load is kept to recompute
 * the maximum height on configuration changes.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Callback;

import de.calbezo.app.R;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.DetailActivity;

/**
 * Basisklasse für Deal-Detailseiten mit Bild
 */
public abstract class ImageDetailBase extends DealDetailBase implements NestedScrollView.OnScrollChangeListener {

  protected View priceView;
  private ImageView imageView;
  private View imageContainer;
  private boolean hasHostActivity;

  private int scrollY;
  private int scrollOffset;
  /**
   * Value returned by loadImageWithCallback and passed to computeImageHeight; null until
   * bindContent has run.
   */
  private String imageRequest;

  @Override
  protected void bindViews(View rootView) {
    // Must be set before super.bindViews, because bindContent can run inside that call and replay
    // the scroll position.
    hasHostActivity = getActivity() instanceof DetailActivity;

    priceView = rootView.findViewById(R.id.llPrice);
    imageView = rootView.findViewById(R.id.ivImage);
    imageContainer = rootView.findViewById(R.id.flImageContainer);

    NestedScrollView scrollView = rootView.findViewById(R.id.sv);
    scrollView.setOnScrollChangeListener(this);

    // Inside a DetailActivity the price row is hidden.
    if (priceView != null && hasHostActivity) {
      priceView.setVisibility(View.GONE);
    }

    // Called last, because DealDetailBase.bindViews may call bindContent right away, and
    // bindContent needs the views found above.
    super.bindViews(rootView);
  }

  /**
   * Der Content wurde nachgeladen, jetzt das Bild dazu laden
   */
  @Override
  protected void bindContent(Deal deal, String content) {

    // Für den Parallax-Effekt brauchen wir den Wert anfangs
    if (scrollY > 0) {
      // Reapplies the stored scroll position, so new content starts with the matching translation.
      onScrollChange(null, 0, scrollY, 0, 0);
    }

    imageRequest = deal.loadImageWithCallback(imageView, content, null, new Callback() {

      @Override
      public void onSuccess() {
        notifyImageLoaded(deal);
      }

      @Override
      public void onError(Exception e) {
        // On error the bounds adjustment is dropped and a relayout is requested, and the loaded
        // event is still sent so that listeners receive a container height.
        imageView.setAdjustViewBounds(false);
        imageView.requestLayout();
        notifyImageLoaded(deal);
      }
    });
  }

  /**
   * Die maximale Bildhöhe an die neue Konfiguration anpassen.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (getDeal() != null) {
      // Recomputes from the stored image request; skipped when no deal is bound.
      imageView.setMaxHeight(getDeal().computeImageHeight(imageRequest));
    }
  }

  /**
   * Parallax-Effekt für das Bild
   */
  @Override
  public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    this.scrollY = scrollY;
    if (imageContainer != null && scrollY < imageContainer.getHeight()) {
      // The price row moves by the full offset and the image by half. Example: scrollY 300 and app
      // bar offset -100 give 400, so the image moves 200 and the price 400.
      int offset = hasHostActivity ? scrollY - scrollOffset : scrollY;
      imageView.setTranslationY(offset / 2.f);
      if (AppVariant.is(AppVariant.MY_TOP_DEALS) && priceView != null) {
        priceView.setTranslationY(offset);
      }
    }
  }

  /**
   * Den Versatz der AppBar übernehmen
   */
  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    scrollOffset = verticalOffset;
    onScrollChange(null, 0, scrollY, 0, 0);
  }

  /**
   * Meldet das geladene Bild, sobald es eine Höhe hat.
   */
  private void notifyImageLoaded(Deal deal) {

    // Nun ist die Bildhöhe fix
    if (imageView.getHeight() > 0) {
      // "item" carries the deal timestamp and "index" the container height.
      navigateIfActive(ActivityEvent.IMAGE_LOADED, new Intent()
        .putExtra("item", deal.getTimestamp())
        .putExtra("index", imageContainer.getHeight()));
    } else {
      // The listener retries until the image has a positive height, then reports through this same
      // method.
      new OneShotLayoutListener(imageView) {

        @Override
        protected boolean isReady() {
          return imageView.getHeight() > 0;
        }

        @Override
        protected void onLayoutReady() {
          notifyImageLoaded(deal);
        }
      };
    }
  }
}
