/*
 * Shows a read-only summary of a dollar-to-dollar transfer as two lists, funds sold and funds
 * bought, each built from the bound Screen. A fund is left out when it has no amount field or its
 * amount is zero. onCreateView attaches an empty adapter to each list, and bindScreen themes both
 * cards and rebuilds both lists. Next submits the whole screen as a form to the screen's first
 * submit action.
 */
package com.belsavik.mobilebenefits.fragment;

import android.net.Uri;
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
import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.TransactionSummaryBuyAdapter;
import com.belsavik.mobilebenefits.adapter.TransactionSummarySellAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.AmountHelper;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class InvestmentsTransferDollarToDollarTransactionSummaryFragment extends ScreenBaseFragment
{
	/**
	 * Both lists are RecyclerViews, so no ListView is supplied to the base class.
	 */
	@Override
	public ListView getListView()
	{
		return null;
	}

	/**
	 * No BaseAdapter is built here, because rows come from the sell and buy adapters instead.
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
		view = inflater.inflate(R.layout.fragment_investmentstransferdollartodollartransactionsummary, container, false);
		RecyclerView sellRecyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartodollartransactionsummary_sell);
		sellRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
		sellRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		TransactionSummarySellAdapter sellAdapter = new TransactionSummarySellAdapter();
		sellRecyclerView.setAdapter(sellAdapter);
		RecyclerView buyRecyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartodollartransactionsummary_buy);
		buyRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
		buyRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		// Both adapters must be attached before binding, since each refresh returns early when its
		// adapter is missing.
		TransactionSummaryBuyAdapter buyAdapter = new TransactionSummaryBuyAdapter();
		buyRecyclerView.setAdapter(buyAdapter);
		bindScreen();
		return view;
	}

	@Override
	public void bindScreen(final Screen screen)
	{
		// A null screen is ignored and the previous screen stays bound. A screen received before
		// the view exists is stored but not drawn.
		if (screen == null) {
			return;
		}
		super.screen = screen;
		if (view == null) {
			return;
		}
		TextView fromFundsTitle = view.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummary_selltitle);
		ThemeViewHelper.tintCardHeader(fromFundsTitle);
		MaterialCardView fromFundsCard = view.findViewById(R.id.cardview_investmentstransferdollartodollartransactionsummary_sell);
		ThemeViewHelper.tintCardView(fromFundsCard);
		TextView toFundsTitle = view.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummary_buytitle);
		ThemeViewHelper.tintCardHeader(toFundsTitle);
		MaterialCardView toFundsCard = view.findViewById(R.id.cardview_investmentstransferdollartodollartransactionsummary_buy);
		ThemeViewHelper.tintCardView(toFundsCard);
		MaterialButton nextButton = view.findViewById(R.id.button_investmentstransferdollartodollartransactionsummary_next);
		ThemeViewHelper.tintRaisedButton(nextButton);
		// Replaces any earlier click listener on each bind.
		nextButton.setOnClickListener((final View v) -> handleNextButtonClick(v));
		// Sell rows are built first, then buy rows, then the disclaimer, and the base class
		// binding runs last.
		refreshSellRecyclerViewBasedOnScreen();
		refreshBuyRecyclerViewBasedOnScreen();
		setupCustodianDisclaimerText(screen);
		super.bindScreen(screen);
	}

	private void handleNextButtonClick(@NonNull final View v)
	{
		// The screen must define a submit action. If it has none, requireNonNull throws before
		// anything is sent.
		Uri nextButtonSubmitUri = Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).getUri();
		// Sends the whole screen, serialized as form bytes, to that action's URI.
		submitForm(screen.getScreenAsFormByteArray(), nextButtonSubmitUri, FormSubmitType.Loading);
	}

	/**
	 * Clears and refills the sell list from the "InvestmentsTransferFromFund" lists, so repeated
	 * binds do not duplicate rows.
	 */
	private void refreshSellRecyclerViewBasedOnScreen()
	{
		RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartodollartransactionsummary_sell);
		TransactionSummarySellAdapter adapter = (TransactionSummarySellAdapter) recyclerView.getAdapter();
		if (adapter == null)
		{
			return;
		}
		adapter.clearItems();
		List<ScreenList> items = ResourceQuery.getLists("InvestmentsTransferFromFund", screen);
		for (ScreenList item : items)
		{
			ListItem fundSelectedAmountListItem = TextInputErrorHelper.findListItem(item, "InvestmentsTransferFromFundText");
			if (fundSelectedAmountListItem == null)
			{
				continue;
			}
			BigDecimal fundSelectedAmount = TextInputErrorHelper.getAmount(fundSelectedAmountListItem);
			// Funds with a zero amount are left out of the summary. For example, a fund at 0.00 is
			// skipped and a fund at 150.00 is listed.
			if (AmountHelper.isZero(fundSelectedAmount))
			{
				continue;
			}
			// Each row shows the fund's name, the ticker field's value as a footer, and the
			// subtitle's value as the balance.
			String fundName = ResourceQuery.getFirstListItemFirstLineName("InvestmentsTransferFromFundName", item);
			String fundNameFooter = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsTransferFromFundInputTicker", item);
			String balance = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsTransferFromFundSubtitle", item);
			TransactionSummarySellAdapter.TransactionSummarySellItem sellItem = new TransactionSummarySellAdapter.TransactionSummarySellItem(fundName, fundNameFooter, fundSelectedAmount, balance);
			adapter.addItem(sellItem);
		}
	}

	/**
	 * Works the same way as the sell refresh, but reads the "InvestmentsTransferToFund" lists and
	 * their "To" item keys.
	 */
	private void refreshBuyRecyclerViewBasedOnScreen()
	{
		RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartodollartransactionsummary_buy);
		TransactionSummaryBuyAdapter adapter = (TransactionSummaryBuyAdapter) recyclerView.getAdapter();
		if (adapter == null)
		{
			return;
		}
		adapter.clearItems();
		List<ScreenList> items = ResourceQuery.getLists("InvestmentsTransferToFund", screen);
		for (ScreenList item : items)
		{
			ListItem fundSelectedAmountListItem = TextInputErrorHelper.findListItem(item, "InvestmentsTransferToFundText");
			if (fundSelectedAmountListItem == null)
			{
				continue;
			}
			BigDecimal fundSelectedAmount = TextInputErrorHelper.getAmount(fundSelectedAmountListItem);
			if (AmountHelper.isZero(fundSelectedAmount))
			{
				continue;
			}
			String fundName = ResourceQuery.getFirstListItemFirstLineName("InvestmentsTransferToFundName", item);
			String fundNameFooter = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsTransferToFundInputTicker", item);
			String balance = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsTransferToFundSubtitle", item);
			TransactionSummaryBuyAdapter.TransactionSummaryBuyItem buyItem = new TransactionSummaryBuyAdapter.TransactionSummaryBuyItem(fundName, fundNameFooter, fundSelectedAmount, balance);
			adapter.addItem(buyItem);
		}
	}

	/**
	 * The disclaimer is hidden when its text is null or empty. Otherwise it is linkified with the
	 * host context, which must be a ScreenActivity, or the cast throws.
	 */
	private void setupCustodianDisclaimerText(@NonNull final Screen screen)
	{
		TextView disclaimerTextView = view.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummary_custodiandisclaimer);
		String disclaimerText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
		if (TextUtils.isEmpty(disclaimerText))
		{
			disclaimerTextView.setVisibility(View.GONE);
			return;
		}
		disclaimerTextView.setText(HtmlLinkHelper.linkifyHtml(disclaimerText, (ScreenActivity) getContext()));
		disclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
		disclaimerTextView.setVisibility(View.VISIBLE);
	}
}
