/*
 * Turns an incoming push command into a system notification that opens StartupActivity with an
 * action naming the screen to show. showNotificationForCmd first registers the notification
 * channels on Android O and later, then picks a builder by the command's runtime type. Each
 * builder returns a NotificationData holding the launch intent, a fixed notification id, the texts
 * and a channel id, and showNotification posts it. Because the id is fixed per kind, a newer
 * notification of the same kind replaces the one still showing. Commands of any other type post
 * nothing.
 */
package no.meldenia.members.push;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import no.meldenia.members.StartupActivity;
import no.meldenia.members.R;
import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.promo.storage.PromoMessageMapper;

public class PushNotificationHandler {

  /**
   * Creates the coupon and promo channels at default importance, plus one group per channel named
   * like that channel. It runs before every notification on O and later; the platform keeps an
   * existing channel's user settings when the same id is created again.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  public static void setupChannels(Context ctx) {
    NotificationChannel couponChannel = addChannel(ctx, "no.meldenia.member.CHANNEL_COUPON",
      ctx.getString(R.string.notification_channel_coupon_name),
      ctx.getString(R.string.notification_channel_coupon_description),
      NotificationManager.IMPORTANCE_DEFAULT);

    addToChannelGroup(ctx, couponChannel,
      "no.meldenia.member.CHANNEL_GROUP_COUPON", ctx.getString(R.string.notification_channel_coupon_name));

    NotificationChannel promoChannel = addChannel(ctx, "no.meldenia.member.CHANNEL_PROMO", ctx.getString(R.string.notification_channel_promo_name),
      ctx.getString(R.string.notification_channel_promo_description), NotificationManager.IMPORTANCE_DEFAULT);
    addToChannelGroup(ctx, promoChannel,
      "no.meldenia.member.CHANNEL_CHANNEL_PROMO", ctx.getString(R.string.notification_channel_promo_name));

  }

  /**
   * Builds a channel that shows a badge and uses the background color for its light. It registers
   * the channel when the notification service is available and returns it in either case, so the
   * caller can attach a group.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  @NonNull
  private static NotificationChannel addChannel(Context ctx, String channelId, String name, String channelDescription, int importance) {
    NotificationChannel couponChannel = new NotificationChannel(channelId, name, importance);
    couponChannel.setDescription(channelDescription);
    couponChannel.setShowBadge(true);
    couponChannel.setLightColor(ctx.getColor(R.color.backgroundColor));
    NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    if (mNotificationManager != null) {
      mNotificationManager.createNotificationChannel(couponChannel);
    }
    return couponChannel;
  }

  /**
   * Registers a group with the given id and name, then sets that group id on the passed channel
   * object.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  private static void addToChannelGroup(Context ctx, NotificationChannel channel, String groupId, String groupName) {
    NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
    }
    channel.setGroup(groupId);
  }

  static void showNotificationForCmd(Context ctx, PushCmd pushCmd) {
    // On O and later a notification posted to a channel that does not exist yet is not shown, so
    // the channels are set up first.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setupChannels(ctx);
    }
    NotificationData notificationData = null;

    if (pushCmd instanceof PromoPushCmd) {
      notificationData = createPromoIntent(ctx, pushCmd);
    }
    if (pushCmd instanceof CouponPushCmd) {
      final String title = pushCmd.getTitle();
      final String message = pushCmd.getMessage();
      notificationData = createCouponIntent(ctx, title, message, pushCmd.getMethod());
    }
    if (pushCmd instanceof UpdateOffersPushCmd) {
      notificationData = createUpdatedOffersIntent(ctx, pushCmd);
    }

    if (notificationData == null) {
      return;
    }

    showNotification(ctx, notificationData);
  }

  private static NotificationData createPromoIntent(Context ctx, PushCmd pushCmd) {
    // The cast relies on the caller having checked the type. The command is mapped to a
    // PromoMessage so the whole message can travel in the intent.
    PromoPushCmd promoPushCmd = (PromoPushCmd) pushCmd;
    PromoMessage promoMessage = PromoMessageMapper.toDomain(promoPushCmd);
    return createNotificationForPromoMessage(ctx, promoMessage);
  }

  /**
   * NEW and REDEEMED open the coupon screens. Any other method, including null, falls back to a
   * plain launch on the coupon channel.
   */
  private static NotificationData createCouponIntent(Context ctx, String title, String message, String method) {
    // The constant is compared against the method, so a null method falls through without
    // throwing.
    if ("NEW".equals(method)) {
      return createNotificationDataForViewNewCoupons(ctx, title, message);
    } else if ("REDEEMED".equals(method)) {
      return createNotificationDataForViewUsedCoupons(ctx, title, message);
    }
    return createNoMethodNotificationData(ctx, title, message);
  }

