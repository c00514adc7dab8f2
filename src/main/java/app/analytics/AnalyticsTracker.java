/*
 * Forwards analytics calls to Firebase Analytics: user id, user properties, events and screen
 * views. trackEvent turns each custom parameter's string value into a Bundle entry of its declared
 * type, then logs the event with that bundle. trackScreen keeps the last screen name it logged and
 * skips a call that repeats it, so two calls in a row with the same name log one screen view.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Locale;

import no.meldenia.app2020.usage_tracking.AnalyticsParameter;
import no.meldenia.app2020.usage_tracking.ParameterValueType;
import no.meldenia.app2020.usage_tracking.SetAnalyticsUserPropertyRequest;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AnalyticsTracker {
  /**
   * Last name passed to trackScreen. It starts null, so the first call always logs, since that
   * first name differs from null.
   */
  public String currentScreenName;
  public final FirebaseAnalytics firebaseAnalytics;

  public AnalyticsTracker(Context context) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  public final void setUserId(String userId) {
    firebaseAnalytics.setUserId(userId);
  }

  public final void setUserProperty(SetAnalyticsUserPropertyRequest propertyRequest) {
    firebaseAnalytics.setUserProperty(propertyRequest.getPropertyName(), propertyRequest.getValue());
  }

  /**
   * A null parameter list still logs the event, with an empty bundle.
   */
  public final void trackEvent(List<AnalyticsParameter> eventCustomParameters, String eventName) {
    Bundle bundle = new Bundle();

    if (eventCustomParameters != null) {
      for (AnalyticsParameter customParameter : eventCustomParameters) {
        ParameterValueType valueType = customParameter.getValueType();
        switch (valueType) {
          // String values are cut to at most 100 characters. A null value is still put under the
          // name, as a null entry.
          case stringValue: {
            String value = customParameter.getValue();
            bundle.putString(
              customParameter.getParameterName(),
              value != null ? AnalyticsStringsKt.truncate(value) : null
            );
            break;
          }
          case integerValue: {
            String value = customParameter.getValue();
            // A null or unparsable value puts no entry, so the parameter is left out. For example
            // "12.5" gives null from toIntOrNull and nothing is added, while "12" puts 12.
            Number parsed = value != null ? StringsKt.toIntOrNull(value) : null;
            if (parsed != null) {
              bundle.putInt(
                customParameter.getParameterName(),
                parsed.intValue()
              );
            }
            break;
          }
          // Float and double values follow the integer rule: unparsable or null text adds no
          // entry.
          case floatValue: {
            String value = customParameter.getValue();
            Number parsed = value != null ? StringsKt.toFloatOrNull(value) : null;
            if (parsed != null) {
              bundle.putFloat(customParameter.getParameterName(), parsed.floatValue());
            }
            break;
          }
          case doubleValue: {
            String value = customParameter.getValue();
            Number parsed = value != null ? StringsKt.toDoubleOrNull(value) : null;
            if (parsed != null) {
              bundle.putDouble(customParameter.getParameterName(), parsed.doubleValue());
            }
            break;
          }
          case booleanValue: {
            String value = customParameter.getValue();
            String normalized = null;
            if (value != null) {
              // Lowercased with Locale.ROOT and trimmed, so " TRUE " becomes "true" and puts true.
              // "yes", "0" or null put false, so a boolean parameter always gets an entry.
              normalized = StringsKt.trim(value.toLowerCase(Locale.ROOT)).toString();
            }
            if ("1".equals(normalized) || "true".equals(normalized)) {
              bundle.putBoolean(customParameter.getParameterName(), true);
            } else {
              bundle.putBoolean(customParameter.getParameterName(), false);
            }
            break;
          }
        }
      }
    }
    firebaseAnalytics.logEvent(eventName, bundle);
  }

  public final void trackScreen(String screenName) {
    // Intrinsics.areEqual accepts nulls, so a repeated null name is also skipped.
    if (Intrinsics.areEqual(currentScreenName, screenName)) {
      return;
    }
    currentScreenName = screenName;
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
    // The screen class is always the fixed text "Flutter", whatever screen is shown.
    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Flutter");
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
  }
}
