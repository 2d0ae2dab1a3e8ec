/*
 * Shows the funds a user can sell from in a dollar-to-dollar transfer, built from the
 * "InvestmentsTransferFromFund" lists of the bound Screen, with a running total and a Next button
 * that is enabled only while that total is positive. onCreateView inflates the layout and installs
 * an empty DollarToDollarSellAdapter, then bindScreen themes the views and calls
 * refreshViewBasedOnScreen, which rebuilds the rows and the total from the screen model. Row taps
 * go to a listener that must be set through setListener before the fragment resumes. The host
 * writes an entered amount back through setInputTextFieldValueUsingSellDollarAmount, which updates
 * the screen and refreshes. Next opens the buy activity with the same screen.
 */
package com.belsavik.mobilebenefits.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.belsavik.mobilebenefits.activity.InvestmentsTransferDollarToDollarBuyActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.DollarToDollarSellAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.util.AmountHelper;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class InvestmentsTransferDollarToDollarSellFragment extends ScreenBaseFragment
{
	/**
	 * Host callbacks for row taps and resume. onResume and the row lambdas call it without a null
	 * check, so setListener must run before the fragment resumes.
	 */
	private InvestmentsTransferDollarToDollarSellListener mInvestmentsTransferDollarToDollarSellListener;
	/**
	 * Funds are shown in a RecyclerView, so no ListView is supplied to the base class.
	 */
	@Override
	public ListView getListView()
	{
		return null;
	}

	/**
	 * No BaseAdapter is built here, because rows come from DollarToDollarSellAdapter instead.
	 */
	@Override
	BaseAdapter getNewBaseAdapter(@NonNull List<ScreenList> newData)
	{
		return null;
	}

	@NonNull
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The inflated view is kept in the base field that bindScreen and the refresh methods
		// check and search.
		view = inflater.inflate(R.layout.fragment_investmentstransferdollartodollarsell, container, false);
		RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartodollarsell_currentfunds);
		recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
		recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		// The adapter starts empty and is filled by refreshRecyclerViewBasedOnScreen. It must be
		// attached before binding, or that refresh finds no adapter and adds nothing.
		DollarToDollarSellAdapter dollarToDollarSellAdapter = new DollarToDollarSellAdapter();
		recyclerView.setAdapter(dollarToDollarSellAdapter);
		bindScreen();
		return view;
	}

	public void setListener(@NonNull final InvestmentsTransferDollarToDollarSellListener investmentsTransferDollarToDollarSellListener)
	{
		mInvestmentsTransferDollarToDollarSellListener = investmentsTransferDollarToDollarSellListener;
	}

	/**
	 * Hands the current screen to the buy activity, including any amounts already written into its
	 * text fields by setInputTextFieldValueUsingSellDollarAmount.
	 */
	private void handleNextButtonClick(@NonNull final View v)
	{
		startActivity(ScreenIntents.createIntent(getContext(), screen, InvestmentsTransferDollarToDollarBuyActivity.class));
	}

	@Override
	public void bindScreen(final Screen screen)
	{
		// A null screen is ignored and the previously bound screen stays in place.
		if (screen == null) {
			return;
		}
		// The screen is stored before the view check, so a screen that arrives before onCreateView
		// is kept even though nothing is drawn yet.
		super.screen = screen;
		if (view == null) {
			return;
		}
		AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);
		TextView fromFundsTitle = view.findViewById(R.id.textview_investmentstransferdollartodollarsell_currentfundstitle);
		ThemeViewHelper.tintCardHeader(fromFundsTitle);
		MaterialCardView fromFundsCard = view.findViewById(R.id.cardview_investmentstransferdollartodollarsell_currentfunds);
		ThemeViewHelper.tintCardView(fromFundsCard);
		MaterialButton nextButton = view.findViewById(R.id.button_investmentstransferdollartodollarsell_next);
		ThemeViewHelper.tintRaisedButton(nextButton);
		// The click listener is set again on every bind, replacing the previous one rather than
		// adding another.
		nextButton.setOnClickListener((final View v) -> handleNextButtonClick(v));
		// Rows and total are rebuilt before the disclaimer is set up, and the base class binding
		// runs last.
		refreshViewBasedOnScreen();
		setupCustodianDisclaimerText(screen);
		super.bindScreen(screen);
	}

	/**
	 * Rebuilds the rows, then sums the amounts held in each fund's
	 * "InvestmentsTransferFromFundText" field to get the total shown under the list.
	 */
	private void refreshViewBasedOnScreen()
	{
		refreshRecyclerViewBasedOnScreen();
		BigDecimal totalDollarAmount = TextInputErrorHelper.getTotalAmount(screen,
				"InvestmentsTransferFromFund", "InvestmentsTransferFromFundText");
		refreshViewBasedOnTotalDollarAmount(totalDollarAmount);
	}

	private void refreshViewBasedOnTotalDollarAmount(@NonNull final BigDecimal totalDollarAmount)
	{
		TextView totalDollarAmountTextView = view.findViewById(R.id.textview_investmentstransferdollartodollarsell_totaldollaramount);
		totalDollarAmountTextView.setText(CurrencyFormatter.format(totalDollarAmount));
		MaterialButton nextButton = view.findViewById(R.id.button_investmentstransferdollartodollarsell_next);
		// Next is enabled only for a positive total. For example, a total of 0 disables it and a
		// total of 25.00 enables it.
		nextButton.setEnabled(AmountHelper.isPositive(totalDollarAmount));
	}

	/**
	 * Clears the adapter and adds the rows again from the screen, so repeated refreshes do not
	 * duplicate rows. If no adapter is attached, nothing changes.
	 */
	private void refreshRecyclerViewBasedOnScreen()
	{
		RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartodollarsell_currentfunds);
		DollarToDollarSellAdapter adapter = (DollarToDollarSellAdapter) recyclerView.getAdapter();
		if (adapter == null)
		{
			return;
		}
		adapter.clearItems();
		List<ScreenList> items = ResourceQuery.getLists("InvestmentsTransferFromFund", screen);
		for (ScreenList item : items)
		{
			// Each fund list gives at most one row. It is a blocked row if a
			// "InvestmentsTransferFromFundBlocked" item exists, otherwise a dollar row only if an
			// amount field is found, and otherwise no row.
			String fundName = ResourceQuery.getFirstLineName(ResourceQuery.getFirstListItem("InvestmentsTransferFromFundName", item));
			ListItem detailsListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundDetails", item);
			// Every fund must carry a details item. A missing one throws NullPointerException and
			// stops the whole refresh.
			Objects.requireNonNull(detailsListItem);
			String detailsUri = detailsListItem.uri;
			String detailsContent = detailsListItem.content;
			String detailsText = detailsListItem.screenTitle;
			String detailsFooter = ResourceQuery.getFirstLineName(detailsListItem);
			ListItem balanceListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundSubtitle", item);
			String balanceText = ResourceQuery.getFirstLineName(balanceListItem);
			String balanceValue = ResourceQuery.getFirstLineValue(balanceListItem);
			ListItem fundSelectedListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputTitle", item);
			String fundSelectedTitle = ResourceQuery.getFirstLineName(fundSelectedListItem);
			String fundSelectedValue = ResourceQuery.getFirstLineValue(fundSelectedListItem);
			ListItem balanceDollarListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputBalance", item);
			String balanceDollarTitle = ResourceQuery.getFirstLineName(balanceDollarListItem);
			String balanceDollarValue = ResourceQuery.getFirstLineValue(balanceDollarListItem);
			ListItem balanceTickerListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputTicker", item);
			String balanceTickerTitle = ResourceQuery.getFirstLineName(balanceTickerListItem);
			String balanceTickerValue = ResourceQuery.getFirstLineValue(balanceTickerListItem);
			ListItem balanceOverErrorTextListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputBalanceOverErrorText", item);
			String balanceOverErrorText = ResourceQuery.getFirstLineName(balanceOverErrorTextListItem);
			ListItem fundBlockedListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundBlocked", item);
			if (fundBlockedListItem != null)
			{
				String fundBlockedValue = ResourceQuery.getFirstLineName(fundBlockedListItem);
				// A tap on a blocked row reports only the fund's details link, title and content,
				// and no amount data.
				DollarToDollarSellAdapter.DollarToDollarSellBlockedItem dollarToDollarSellBlockedItem = new DollarToDollarSellAdapter.DollarToDollarSellBlockedItem(fundName, balanceText, fundBlockedValue, (final View viewOnItemBlocked) -> mInvestmentsTransferDollarToDollarSellListener.onInvestmentsTransferDollarToDollarSellBlockedItemSelected(detailsUri, detailsText, detailsContent));
				adapter.addBlockedItem(dollarToDollarSellBlockedItem);
			}
			else
			{
				// A fund with no amount field is skipped silently and adds no row.
				ListItem fundSelectedAmountListItem = TextInputErrorHelper.findListItem(item, "InvestmentsTransferFromFundText");
				if (fundSelectedAmountListItem != null)
				{
					String listItemContentWithId = fundSelectedAmountListItem.content;
					// The field's min and max limits are parsed once here and passed to the
					// listener for validating the amount the user enters.
					BigDecimal min = AmountHelper.parseAmount(fundSelectedAmountListItem.input.textField.minValue);
					BigDecimal max = AmountHelper.parseAmount(fundSelectedAmountListItem.input.textField.maxValue);
					int maxCharacters = fundSelectedAmountListItem.input.textField.maxLength;
					String hint = fundSelectedAmountListItem.input.textField.hint;
					BigDecimal currentValue = TextInputErrorHelper.getAmount(fundSelectedAmountListItem);
					// The lambda captures values as of this refresh, including currentValue. A tap
					// therefore reports the amount from the last rebuild, which is why writing a
					// new amount triggers a refresh. The listener's balance parameter receives
					// fundSelectedValue and its detailsLabel receives detailsFooter.
					DollarToDollarSellAdapter.DollarToDollarSellItem dollarToDollarSellItem = new DollarToDollarSellAdapter.DollarToDollarSellItem(fundName, balanceText, currentValue, balanceValue, (final View viewOnItemSelected) -> mInvestmentsTransferDollarToDollarSellListener.onInvestmentsTransferDollarToDollarSellItemSelected(fundName, listItemContentWithId, balanceDollarTitle, balanceDollarValue, balanceTickerTitle, balanceTickerValue, detailsFooter, detailsUri, detailsText, detailsContent, fundSelectedTitle, currentValue, hint, fundSelectedValue, min, max, balanceOverErrorText, maxCharacters));
					adapter.addDollarItem(dollarToDollarSellItem);
				}
			}
		}
	}

	/**
	 * The disclaimer is hidden when its text is null or empty. Otherwise its HTML is linkified and
	 * its links are made tappable.
	 */
	private void setupCustodianDisclaimerText(@NonNull final Screen screen)
	{
		TextView disclaimerTextView = view.findViewById(R.id.textview_investmentstransferdollartodollarsell_custodiandisclaimer);
		String disclaimerText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
		if (TextUtils.isEmpty(disclaimerText))
		{
			disclaimerTextView.setVisibility(View.GONE);
			return;
		}
		// The host context is cast to ScreenActivity, so a host of any other type throws
		// ClassCastException.
		disclaimerTextView.setText(HtmlLinkHelper.linkifyHtml(disclaimerText, (ScreenActivity) getContext()));
		disclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
		disclaimerTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * listItemContentWithId is used as the key of a list item in the screen, and a missing item
	 * throws. A zero amount is stored as null so the field reads as empty. For example, 0.00 becomes
	 * null and 12.5 becomes its input-formatted string. The total and the Next state are then
	 * recomputed.
	 */
	public void setInputTextFieldValueUsingSellDollarAmount(@NonNull final String listItemContentWithId,
			@NonNull final BigDecimal value)
	{
		ListItem sellListItem = Objects.requireNonNull(ResourceQuery.getFirstListItem(listItemContentWithId, screen));

		boolean zero = AmountHelper.isZero(value);
		String valueString = null;
		if (!zero) valueString = CurrencyFormatter.formatAmount(value);
		// The value is written into the screen model itself, so the rebuilt total and the screen
		// later handed to the buy activity both see it.
		sellListItem.input.textField.setValue(valueString);
		refreshViewBasedOnScreen();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The listener is notified on every resume, including returns from other screens.
		mInvestmentsTransferDollarToDollarSellListener.onInvestmentsTransferDollarToDollarSellResume();
	}

	/**
	 * Callbacks the host supplies through setListener. One is for a tappable fund row, one for a
	 * blocked row, and one for resume.
	 */
	public interface InvestmentsTransferDollarToDollarSellListener
	{
		/**
		 * The parameters carry everything read for one fund row, so the host can collect an amount
		 * without querying the screen again.
		 */
		void onInvestmentsTransferDollarToDollarSellItemSelected(@NonNull final String fundName, @NonNull final String listItemContentWithId,
				@NonNull final String balanceDollarTitle, @NonNull final String balanceDollarValue,
				@NonNull final String balanceTickerTitle, @NonNull final String balanceTickerValue,
				@NonNull final String detailsLabel, @NonNull final String detailUri, @NonNull final String detailTitle, @NonNull final String detailContent,
				@NonNull final String fundSelectedTextFieldTitle, @NonNull final BigDecimal fundSelectedAmount,
				@NonNull final String hint, @NonNull final String balance, @NonNull final BigDecimal min, @NonNull final BigDecimal max,
				@NonNull final String balanceOverErrorMessage, final int maxCharacterLength);

		void onInvestmentsTransferDollarToDollarSellBlockedItemSelected(@NonNull final String detailUri, @NonNull final String detailTitle, @NonNull final String detailContent);

		void onInvestmentsTransferDollarToDollarSellResume();
	}
}
