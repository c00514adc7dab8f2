/*
 * Renders a home-screen widget for each given widget id from app extension data and pushes it to
 * the platform's AppWidgetManager. updateAll and onWidgetResized only pick widget ids and pass
 * them to updateWidgets. For each widget, updateWidgets reads the stored size options and converts
 * them to cell counts with cellsFor. It then chooses one of four contents: an error, an
 * exact-alarm permission request, a generated barcode or QR code, or a login prompt. A click
 * intent and button label are attached in every case, and the finished RemoteViews replace the
 * widget's previous views.
 */
package widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import codegenerator.BarcodeGenerator;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import no.meldenia.app2020.MainActivity;
import no.meldenia.app2020.app_extensions.domain.AppExtensionData;
import no.meldenia.app2020.app_extensions.domain.Features;
import no.meldenia.app2020.app_extensions.domain.Profile;
import no.meldenia.app2020.app_extensions.domain.ScanCode;
import no.meldenia.app2020.app_extensions.domain.ScanCodeType;
import no.meldenia.app2020.barcode_generator.CodeType;
import no.meldenia.app2020.barcode_generator.GenerateCodeRequest;
import no.meldenia.app2020.barcode_generator.QRCodeErrorCorrectionLevel;
import no.meldenia.app2020.widget.CoopAppWidgetProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import crash.CrashReporter;

import no.meldenia.members.R;

/**
 * Knows how to update the app widgets based on app extension data.
 */
public final class WidgetUpdater {
    /**
     * Tag used for every Log call in this class; it is an instance field, so each WidgetUpdater
     * carries its own copy.
     */
    public final String logTag = "ShopmateAppWidget";

    public WidgetUpdater() {
    }

