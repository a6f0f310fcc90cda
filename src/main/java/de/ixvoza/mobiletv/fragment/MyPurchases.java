/*
 * Shows the user's two subscriptions, identified by the ids 2 and 12, and lets the user buy or
 * cancel them. refreshSubscriptions asks SubscriptionController to check both ids, and
 * onCheckResult collects each answer in the subscriptions map. Once both answers are in,
 * updateSubscriptionViews rebuilds the rows and sorts them into a subscribed container and an
 * unsubscribed container. Tapping an unsubscribed row opens PurchaseDialog, which calls back
 * onDialogAccepted, which leads to onPurchaseResult. Tapping a subscribed row runs the cancel
 * chain onSubscriptionClicked, confirmCancel and cancelSubscription, which stores the returned end
 * time in the default SharedPreferences. That stored end time is read back into the expiry fields
 * in onCreateView.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.controller.SubscriptionController;
import de.ixvoza.mobiletv.di.service.ApiService;
import de.ixvoza.mobiletv.dialog.ErrorChargeDialogFragment;
import de.ixvoza.mobiletv.dialog.ErrorDialogFragment;
import de.ixvoza.mobiletv.dialog.ErrorInvalidDialogFragment;
import de.ixvoza.mobiletv.dialog.ErrorRejectDialogFragment;
import de.ixvoza.mobiletv.dialog.PurchaseDialog;
import de.ixvoza.mobiletv.event.FanNavigation;
import de.ixvoza.mobiletv.interfaces.DialogAcceptedInterface;
import de.ixvoza.mobiletv.model.CancelSubscriptionResponse;
import de.ixvoza.mobiletv.model.CheckSubscriptionResponse;
import de.ixvoza.mobiletv.model.PurchaseSubscriptionResponse;
import de.ixvoza.mobiletv.util.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.norvezo.avo.avoandroid.R;

import netm.de.teaserview.model.Recommendation;

public class MyPurchases extends Fragment implements View.OnClickListener, DialogAcceptedInterface {

    /**
     * The input format parses stored expiry strings of exactly 14 digits (year down to seconds).
     * The display format prints only the day, so the time part is dropped.
     */
    private SimpleDateFormat inputDateFormat;
    private SimpleDateFormat displayDateFormat;
    /**
     * Check results keyed by subscription id. A size of 2 means both checks have answered. An
     * empty map is one of the two conditions refreshSubscriptions needs before it starts a new
     * round.
     */
    private Map<Integer, CheckSubscriptionResponse> subscriptions = new HashMap<>();
    private LinearLayout unsubscribedContainer;
    private LinearLayout subscribedContainer;
    /**
     * Rows are recreated on every view update, and onClick recognises them by identity against
     * these fields, so the fields must always point at the rows currently shown.
     */
    private View item2View;
    private View item12View;
    private View item3View;
    /**
     * The last row that opened PurchaseDialog. The retry path of onPurchaseResult replays onClick
     * on it.
     */
    private View pendingClickedView;
    /**
     * A non-null value means a cancellation returned an end time for that id. The row text and the
     * cancel flow both branch on it.
     */
    private String subscriptionExpiry2;
    private String subscriptionExpiry12;
    private String optionExpiry;
    /**
     * Non-null only between showProgress and a successful hideProgress, so a second showProgress
     * does not stack another dialog.
     */
    private ProgressDialog progressDialog;
    private View contentView;
    private View loadingIndicator;
    /**
     * True from the start of a refresh until both check results have arrived. While it is true, a
     * second refresh is not started.
     */
    private boolean loading;

    /**
     * Receives the answers to checkSubscription and purchaseSubscription. Each answer echoes back
     * the subscription id it belongs to.
     */
    private final SubscriptionController purchaseController = new SubscriptionController() {

        @Override
        public void onCheckResult(CheckSubscriptionResponse response, int subscription) {
            // Only a present status code of 0 counts as success. On failure the id is not stored,
            // so the rows are not built.
            if (response == null || response.statusCode == null || response.statusCode != 0) {
                new ErrorDialogFragment(getString(R.string.failed)).show(getFragmentManager(), Tags.errorDialogTag);
            } else {
                // The first answer to arrive changes nothing on screen, because
                // updateSubscriptionViews waits until both ids are present.
                subscriptions.put(subscription, response);
                updateSubscriptionViews();
            }
        }

        @Override
        public void onPurchaseResult(PurchaseSubscriptionResponse result, int subscription) {

            // The subscription flag alone means success, whatever the status code is. Id 2 gets
            // its own activation text, and any other id gets the id-12 text.
            if (result.subscription) {
                hideProgress();

                if (subscription == 2) {
                    showDialog(BaseApplication.instance.getString(R.string.subscribe_success_title), BaseApplication.instance.getString(R.string.activate2));
                } else {
                    showDialog(BaseApplication.instance.getString(R.string.subscribe_success_title), BaseApplication.instance.getString(R.string.activate12));
                }

                // The map is cleared first because refreshSubscriptions refuses to run while
                // results are cached. loading is already false here, since it was reset when the
                // last update completed.
                subscriptions.clear();
                refreshSubscriptions();
            } else if (result.statusCode == 303) {
                hideProgress();
                new ErrorRejectDialogFragment().show(getFragmentManager(), Tags.errorDialogTag);
            } else if (result.statusCode == 305) {
                hideProgress();
                new ErrorChargeDialogFragment().show(getFragmentManager(), Tags.errorDialogTag);
            } else if (result.statusCode == 302) {
                hideProgress();
                new ErrorInvalidDialogFragment().show(getFragmentManager(), Tags.errorDialogTag);
            } else {
                // Some other error, ask user to retry
                DialogUtils.showTryAgainDialog(getFragmentManager(), getString(R.string.this_is_not_the_Vodafone_network), getString(R.string.error_vodafone), getString(R.string.continue_temp), getString(R.string.cancel),
                        new DialogUtils.TryAgainCallback() {
                            @Override
                            public void tryAgain() {
                                // The progress dialog stays visible on retry. Replaying onClick on
                                // a row that is still unsubscribed reopens PurchaseDialog rather
                                // than buying directly.
                                if (pendingClickedView != null) {
                                    onClick(pendingClickedView);
                                }
                            }

                            @Override
                            public void cancel() {
                                // Only cancelling the retry prompt ends the wait here. Choosing to
                                // continue leaves the progress dialog up.
                                hideProgress();
                            }
                        });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.my_purchases_fragment, container, false);

        // Only the three fixed buttons are wired here. Subscription rows get their listener when
        // they are created in updateSubscriptionViews.
        view.findViewById(R.id.activate_2).setOnClickListener(this);
        view.findViewById(R.id.activate_12).setOnClickListener(this);
        view.findViewById(R.id.exit_app).setOnClickListener(this);

        contentView = view.findViewById(R.id.my_purchases_content);
        loadingIndicator = view.findViewById(R.id.subscriptions_loading);
        unsubscribedContainer = (LinearLayout) view.findViewById(R.id.unsubscribed_subscription_container);
        subscribedContainer = (LinearLayout) view.findViewById(R.id.subscribed_subscription_container);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);

        // The expiry values are cached in fields. cancelSubscription later updates each field
        // together with its preference, so the two stay equal.
        subscriptionExpiry2 = settings.getString(Constants.purchaseEndMobileTvKey, null);
        subscriptionExpiry12 = settings.getString(Constants.purchaseEndSkyKey, null);
        optionExpiry = settings.getString(Constants.purchaseEnd7TvKey, null);

        // The warning block is visible only when the boolean preference under Constants.arubaKey
        // is true, and it is hidden when that preference is missing.
        view.findViewById(R.id.warning_container).setVisibility(settings.getBoolean(Constants.arubaKey, false) ? View.VISIBLE : View.GONE);
        // Both formats are created here, so updateSubscriptionViews only works after onCreateView
        // has run.
        inputDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMANY);
        displayDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The refresh runs here and not in onCreateView's caller, because it needs
        // loadingIndicator and contentView, which onCreateView assigns.
        refreshSubscriptions();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activate_2) {
            // Both activate buttons hand their link to openUrl, which shows it in the app's web
            // view through the event bus and does not start an outside browser.
            openUrl("https://offers.example/de?from_meineabos=1&");
        } else if (view.getId() == R.id.activate_12) {
            openUrl("https://offers.example/cancel?opco=de");
        } else if (view.getId() == R.id.exit_app) {
            // Opens an installed companion app by its package name. If that app is absent, the
            // code builds a store-listing intent for the same package instead.
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.appseleration.android.selfcare");
            if (intent == null) {
                intent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.appseleration.android.selfcare"));
            }
            startActivity(intent);
        } else if (view == item2View || view == item12View || view == item3View) {
            // The row's tags, set in updateSubscriptionViews, carry its check result and its id.
            // Active subscriptions go to the cancel flow, and the others open PurchaseDialog with
            // this fragment as the callback receiver.
            if (((CheckSubscriptionResponse) view.getTag(R.id.tag_subscription_response)).subscription) {
                onSubscriptionClicked((CheckSubscriptionResponse) view.getTag(R.id.tag_subscription_response), (Integer) view.getTag(R.id.tag_subscription_id));
            } else {
                new PurchaseDialog((CheckSubscriptionResponse) view.getTag(R.id.tag_subscription_response), (Integer) view.getTag(R.id.tag_subscription_id), this)
                        .show(getFragmentManager(), Tags.errorDialogTag);
                // The row is remembered only on the purchase path, because only onPurchaseResult's
                // retry uses it.
                pendingClickedView = view;
            }
        }
    }

    public void openUrl(String url) {
        // Wraps the URL in a WEBVIEW Recommendation and posts it as a FanNavigation event.
        // Whichever bus subscriber handles that event does the navigation.
        Recommendation currentRecommendation = new Recommendation();
        currentRecommendation.type = Recommendation.Type.WEBVIEW;
        currentRecommendation.linkLocation = url;
        BaseApplication.eventBus.post(new FanNavigation(currentRecommendation));
    }

    public void refreshSubscriptions() {
        // Calls made during a load, or while both results are still cached, do nothing. A caller
        // that wants fresh data must clear the map first, as onPurchaseResult does.
        if (!loading && subscriptions.isEmpty()) {
            loading = true;
            loadingIndicator.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            subscriptions.clear();
            // The two checks are fired back to back, and their answers may arrive in either order.
            // The map collects them by id.
            purchaseController.checkSubscription(2);
            purchaseController.checkSubscription(12);
        }
    }

    protected void updateSubscriptionViews() {

        // With one or no result stored this method does nothing, so the loading indicator stays
        // visible.
        if (subscriptions.size() == 2) {
            loading = false;
            loadingIndicator.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            // Both containers are emptied so that a repeat call, for example after a cancellation,
            // does not duplicate rows.
            subscribedContainer.removeAllViews();
            unsubscribedContainer.removeAllViews();

            // The row is inflated without a parent because it is placed into one of the two
            // containers only after its content is set.
            item2View = (getActivity().getLayoutInflater().inflate(R.layout.my_purchases_row, null));
            ((ImageView) ImageView.class.cast(item2View.findViewById(R.id.my_purchases_row_image))).setImageResource(R.drawable.ic_2);
            ((TextView) TextView.class.cast(item2View.findViewById(R.id.my_purchases_row_title))).setText(getString(R.string.mobil_tv));
            final TextView desc = (TextView) TextView.class.cast(item2View.findViewById(R.id.my_purchases_row_description));

            String info;
            // No stored expiry gives the inactive text. Otherwise the date is reformatted, and if
            // parsing fails the raw stored string is shown in its place. The chosen text is then
            // rendered as HTML.
            if (subscriptionExpiry2 == null) {
                info = getString(R.string.mobil_tv_inactive_text);
            } else {
                try {
                    info = getString(R.string.mobil_tv_active_text, displayDateFormat.format(inputDateFormat.parse(subscriptionExpiry2)));
                } catch (ParseException e) {
                    e.printStackTrace();
                    info = getString(R.string.mobil_tv_active_text, subscriptionExpiry2);
                }
            }
            desc.setText(Html.fromHtml(info));

            item2View.setOnClickListener(MyPurchases.this);
            item2View.setTag(R.id.tag_subscription_response, subscriptions.get(2));
            item2View.setTag(R.id.tag_subscription_id, 2);

            // Row 2 counts as subscribed when the check says so or when a cancellation end time is
            // stored, so a cancelled row stays in the subscribed list.
            if (subscriptions.get(2).subscription || subscriptionExpiry2 != null) {
                subscribedContainer.addView(item2View);
            } else {
                unsubscribedContainer.addView(item2View);
            }

            item12View = (getActivity().getLayoutInflater().inflate(R.layout.my_purchases_row, null));
            ((ImageView) ImageView.class.cast(item12View.findViewById(R.id.my_purchases_row_image))).setImageResource(R.drawable.ic_12);
            ((TextView) TextView.class.cast(item12View.findViewById(R.id.my_purchases_row_title))).setText(getString(R.string.sky_tv));
            final TextView desc12 = (TextView) TextView.class.cast(item12View.findViewById(R.id.my_purchases_row_description));

            String info12;
            if (subscriptionExpiry12 == null) {
                info12 = getString(R.string.sky_tv_inactive_text);
            } else {
                try {
                    info12 = getString(R.string.mobil_tv_active_text, displayDateFormat.format(inputDateFormat.parse(subscriptionExpiry12)));
                } catch (ParseException e) {
                    e.printStackTrace();
                    info12 = getString(R.string.mobil_tv_active_text, subscriptionExpiry12);
                }
            }
            desc12.setText(Html.fromHtml(info12));

            item12View.setOnClickListener(MyPurchases.this);
            item12View.setTag(R.id.tag_subscription_response, subscriptions.get(12));
            item12View.setTag(R.id.tag_subscription_id, 12);

            // Unlike row 2, only the check result's subscription flag decides where row 12 goes. A
            // stored expiry alone does not move it.
            if (subscriptions.get(12).subscription) {
                // A divider is added only when the container already holds row 2. For example,
                // with both rows subscribed the subscribed container ends up with three children:
                // row 2, the divider and row 12.
                if (subscribedContainer.getChildCount() > 0) {
                    getActivity().getLayoutInflater().inflate(R.layout.opco_divider, subscribedContainer);
                }
                subscribedContainer.addView(item12View);
            } else {
                if (unsubscribedContainer.getChildCount() > 0) {
                    getActivity().getLayoutInflater().inflate(R.layout.opco_divider, unsubscribedContainer);
                }
                unsubscribedContainer.addView(item12View);
            }

            // Both rows are always placed, so at most one container can be empty. If the
            // subscribed container is empty it gets the not-available text, otherwise an empty
            // unsubscribed container gets the all-available text. When both containers have rows,
            // no label is added.
            TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.my_purchases_row_title_tv, null);
            tv.setText(R.string.not_available);
            if (subscribedContainer.getChildCount() == 0) {
                subscribedContainer.addView(tv);
            } else if (unsubscribedContainer.getChildCount() == 0) {
                tv.setText(getString(R.string.all_available));
                unsubscribedContainer.addView(tv);
            }

        }
    }

    public void onSubscriptionClicked(final CheckSubscriptionResponse response, final int subscription) {
        // A stored expiry means this subscription was already cancelled, so only an info dialog is
        // shown and no request is sent.
        if (subscription == 2 && subscriptionExpiry2 != null) {
            showInfo(getString(R.string.subscription_cancelled));
        } else if (subscription == 12 && subscriptionExpiry12 != null) {
            showInfo(getString(R.string.subscription_cancelled));
        } else {
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
            // The opt-out flag is stored per id under Constants.optOutMessageKey plus the id, for
            // example that key followed by "12". When the flag is set, the user answers a price
            // dialog before the usual confirmation, which makes two dialogs in a row.
            boolean optOutMessage = settings.getBoolean(Constants.optOutMessageKey + String.valueOf(subscription), false);

            if (optOutMessage) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setTitle(getString(R.string.cancel_subscription));
                // The price is read from a per-id key built the same way, and an empty string is
                // used when none is stored.
                alertDialogBuilder.setMessage(getString(R.string.do_you_want_to_cancel_optout, settings.getString(Constants.purchasePriceKey + String.valueOf(subscription), "")));
                alertDialogBuilder.setCancelable(true);

                alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                confirmCancel(response, subscription);
                            }
                        });

                // A null listener only closes the dialog, so answering no stops the chain.
                alertDialogBuilder.setNegativeButton(getString(R.string.no), null);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else {
                confirmCancel(response, subscription);
            }

        }
    }

    public void confirmCancel(final CheckSubscriptionResponse response, final int subscription) {

        String subscribed;

        // Id 2 selects the first service's label, and any other id selects the second.
        if (subscription == 2) {
            subscribed = getString(R.string.mobil_tv_subscription);
        } else {
            subscribed = getString(R.string.sky_tv_subscription);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setTitle(getString(R.string.cancel_subscription));
        alertDialogBuilder.setMessage(getString(R.string.do_you_want_to_cancel, subscribed));
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the positive answer reaches the network call.
                        cancelSubscription(subscription);
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.no), null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showInfo(String info) {
        showDialog(getString(R.string.info), info);
    }

    /**
     * The dialog has a single button labelled yes, with a null listener, so it only closes the
     * dialog.
     */
    private void showDialog(String title, String description) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(description);
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void cancelSubscription(final int subscription) {
        // The progress dialog is shown before the task starts, and onPostExecute always hides it,
        // on both success and failure.
        showProgress(getString(R.string.please_wait_cancel));
        new AsyncTask<Void, Void, CancelSubscriptionResponse>() {

            @Override
            protected CancelSubscriptionResponse doInBackground(Void... params) {
                CancelSubscriptionResponse response = null;
                try {
                    // The API service is looked up from the object graph on the worker thread. Any
                    // exception is logged and turned into a null response.
                    response = BaseApplication.objectGraph.get(ApiService.class).cancelSubscription(subscription);
                } catch (Exception e) {
                    Log.e("doInBackground", e.getMessage());
                }
                return response;
            }

            @Override
            protected void onPostExecute(CancelSubscriptionResponse response) {
                hideProgress();
                // A missing response or a missing end time is reported as a failure, and nothing
                // is stored.
                if (response == null || response.expirationTime == null) {
                    showInfo(getString(R.string.cannot_cancel_subscription_retry));
                } else {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
                    SharedPreferences.Editor editor = settings.edit();
                    // The end time is saved both in the field and in the preferences.
                    // updateSubscriptionViews then rebuilds the rows from the cached check results
                    // without a new request, and the row shows the new end date.
                    if (subscription == 2) {
                        subscriptionExpiry2 = response.expirationTime;
                        editor.putString(Constants.purchaseEndMobileTvKey, subscriptionExpiry2);
                        editor.commit();
                    }
                    if (subscription == 12) {
                        subscriptionExpiry12 = response.expirationTime;
                        editor.putString(Constants.purchaseEndSkyKey, subscriptionExpiry12);
                        editor.commit();
                    }
                    showInfo(getString(R.string.subscription_cancelled));
                    updateSubscriptionViews();
                }
            }

        }.execute();
    }

    private void showProgress(String text) {
        try {
            // Only one progress dialog exists at a time, so the message of a later call is ignored
            // while one is shown. "..." is appended to the given text. Any exception from creating
            // or showing the dialog is ignored.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(text + "...");
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        } catch (Exception ex) {

        }
    }

    private void hideProgress() {
        try {
            // The field is reset to null only when the dialog was showing, and a failed dismissal
            // is ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDialogAccepted(final int subscription, final boolean altPay, final boolean skipWarnMw) {
        // The progress dialog stays up until onPurchaseResult succeeds or is refused, the retry is
        // cancelled, or the purchase dialog is cancelled.
        showProgress(getString(R.string.please_wait_subs));
        // The two flags from PurchaseDialog are passed through unchanged. The answer comes back in
        // onPurchaseResult.
        purchaseController.purchaseSubscription(subscription, altPay, skipWarnMw);
    }

    @Override
    public void onDialogCancelled() {
        // Cancelling PurchaseDialog ends a wait that a retry left open.
        hideProgress();
    }

}