  @NonNull
  private static NotificationData createNotificationDataForViewNewCoupons(Context ctx, String title, String message) {
    Intent intent = createActionIntent(ctx, "no.meldenia.members.ACTION_NEW_COUPONS");
    return new NotificationData(intent, 1, title, message, "no.meldenia.member.CHANNEL_COUPON");
  }

  @NonNull
  private static NotificationData createNotificationDataForViewUsedCoupons(Context ctx, String title, String message) {
    Intent intent = createActionIntent(ctx, "no.meldenia.members.ACTION_REDEEMED_COUPONS");
    return new NotificationData(intent, 2, title, message, "no.meldenia.member.CHANNEL_COUPON");
  }

  private static NotificationData createNotificationForPromoMessage(Context ctx, PromoMessage promoMessage) {
    Intent intent = createActionIntent(ctx, "no.meldenia.members.ACTION_PROMO_MESSAGE");
    // The full promo message is attached under promo_extra so the activity opened for this action
    // has it to show.
    intent.putExtra("promo_extra", promoMessage);
    return new NotificationData(intent,
      4, promoMessage.getTitle(), promoMessage.getMessage(), "no.meldenia.member.CHANNEL_PROMO");
  }

  private static NotificationData createUpdatedOffersIntent(Context ctx, PushCmd pushCmd) {
    Intent intent = createActionIntent(ctx, "no.meldenia.members.ACTION_UPDATED_OFFERS");
    // Updated offers go to the promo channel, not the coupon channel, with the command's own title
    // and message.
    return new NotificationData(intent, 5, pushCmd.getTitle(), pushCmd.getMessage(), "no.meldenia.member.CHANNEL_PROMO");
  }

  private static Intent createActionIntent(Context ctx, String action) {
    // The intent names StartupActivity explicitly; the action, not the component, tells it which
    // screen is wanted.
    Intent intent = new Intent(ctx, StartupActivity.class);
    intent.setAction(action);
    intent.setFlags(getNotificationFlags());
    return intent;
  }

  @NonNull
  private static NotificationData createNoMethodNotificationData(Context ctx, String title, String message) {
    Intent intent = createNoMethodNotificationIntent(ctx);
    // Posted to the coupon channel like the other coupon notifications.
    return new NotificationData(intent, 3, title, message, "no.meldenia.member.CHANNEL_COUPON");
  }

  private static Intent createNoMethodNotificationIntent(Context ctx) {
    // ACTION_MAIN with no extras makes a tap behave like a normal app launch.
    return createActionIntent(ctx, Intent.ACTION_MAIN);
  }

  private static void showNotification(Context ctx, NotificationData notificationData) {
    // Every notification uses request code 0, but intents with different actions still yield
    // separate PendingIntents. For the same action, FLAG_UPDATE_CURRENT replaces the stored
    // extras, so a second promo notification carries the newest promo_extra.
    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationData.intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // Auto-cancel removes the notification on tap, and public visibility shows its full content on
    // the lock screen. BigTextStyle lets a long message expand, while the content text is the
    // collapsed single line.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, notificationData.channelId)
      .setSmallIcon(getNotificationSmallIconResource())
      .setLargeIcon(getNotificationLargeIconBitmap(ctx))
      .setAutoCancel(true)
      .setContentTitle(notificationData.title)
      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
      .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationData.message))
      .setContentText(notificationData.message)
      .setContentIntent(contentIntent);
    NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.notify(notificationData.notificationId, builder.build());
    }
  }

  private static Bitmap getNotificationLargeIconBitmap(Context ctx) {
    return BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
  }

  private static int getNotificationSmallIconResource() {
    // From Lollipop on, the small icon is drawn as a silhouette from its alpha channel, so a
    // dedicated drawable is used there and the launcher icon on older versions.
    boolean isAtLeastLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    return isAtLeastLollipop ? R.drawable.ic_notification_small_icon : R.mipmap.ic_launcher;
  }

  /**
   * With CLEAR_TOP and SINGLE_TOP, if StartupActivity is already in the task, the activities above
   * it are finished. The existing instance then receives the intent through onNewIntent instead of
   * a new instance being created.
   */
  private static int getNotificationFlags() {
    return Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
  }

  private static class NotificationData {

    final Intent intent;
    /**
     * Fixed per kind: 1 new coupons, 2 redeemed coupons, 3 coupon without method, 4 promo message,
     * 5 updated offers.
     */
    final int notificationId;
    final String title;
    final String message;
    final String channelId;

    NotificationData(Intent intent, int notificationId, String title, String message, String channelId) {
      this.intent = intent;
      this.notificationId = notificationId;
      this.title = title;
      this.message = message;
      this.channelId = channelId;
    }
  }
}
