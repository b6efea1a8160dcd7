/*
 * Supplies per-key cache durations from the AppBootstrap metadata, and returns AppConfig2's
 * default duration while no metadata is available.
 */
package de.calbezo.app.main;

import de.calbezo.core.api.AppBootstrap;
import de.calbezo.core.api.model.AppConfig2;
import de.calbezo.core.ui.activity.ActivityConfig;

class LongValueProvider implements ActivityConfig.CacheDurationProvider {
  @Override
  public long getCacheDuration(String key) {
    AppConfig2 rec = AppBootstrap.getAppMetaData();
    return rec != null ? rec.getCacheDuration(key) : AppConfig2.DEFAULT_CACHE_DURATION;
  }
}
