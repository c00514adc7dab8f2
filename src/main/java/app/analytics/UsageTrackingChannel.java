/*
 * Registers a Flutter MethodChannel handler under a fixed channel name. Each call's arguments are
 * turned into a string, decoded by UsageTrackingRequestCodec into the request type for that
 * method, and passed to the AnalyticsTracker given at construction. Recognised methods reply true
 * after the tracker call returns. A null or unrecognised method name replies null.
 */
package app.analytics;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import no.meldenia.app2020.usage_tracking.SetAnalyticsUserIdRequest;
import no.meldenia.app2020.usage_tracking.SetAnalyticsUserPropertyRequest;
import no.meldenia.app2020.usage_tracking.TrackEventRequest;
import no.meldenia.app2020.usage_tracking.TrackScreenRequest;
import no.meldenia.app2020.usage_tracking.UpdateAnalyticsUserPropertiesRequest;

import uc.UsageTrackingRequestCodec;

public final class UsageTrackingChannel {
  public final AnalyticsTracker usageTracker;
  public final String channelName;

  public UsageTrackingChannel(BinaryMessenger binaryMessenger, AnalyticsTracker usageTracker) {
    this.usageTracker = usageTracker;
    channelName = "no.meldenia/commandChannelUsageTracking";

    // String.valueOf turns null arguments into the text "null", and the codec then decodes that
    // text.
    new MethodChannel(binaryMessenger, channelName).setMethodCallHandler((call, result) -> {
      String method = call.method;
      if (method == null) {
        result.success(null);
        return;
      }
      switch (method) {
        case "trackEvent": {
          TrackEventRequest eventRequest =
            UsageTrackingRequestCodec.INSTANCE.decodeTrackEventRequest(String.valueOf(call.arguments));
          this.usageTracker.trackEvent(eventRequest.getCustomParameters(), eventRequest.getEventName());
          // The true reply is sent only if decoding and the tracker call both return without
          // throwing.
          result.success(Boolean.TRUE);
          break;
        }
        case "trackScreen": {
          TrackScreenRequest screenRequest =
            UsageTrackingRequestCodec.INSTANCE.decodeTrackScreenRequest(String.valueOf(call.arguments));
          this.usageTracker.trackScreen(screenRequest.getScreenName());
          result.success(Boolean.TRUE);
          break;
        }
        case "setUserId": {
          SetAnalyticsUserIdRequest userRequest =
            UsageTrackingRequestCodec.INSTANCE.decodeSetAnalyticsUserIdRequest(String.valueOf(call.arguments));
          this.usageTracker.setUserId(userRequest.getUserId());
          result.success(Boolean.TRUE);
          break;
        }
        case "setUserProperty": {
          SetAnalyticsUserPropertyRequest propertyRequest =
            UsageTrackingRequestCodec.INSTANCE.decodeSetAnalyticsUserPropertyRequest(String.valueOf(call.arguments));
          this.usageTracker.setUserProperty(propertyRequest);
          result.success(Boolean.TRUE);
          break;
        }
        // Applies a combined update. The user id is set first if one is present, then each
        // property is set in list order. Either part may be absent.
        case "updateUserProperties": {
          UpdateAnalyticsUserPropertiesRequest updateRequest =
            UsageTrackingRequestCodec.INSTANCE.decodeUpdateAnalyticsUserPropertiesRequest(String.valueOf(call.arguments));
          SetAnalyticsUserIdRequest userIdRequest = updateRequest.getUserIdRequest();
          if (userIdRequest != null) {
            this.usageTracker.setUserId(userIdRequest.getUserId());
          }
          List<SetAnalyticsUserPropertyRequest> userPropertyRequests = updateRequest.getUserPropertyRequests();
          if (userPropertyRequests != null) {
            for (SetAnalyticsUserPropertyRequest propertyRequest : userPropertyRequests) {
              this.usageTracker.setUserProperty(propertyRequest);
            }
          }
          result.success(Boolean.TRUE);
          break;
        }
        // Unknown methods reply with a null success, not a not-implemented result, so the caller
        // cannot tell them apart from a null method name.
        default:
          result.success(null);
          break;
      }
    });
  }
}
