/*
 * Records the channel through which a coupon was redeemed, and maps that string to a localized
 * label.
 */
package no.meldenia.members.domain;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import no.meldenia.members.R;

/**
 * Serializable, since Coupon holds one and is itself Serializable.
 */
public class Redemption implements Serializable {

	public String redemptionChannel;

	private static final String REDEMPTION_CHANNEL_PAPER = "paper";
	private static final String REDEMPTION_CHANNEL_DIGITAL = "digital";

	public String getReadableRedemptionChannel(Context context) {
		// Matching ignores case, so "Paper" and "PAPER" both give the paper label. A null, empty
		// or unrecognised channel keeps the -1 sentinel and yields an empty string.
		int channelResource = -1;
		if (!TextUtils.isEmpty(redemptionChannel)) {
			if (redemptionChannel.equalsIgnoreCase(REDEMPTION_CHANNEL_PAPER)) {
				channelResource = R.string.coupon_used_channel_paper;
			} else if (redemptionChannel.equalsIgnoreCase(REDEMPTION_CHANNEL_DIGITAL)) {
				channelResource = R.string.coupon_used_channel_digital;
			}
		}
		return (channelResource != -1) ? context.getString(channelResource) : "";
	}

}