    /**
     * Converts dp to px.
     *
     * @param dp         number to convert.
     * @return           result in pixels
     */
    public int dpToPx(final int dp) {
        // Uses the system display density, not the context's, and the cast truncates toward zero;
        // for example 10 dp at density 2.75 gives 27.5, returned as 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Runs the widget size calculation to find the number of hosting cells based on the pixel size
     * supplied.
     *
     * @param pixelSize  size of widget reported by the platform in pixels
     * @return           number of cells that comprise the size
     */
    public int cellsFor(final int pixelSize) {
        // Starting at 2 means the smallest possible result is 1: for a size of 0 the loop body
        // never runs and 2 - 1 is returned.
        int cell = 2;

        // Stops at the first cell count whose threshold 70 * cell - 30 is at least pixelSize. For
        // 180, cell 2 gives 110 < 180 and moves on, then cell 3 gives 180, which is not below 180.
        while ((cell * 70) -30 < pixelSize) {
            cell += 1;
        }

        // Returns one less than the stopping count, so 180 yields 2 and 250 yields 3; a size
        // exactly on a threshold counts only the lower cell number.
        return cell -1;
    }

    /**
     * Refreshes the content of all current instances of the app widgets with
     * content from the supplied AppExtensionData param.
     * @param context Android context
     * @param data supplied content for widgets
     */
    public void updateAll(@NotNull Context context, @Nullable AppExtensionData data) {
        // Collects every instance of the widget provider component, so a null data argument still
        // redraws all of them, in this case with login content.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, CoopAppWidgetProvider.class));

        updateWidgets(context, data, ids);
    }

    /**
     * Notification that a widget has been resized, update content accordingly
     * @param context Android context
     * @param data app extension data to apply
     * @param widgetId the widget to update
     * @param newOptions new size
     */
    public void onWidgetResized(
            @NotNull Context context,
            @Nullable AppExtensionData data,
            int widgetId,
            @NotNull Bundle newOptions
    ) {
        // newOptions is not read here; updateWidgets reads the size again from the manager's
        // stored options for this id.
        Log.i(logTag, "Widget resized : " + widgetId);
        this.updateWidgets(context, data, new int[]{widgetId});
    }

    /**
     * The implementation that applies supplied data to a set of widget instances or to all of them
     * @param context Context from the platform
     * @param appExtData supplier of data to insert into views
     * @param widgetIds the widget instances to update
     */
    public void updateWidgets(
            @NotNull Context context,
            @Nullable AppExtensionData appExtData,
            int[] widgetIds
    ) {
        // One manager is fetched per call and reused both to read options and to push the finished
        // views for each id.
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);

        // Each id is handled on its own: the flags, caption, button text and views are rebuilt
        // fresh on every pass, so no state carries over between widgets.
        for (int widgetId : widgetIds) {
            Log.i(logTag, "Updating widget : " + widgetId);
            boolean error = false;
            String captionText;
            boolean qrBrandingEnabled = false;
            boolean showCaption = true;

            // The option keys are read with getInt, so a missing key yields 0 and cellsFor then
            // reports 1 cell for that side.
            final BaseBundle widgetOptions = manager.getAppWidgetOptions(widgetId);
            final int minWidth = widgetOptions.getInt("appWidgetMinWidth");
            final int minHeight = widgetOptions.getInt("appWidgetMinHeight");
            final int wdCells = this.cellsFor(minWidth);
            final int htCells = this.cellsFor(minHeight);

            Log.i(logTag, "**********************************  MinWidth : " + minWidth + " (cells : " +
                    wdCells + ") minHeight: " + minHeight + " (cells: " + htCells + ")");

            // The error flag can only be set when data is present; null data skips these checks
            // and falls through to the login branch. The checks run in order profile, scan code,
            // expiry, and only the first failure is logged.
            if (appExtData != null) {
                if (appExtData.getProfile() == null) {
                    Log.i(logTag, "Pre check failed : profile is null");
                    error = true;
                }
                else if (appExtData.widgetScanCode() == null) {
                    Log.i(logTag, "Pre check failed : widgetScanCode  is null");
                    error = true;
                }
                else if (appExtData.isQRCodeExpired()) {
                    Log.i(logTag, "Pre check failed : QR code has expired");
                    error = true;
                }
            }

            // The caption is dropped only when both sides are at most 2 cells; a 2 by 3 widget
            // still shows it.
            if (wdCells <= 2 && htCells <= 2) {
                showCaption = false;
            }

            // This intent has no data unless the code branch below sets it, so the error, login
            // and exception paths open the activity with a plain intent.
            final Intent clickIntentContentTemplate = new Intent(context, MainActivity.class);
            // updateAppWidget later replaces the widget's whole view set, which is why every
            // branch sets the visibility of the error, logo overlay and caption views explicitly.
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

            // default action button text
            String buttonText = context.getResources().getString(R.string.widget_action_label_default);

            try {
                if (error) {
                    Log.i(logTag, "Showing error content in widget " + widgetId);

                    views.setViewVisibility(R.id.widget_error_view, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_quoted_content_view, View.GONE);
                    views.setImageViewResource(R.id.widget_error_image_view, R.drawable.widget_error_icon);

                    if (showCaption) {
                        captionText = context.getResources().getString(R.string.widget_caption_error);
                        views.setTextViewText(R.id.widget_caption_view, captionText);
                        views.setViewVisibility(R.id.widget_caption_view, View.VISIBLE);
                    }
                    else {
                        views.setViewVisibility(R.id.widget_caption_view, View.GONE);
                    }
                }
                else if (appExtData != null) {
                    Log.i(logTag, "Showing QR code content in widget " + widgetId);

                    @Nullable ScanCode code = appExtData.widgetScanCode();

                    // The pre-check has already ensured a scan code when error is false, but if
                    // the second call returns null, this throw is handled by the catch below and
                    // shows the error content.
                    if (code == null) throw new IllegalStateException("scan code is null");

                    // payment codes require the exact alarm permission
                    boolean exactAlarmPermissionMissing = false;

                    // The permission check only runs for payment codes on API level 31 or higher.
                    // If the system service lookup returns null, the code is rendered as if the
                    // permission were granted.
                    if (code.getCoopay() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        AlarmManager alarMgr = ContextCompat.getSystemService(context, AlarmManager.class);

                        if (alarMgr != null && !alarMgr.canScheduleExactAlarms()) {
                            Log.i(logTag, "We need exact alarm permission for shopmatepay qr code");
                            Log.i(logTag, "Showing shopmatepay exact alarm permission request in widget " + widgetId);

                            views.setViewVisibility(R.id.widget_error_view, View.VISIBLE);
                            views.setViewVisibility(R.id.widget_quoted_content_view, View.GONE);
                            views.setImageViewResource(R.id.widget_error_image_view, R.drawable.widget_login_icon);

                            if (showCaption) {
                                captionText = context.getResources().getString(R.string.widget_caption_exact_alarm);
                                views.setTextViewText(R.id.widget_caption_view, captionText);
                                views.setViewVisibility(R.id.widget_caption_view, View.VISIBLE);
                            }
                            else {
                                views.setViewVisibility(R.id.widget_caption_view, View.GONE);
                            }

                            buttonText = context.getResources().getString(R.string.widget_action_label_alarm_permission);
                            // Setting this flag skips code generation, but the click URI below is
                            // still set for this case.
                            exactAlarmPermissionMissing = true;
                        }
                    }

                    if (!exactAlarmPermissionMissing) {
                        String codeValue = code.getValue();

                        // getColor returns an int ARGB value, which is widened to long for the
                        // request.
                        long foregroundColor = context.getResources().getColor(R.color.barcode_foreground_color, null);

                        // Low correction is the default for every code type; only QR codes with
                        // branding enabled raise it.
                        QRCodeErrorCorrectionLevel scanCodeErrorCorrectionLevel = QRCodeErrorCorrectionLevel.low;
                        ErrorCorrectionLevel generatorCodeErrorCorrectionLevel = ErrorCorrectionLevel.L;

                        GenerateCodeRequest codeRequest = null;

                        if (code.getType() == ScanCodeType.QR) {
                            Profile profile = appExtData.getProfile();
                            Features features = profile != null ? profile.getFeatures() : null;
                            // A missing profile or missing features object counts as branding
                            // disabled.
                            qrBrandingEnabled = features != null && features.getQrBranding();

                            // branded qr codes use quartile level error correction
                            if (qrBrandingEnabled) {
                                scanCodeErrorCorrectionLevel = QRCodeErrorCorrectionLevel.quartile;
                                generatorCodeErrorCorrectionLevel = ErrorCorrectionLevel.Q;
                            }
                        }

                        if (code.getType() == ScanCodeType.EAN13) {
                            // The stored minimum width goes through dpToPx, minus 32, and the
                            // height is half the width. For example, a minWidth of 250 at density
                            // 2 gives (250 - 32) * 2 = 436 by 218 pixels.
                            int codeDimension = dpToPx(minWidth - 32);

                            codeRequest = new GenerateCodeRequest(
                                    codeDimension,
                                    codeDimension / 2,
                                    codeValue,
                                    CodeType.ean_13,
                                    foregroundColor,
                                    null,
                                    null
                            );
                        }
                        else {
                            // qr codes are generated as a fixed size square
                            codeRequest = new GenerateCodeRequest(
                                    600,
                                    600,
                                    codeValue,
                                    CodeType.qr_code,
                                    foregroundColor,
                                    null,
                                    scanCodeErrorCorrectionLevel
                            );
                        }

                        // Hides the error container for the code case; the error and permission
                        // branches make it visible again.
                        views.setViewVisibility(R.id.widget_error_view, View.GONE);

                        // pass additional options to the generator
                        Map<Object, Object> options = new HashMap<Object, Object>();

                        // These hints go to the generator alongside the request, with the
                        // correction hint using the library's level that matches the level placed
                        // in the request.
                        options.put(EncodeHintType.MARGIN, 0);
                        options.put(EncodeHintType.ERROR_CORRECTION, generatorCodeErrorCorrectionLevel);

                        // short values are encoded at qr code version 4
                        if (codeValue.length() <= 50) {
                            // The check is on string length and runs for EAN-13 values too; what
                            // the generator does with the hint there is up to the generator.
                            options.put(EncodeHintType.QR_VERSION, "4");
                        }

                        if (qrBrandingEnabled) {

                            // choose the logo margins based on the widget size

                            boolean large = wdCells >= 4 && htCells >= 4;
                            // A widget that is neither large (both sides at least 4 cells) nor
                            // small (either side under 3) is medium; for example 4 by 3 cells is
                            // medium.
                            boolean small = wdCells < 3 || htCells < 3;

                            // Large widgets keep these zero margins, so the overlay image gets no
                            // padding.
                            int marginVdp = 0;
                            int marginHdp = 0;

                            views.setViewVisibility(R.id.widget_quoted_content_view, View.VISIBLE);

                            // Payment codes use a different overlay image and margin pair; a small
                            // payment widget gets 43 dp vertical and 29 dp horizontal, a medium
                            // one 39 and 8.
                            if (code.getCoopay()) {
                                if (!large) {
                                    marginVdp = small ? 43 : 39;
                                    marginHdp = small ? 29 : 8;
                                }
                                views.setImageViewResource(R.id.widget_quoted_content_image_view, R.drawable.widget_quoted_content_payment);
                            }
                            else {
                                if (!large) {
                                    marginVdp = small ? 34 : 28;
                                    marginHdp = small ? 31 : 23;
                                }
                                views.setImageViewResource(R.id.widget_quoted_content_image_view, R.drawable.widget_quoted_content_default);
                            }

                            // apply margin for logo
                            int marginH = dpToPx(marginHdp);
                            // Margins are picked in dp and converted here, so the overlay padding
                            // scales with screen density.
                            int marginV = dpToPx(marginVdp);

                            // The same horizontal value is applied left and right and the same
                            // vertical value top and bottom, keeping the overlay centred.
                            views.setViewPadding(R.id.widget_quoted_content_view, marginH, marginV, marginH, marginV);
                        }
                        else {
                            // Without branding the overlay is hidden, so padding from an earlier
                            // update is not visible.
                            views.setViewVisibility(R.id.widget_quoted_content_view, View.GONE);
                        }

                        // Generation runs inside the try, so any exception thrown by the generator
                        // switches this widget to the error content.
                        Bitmap codeBitmap = BarcodeGenerator.INSTANCE.generate(codeRequest, options);

                        // On a null bitmap the image view is not set in this pass.
                        if (codeBitmap != null) {
                            views.setImageViewBitmap(R.id.widget_error_image_view, codeBitmap);
                        }

                        // The caption is hidden whenever a code is rendered, even when showCaption
                        // is true.
                        views.setViewVisibility(R.id.widget_caption_view, View.GONE);
                    }

                    // The size parameter is "l" when a caption fits and "s" otherwise, so it
                    // follows the same cell rule as showCaption.
                    clickIntentContentTemplate.setData(
                            Uri.parse("shopmate://membercard?src=widget&platform=Android&size=" +
                                    (showCaption ? "l" : "s"))
                    );
                }
                else {
                    // Reached only when data is null, since any failing pre-check with data
                    // present sets error.
                    Log.i(logTag, "Showing login content in widget " + widgetId);

                    views.setViewVisibility(R.id.widget_error_view, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_quoted_content_view, View.GONE);
                    views.setImageViewResource(R.id.widget_error_image_view, R.drawable.widget_login_icon);

                    // login caption and button text
                    if (showCaption) {
                        captionText = context.getResources().getString(R.string.widget_caption_login);
                        views.setTextViewText(R.id.widget_caption_view, captionText);
                        views.setViewVisibility(R.id.widget_caption_view, View.VISIBLE);
                    }
                    else {
                        views.setViewVisibility(R.id.widget_caption_view, View.GONE);
                    }
                    buttonText = context.getResources().getString(R.string.widget_action_label_login);
                }

            }
            catch (Exception ex) {
                // Any exception in content building is logged, reported, and turned into error
                // content instead of leaving the widget without an update.
                Log.w(logTag, "Failed to update widget : " + widgetId, ex);
                CrashReporter.INSTANCE.report("Failed to update widget", ex);

                // buttonText and the intent data keep whatever values they had when the exception
                // was thrown; this path resets neither.
                views.setViewVisibility(R.id.widget_error_view, View.VISIBLE);
                views.setImageViewResource(R.id.widget_error_image_view, R.drawable.widget_error_icon);
                views.setViewVisibility(R.id.widget_quoted_content_view, View.GONE);

                if (showCaption) {
                    captionText = context.getResources().getString(R.string.widget_caption_error);
                    views.setTextViewText(R.id.widget_caption_view, captionText);
                    views.setViewVisibility(R.id.widget_caption_view, View.VISIBLE);
                }
                else {
                    views.setViewVisibility(R.id.widget_caption_view, View.GONE);
                }
            }

            // update content that always gets updated

            views.setTextViewText(R.id.widget_action_label_view, buttonText);

            // Request code 0 is used for every widget, so widgets whose intents compare equal
            // (same activity and same data) resolve to the same PendingIntent.
            PendingIntent primaryActionPendingIntent = PendingIntent
                    .getActivity(context, 0, clickIntentContentTemplate,
                            PendingIntent.FLAG_IMMUTABLE);

            // Attach an on-click listener to the widget root
            views.setOnClickPendingIntent(R.id.widget_root, primaryActionPendingIntent);

            // apply views to widget

            manager.updateAppWidget(widgetId, views);
        }
    }
}
