// Stand-in for the unavailable web service (see README, "Stand-ins"): its investments area.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.ServiceStandIn.list;
import static stubs.ServiceStandIn.map;
import static stubs.ServiceStandIn.money;
import static stubs.ServiceStandIn.parseForm;
import static stubs.ServiceStandIn.read;
import static stubs.ServiceStandIn.SCREEN_TYPE;
import static stubs.ServiceStandIn.reply;
import static stubs.ServiceStandIn.result;
import static stubs.ServiceStandIn.value;

/**
 * The member's HSA investments, computed from the funds, the cash, the elections and the
 * auto-invest thresholds in Member.investments: GET /investments/dashboard,
 * GET /investments/funds/{ticker} (a fund's details), GET /investments/manage and
 * GET /investments/autoinvest (the transactions they offer); the one-time transfers at
 * /investments/onetimetransfer/{sell,buy}/{custom,elections} and the auto-invest changes at
 * /investments/autoinvest/{buy,sell}/{change,suspend}: GET gives the screen, POST validates and
 * applies it; GET /investments/success (where an applied transaction's reply links to).
 */
class InvestmentsArea implements ServiceStandIn.Area
{
    private static final String T = "InvestmentsOneTimeTransfer";
    private static final BigDecimal SELL_MINIMUM = new BigDecimal("100");
    private static final BigDecimal BUY_MINIMUM = new BigDecimal("50");
    private static final int THRESHOLD_MINIMUM = 100;
    private static final String NOTES_SPECIAL_CHARS = "<>&%";

    private final ServiceStandIn service;

    InvestmentsArea(ServiceStandIn service)
    {
        this.service = service;
    }

    @Override
    public boolean handle(String route, HttpExchange exchange) throws IOException
    {
        Member.Investments investments = service.member().investments;
        String path = route.substring(route.indexOf(' ') + 1);
        if (route.startsWith("POST /investments/onetimetransfer/") || route.startsWith("POST /investments/autoinvest/"))
            return post(path, parseForm(read(exchange)), exchange, investments);
        Map<String, Object> screen = route.startsWith("GET ") ? screen(path, investments) : null;
        if (screen == null)
            return false;
        reply(exchange, 200, screen);
        return true;
    }

    /** The screen at path, or null where there is none. */
    private Map<String, Object> screen(String path, Member.Investments investments)
    {
        Member.Fund fund = path.startsWith("/investments/funds/") ? fund(path.substring(19)) : null;
        if (fund != null)
            return page("InvestmentsFund", fund.name, path, list("InvestmentsFundDetails", fund.name,
                    item("InvestmentsFundDetail", "Ticker", fund.ticker), item("InvestmentsFundDetail", "Balance", money(fund.balance)),
                    item("InvestmentsFundDetail", "Election", fund.election + "%"),
                    item("InvestmentsFundDetail", fund.blocked ? fund.blockedMessage : "Open for sales", null)));
        switch (path)
        {
            case "/investments/dashboard":
                return dashboard(investments);
            case "/investments/manage":
                return page("InvestmentsManage", "Manage investments", path, list("InvestmentsManageOneTimeTransfers", "One-time transfers",
                        link(T + "SellCustom", "Sell custom amounts", "/investments/onetimetransfer/sell/custom"),
                        link(T + "SellCurrentElections", "Sell by current elections", "/investments/onetimetransfer/sell/elections"),
                        link(T + "BuyCustom", "Buy custom amounts", "/investments/onetimetransfer/buy/custom"),
                        link(T + "BuyCurrentElections", "Buy by current elections", "/investments/onetimetransfer/buy/elections")),
                        TransfersArea.manageList(this));
            case "/investments/autoinvest":
                return page("InvestmentsAutoInvest", "Auto-invest", path, list("InvestmentsAutoInvestOptions", "Auto-invest",
                        link(T + "BuyAutoInvestChange", "Change the buy threshold", "/investments/autoinvest/buy/change"),
                        link(T + "BuyAutoInvestSuspend", "Suspend buying", "/investments/autoinvest/buy/suspend"),
                        link(T + "SellAutoInvestChange", "Change the sell threshold", "/investments/autoinvest/sell/change"),
                        link(T + "SellAutoInvestSuspend", "Suspend selling", "/investments/autoinvest/sell/suspend")));
            case "/investments/autoinvest/howitworks":
                return page("InvestmentsAutoInvestHowItWorks", "How auto-invest works", path, list("InvestmentsAutoInvestHowItWorks", null,
                        item("InvestmentsAutoInvestHowItWorksText", "Cash above the buy threshold is invested by your elections. When cash "
                                + "falls below the sell threshold, funds are sold by your elections to bring it back.", null)));
            case "/investments/success":
                return page("InvestmentsSuccess", "Transaction successful", path);
            case "/investments/onetimetransfer/sell/custom":
                return sellCustomScreen(investments, path);
            case "/investments/onetimetransfer/buy/custom":
                return buyCustomScreen(investments, path);
            case "/investments/onetimetransfer/sell/elections":
                return electionsScreen("Sell", "Sell by current elections", path, investments);
            case "/investments/onetimetransfer/buy/elections":
                return electionsScreen("Buy", "Buy by current elections", path, investments);
            case "/investments/autoinvest/buy/change":
            case "/investments/autoinvest/sell/change":
                return autoInvestScreen(path.contains("/buy/") ? "Buy" : "Sell", "Change", path, investments);
            case "/investments/autoinvest/buy/suspend":
            case "/investments/autoinvest/sell/suspend":
                return autoInvestScreen(path.contains("/buy/") ? "Buy" : "Sell", "Suspend", path, investments);
            default:
                return null;
        }
    }

    private Map<String, Object> dashboard(Member.Investments investments)
    {
        BigDecimal total = BigDecimal.ZERO;
        for (Member.Fund fund : investments.funds)
            total = total.add(new BigDecimal(fund.balance));
        List<Object> elections = new ArrayList<>();
        List<Object> portfolio = new ArrayList<>();
        for (Member.Fund fund : investments.funds)
        {
            BigDecimal balance = new BigDecimal(fund.balance);
            if (fund.election > 0)
                elections.add(fundItem("InvestmentsDashboardElection", fund, fund.ticker, fund.election));
            if (balance.signum() > 0)
                portfolio.add(fundItem("InvestmentsDashboardPortfolioFund", fund, money(fund.balance),
                        balance.multiply(BigDecimal.valueOf(100)).divide(total, 0, RoundingMode.HALF_UP).intValue()));
        }
        List<Object> cash = new ArrayList<>(Arrays.asList(item("InvestmentsDashboardCashBalance", "Cash balance", money(investments.cash))));
        if (investments.buyThreshold > 0)
        {
            cash.add(item("InvestmentsDashboardAutoTransferAmount", "Auto-invest cash above", money(String.valueOf(investments.buyThreshold))));
            cash.add(link("InvestmentsAutoInvest", "Manage auto-invest", "/investments/autoinvest"));
        }
        return page("InvestmentsDashboard", "Investments", "/investments/dashboard",
                list("InvestmentsDashboardInvestments", "Investments",
                        item("InvestmentsDashboardInvestmentBalance", "Investment balance", money(total.toPlainString())),
                        item("InvestmentsDashboardInvestmentBalanceAsOfDate", "As of", "As of " + investments.balanceAsOf),
                        item("InvestmentPortal", "View investment details", null),
                        link("InvestmentsManage", "Manage investments", "/investments/manage")),
                list("InvestmentsDashboardCash", "Cash", cash.toArray()),
                list("InvestmentsDashboardElections", "Elections", elections.toArray()),
                list("InvestmentsDashboardPortfolio", "Portfolio", portfolio.toArray()),
                disclaimer());
    }

    /** A dashboard row of a fund: a description, then its name and percentage; it opens the fund. */
    private Map<String, Object> fundItem(String content, Member.Fund fund, String description, int percent)
    {
        Map<String, Object> item = link(content, description, "/investments/funds/" + fund.ticker);
        item.put("screenTitle", fund.name);
        ((List<Object>) item.get("lines")).add(map("name", fund.name, "value", percent + "%"));
        return item;
    }

    // ---- One-time transfers: each screen carries its entry and its summary ----

    private Map<String, Object> sellCustomScreen(Member.Investments investments, String path)
    {
        List<Object> lists = new ArrayList<>(Arrays.asList(list(T + "SellCustomForm", "Your funds",
                item(T + "SellCustomTotal", "Total to sell"), item(T + "SellCustomNext", "Review"))));
        for (Member.Fund fund : investments.funds)
        {
            List<Object> items = fundItems("Sell", fund, "To sell", "How much do you want to sell?", "Sell at least " + money("100") + ", or the whole balance.");
            items.add(item(T + "SellFundInputWarningExceedMax", "You can't sell more than the fund's balance."));
            items.add(item(T + "SellFundInputWarningBelowMinimum", "Sell at least " + money("100") + "."));
            items.add(item(T + "SellFundInputWarningLiquidation", "This balance is below " + money("100") + ": sell all of it or nothing."));
            items.add(fund.blocked ? item(T + "SellFundBlocked", fund.blockedMessage)
                    : textItem(T + "SellFundText" + fund.ticker, "Amount to sell", "Amount to sell", SELL_MINIMUM, new BigDecimal(fund.balance), 10, null));
            lists.add(list(T + "SellFund", fund.name, items.toArray()));
        }
        lists.addAll(summary("SellCustom", "Review your sale", "Sell from", list(T + "SellCustomSummaryScreenTo", "Move to",
                item(T + "SellCustomSummaryScreenToAccount", "HSA cash")), "Sell"));
        return form(T + "SellCustom", "Sell custom amounts", path, "Sell", lists);
    }

    private Map<String, Object> buyCustomScreen(Member.Investments investments, String path)
    {
        BigDecimal cash = new BigDecimal(investments.cash);
        List<Object> lists = new ArrayList<>(Arrays.asList(list(T + "BuyCustomFundSection", "Choose funds",
                item(T + "BuyCustomBalance", "Available cash", money(investments.cash)), item(T + "BuyCustomTotalBuy", "Total to buy"),
                item(T + "BuyCustomNext", "Review"), item(T + "BuyFundInputThresholdAmount", String.valueOf(investments.sellThreshold)),
                item(T + "BuyFundInputWarningBelowThreshold", "Leave at least " + money(String.valueOf(investments.sellThreshold)) + " in cash."))));
        for (Member.Fund fund : investments.funds)
        {
            List<Object> items = fundItems("Buy", fund, "To buy", "How much do you want to buy?", "Buy at least " + money("50") + ".");
            items.add(item(T + "BuyFundInputWarningMustBeGreater", "Buy at least " + money("50") + "."));
            items.add(item(T + "BuyFundInputAvailable", "left to invest"));
            items.add(textItem(T + "BuyFundText" + fund.ticker, "Amount to buy", "Amount to buy", BUY_MINIMUM, cash, 10, null));
            lists.add(list(T + "BuyFund", fund.name, items.toArray()));
        }
        lists.addAll(summary("BuyCustom", "Review your purchase", list(T + "BuyCustomSummaryScreenFrom", "Pay from",
                item(T + "BuyCustomSummaryScreenFromAccountName", "HSA cash")), "Funds to buy", "Buy"));
        return form(T + "BuyCustom", "Buy custom amounts", path, "Buy", lists);
    }

    /** The items every custom transfer's fund list has, side being Sell or Buy. */
    private List<Object> fundItems(String side, Member.Fund fund, String amountLabel, String inputTitle, String inputHelp)
    {
        String prefix = T + side + "Fund";
        Map<String, Object> details = link(prefix + "InputDetails", "Fund details", "/investments/funds/" + fund.ticker);
        details.put("screenTitle", fund.name);
        return new ArrayList<>(Arrays.asList(item(prefix + "Name", fund.name), details, item(prefix + "Subtitle", "Balance " + money(fund.balance), amountLabel),
                item(prefix + "InputTitle", inputTitle, inputHelp), item(prefix + "InputBalance", "Current balance", money(fund.balance)),
                item(prefix + "InputTicker", "Ticker", fund.ticker), item(prefix + "InputSave", "Save"),
                item(prefix + "InputWarningMustBeMonetary", "Enter a dollar amount.")));
    }

    private Map<String, Object> electionsScreen(String side, String title, String path, Member.Investments investments)
    {
        String prefix = T + side + "CurrentElections";
        boolean sell = side.equals("Sell");
        String cash = "HSA cash";
        String funds = "Your funds by election";
        String threshold = money(String.valueOf(investments.sellThreshold));
        List<Object> details = new ArrayList<>(Arrays.asList(item(prefix + (sell ? "TransactionDesc" : "Desc"), "Each fund " + (sell ? "sells" : "buys")
                        + " its election's share of the amount: " + electionNote() + "."),
                textItem(prefix + "Amount", sell ? "Sell up to " + money(maxSellByElections(investments).toPlainString()) + "." : "Leave at least " + threshold + " in cash.",
                        sell ? "Amount to sell" : "Amount to buy", sell ? SELL_MINIMUM : BUY_MINIMUM,
                        sell ? maxSellByElections(investments) : new BigDecimal(investments.cash), 10, null),
                item(prefix + "Next", "Review"), item(prefix + "WarningMustBeMonetary", "Enter a dollar amount.")));
        if (sell)
            details.addAll(Arrays.asList(item(prefix + "WarningExceedMax", "Your funds can't sell that much by your elections."),
                    item(prefix + "WarningLiquidation", "Sell all that your elections allow, or nothing."),
                    item(prefix + "WarningBelowMinimum", "Sell at least " + money("100") + ".")));
        else
            details.addAll(Arrays.asList(item(prefix + "ThresholdAmount", String.valueOf(investments.sellThreshold)),
                    item(prefix + "WarningMustBeGreater", "Buy at least " + money("50") + "."),
                    item(prefix + "WarningBelowThreshold", "Leave at least " + threshold + " in cash.")));
        List<Object> lists = new ArrayList<>(Arrays.asList(
                list(prefix + "BalanceDetails", sell ? "Your funds" : cash, item(prefix + "BalanceDetails", sell ? "Elected funds' balance" : "Available cash",
                        money((sell ? electedBalance(investments) : new BigDecimal(investments.cash)).toPlainString()))),
                list(prefix + "TransactionDetails", title, details.toArray())));
        Map<String, Object> note = item(prefix + "SummaryScreen" + (sell ? "From" : "To") + "ElectionNote", "By your elections: " + electionNote(), sell ? "To sell" : "To buy");
        lists.addAll(summary(side + "CurrentElections", sell ? "Review your sale" : "Review your purchase",
                sell ? list(prefix + "SummaryScreenFrom", "Sell from", item(prefix + "SummaryScreenFromAccount", funds), note)
                        : list(prefix + "SummaryScreenFrom", "Pay from", item(prefix + "SummaryScreenFromAccount", cash)),
                sell ? list(prefix + "SummaryScreenTo", "Move to", item(prefix + "SummaryScreenToAccount", cash))
                        : list(prefix + "SummaryScreenTo", "Funds to buy", item(prefix + "SummaryScreenToAccount", funds), note), side));
        return form(prefix, title, path, side, lists);
    }

    /** The summary lists of a transfer: its title, the from and to cards and the notes. */
    private static List<Object> summary(String flow, String title, Object from, Object to, String submitName)
    {
        String prefix = T + flow;
        if (from instanceof String)
            from = list(prefix + "SummaryScreenFrom", (String) from);
        if (to instanceof String)
            to = list(prefix + "SummaryScreenTo", (String) to);
        return Arrays.asList(list(prefix + "SummaryScreen", title), from, to, list(prefix + "SummaryScreenNotes", "Notes",
                textItem(prefix + "Notes", "Notes", "Notes (optional)", null, null, 100, null), item(prefix + "NotesSpecialChars", NOTES_SPECIAL_CHARS),
                item(prefix + "NotesWarningSpecialChars", "Notes can't hold any of " + NOTES_SPECIAL_CHARS + "."),
                item(prefix + "SummaryScreenNextStep", submitName)), disclaimer());
    }

    // ---- Auto-invest ----

    private Map<String, Object> autoInvestScreen(String side, String change, String path, Member.Investments investments)
    {
        String prefix = T + side + "AutoInvest" + change + "Form";
        boolean buy = side.equals("Buy");
        int threshold = buy ? investments.buyThreshold : investments.sellThreshold;
        String resumeDate = buy ? investments.buyResumeDate : investments.sellResumeDate;
        Map<String, Object> thresholdItem = textItem(prefix + "ThresholdAmount", "Whole hundreds of dollars", "Threshold in dollars",
                BigDecimal.valueOf(THRESHOLD_MINIMUM), null, 6, String.valueOf(threshold));
        List<Object> items = new ArrayList<>(Arrays.asList(item(prefix + "Desc", buy ? "Cash above the threshold is invested by your elections."
                : "Funds are sold by your elections to keep the threshold in cash."), thresholdItem,
                item(prefix + "ThresholdAmountWarningMustBeIncrement", "Use whole hundreds of dollars.")));
        if (change.equals("Change"))
            items.addAll(Arrays.asList(item(prefix + "HelpExample", buy ? "For example, with $3,000 and $3,500 in cash, $500 is invested."
                            : "For example, with $1,000 and $700 in cash, $300 is sold."),
                    item(prefix + "ThresholdAmountWarningMustBeGreater", "Enter at least " + money(String.valueOf(THRESHOLD_MINIMUM)) + "."),
                    item(prefix + "ThresholdAmountWarningMustChange", "Enter an amount other than the current one.")));
        else
        {
            LocalDate today = LocalDate.now();
            Map<String, Object> date = map("title", "Resume on", "required", true, "datePicker", resumeDate == null ? map()
                    : map("value", map("year", LocalDate.parse(resumeDate).getYear(), "month", LocalDate.parse(resumeDate).getMonthValue() - 1,
                    "day", LocalDate.parse(resumeDate).getDayOfMonth())));
            items.addAll(Arrays.asList(map("content", prefix + "ResumeDate", "lines", Arrays.asList(map("name", "Resume on")), "input", date),
                    item(prefix + "ResumeDateMinValue", today.plusDays(1).toString()), item(prefix + "ResumeDateMaxValue", today.plusYears(1).toString()),
                    item(prefix + "ThresholdAmountWarningBelowMinimum", "Enter at least " + money(String.valueOf(THRESHOLD_MINIMUM)) + ".")));
        }
        String title = (change.equals("Change") ? "Change the " : "Suspend the ") + side.toLowerCase(Locale.US) + " threshold";
        Map<String, Object> howItWorks = link(T + "AutoInvestHowItWorksLink", "Auto-invest", "/investments/autoinvest/howitworks");
        ((List<Map<String, Object>>) howItWorks.get("lines")).get(0).put("value", "How auto-invest works");
        return form(T + side + "AutoInvest" + change, title, path, change.equals("Change") ? "Save" : "Suspend",
                Arrays.asList(list(prefix, title, items.toArray()), list(T + "AutoInvestHowItWorks", null, howItWorks), disclaimer()));
    }

    // ---- Posts ----

    private boolean post(String path, List<String[]> form, HttpExchange exchange, Member.Investments investments) throws IOException
    {
        String refusal;
        try
        {
            switch (path)
            {
                case "/investments/onetimetransfer/sell/custom":
                case "/investments/onetimetransfer/buy/custom":
                {
                    boolean sell = path.contains("/sell/");
                    String text = T + (sell ? "Sell" : "Buy") + "FundText";
                    Map<Member.Fund, BigDecimal> amounts = new LinkedHashMap<>();
                    for (String[] pair : form)
                        if (pair[0].startsWith(text) && amount(pair[1]).signum() != 0)
                            amounts.put(fund(pair[0].substring(text.length())), amount(pair[1]));
                    refusal = transfer(sell, amounts, true, value(form, T + (sell ? "Sell" : "Buy") + "CustomNotes"), exchange, investments);
                    break;
                }
                case "/investments/onetimetransfer/sell/elections":
                case "/investments/onetimetransfer/buy/elections":
                {
                    boolean sell = path.contains("/sell/");
                    String prefix = T + (sell ? "Sell" : "Buy") + "CurrentElections";
                    BigDecimal amount = amount(value(form, prefix + "Amount"));
                    BigDecimal minimum = sell ? SELL_MINIMUM : BUY_MINIMUM;
                    refusal = amount.compareTo(minimum) < 0 ? "Enter at least " + money(minimum.toPlainString()) + "."
                            : sell && amount.compareTo(maxSellByElections(investments)) > 0 ? "Your funds can't sell that much by your elections."
                            : transfer(sell, byElections(amount, investments), false, value(form, prefix + "Notes"), exchange, investments);
                    break;
                }
                case "/investments/autoinvest/buy/change":
                case "/investments/autoinvest/sell/change":
                case "/investments/autoinvest/buy/suspend":
                case "/investments/autoinvest/sell/suspend":
                    refusal = autoInvest(path, form, exchange, investments);
                    break;
                default:
                    return false;
            }
        }
        catch (NumberFormatException e)
        {
            refusal = "Enter amounts as numbers.";
        }
        if (refusal != null)
            reply(exchange, 400, result("ValidationFailed", refusal));
        return true;
    }

    /**
     * Sells the funds' amounts into cash, or buys them with cash, and answers; or returns why not.
     * Custom amounts each keep the minimum (a sale may instead take a smaller whole balance).
     */
    private String transfer(boolean sell, Map<Member.Fund, BigDecimal> amounts, boolean custom, String notes, HttpExchange exchange,
            Member.Investments investments)
            throws IOException
    {
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<Member.Fund, BigDecimal> entry : amounts.entrySet())
        {
            Member.Fund fund = entry.getKey();
            BigDecimal amount = entry.getValue();
            if (fund == null || amount.signum() < 0 || amount.scale() > 2)
                return "Enter an amount for each fund you chose.";
            if (sell && (fund.blocked || amount.compareTo(new BigDecimal(fund.balance)) > 0))
                return fund.name + " can't sell " + money(amount.toPlainString()) + ".";
            if (custom && amount.compareTo(sell ? SELL_MINIMUM : BUY_MINIMUM) < 0 && !(sell && amount.compareTo(new BigDecimal(fund.balance)) == 0))
                return fund.name + " can't " + (sell ? "sell" : "buy") + " less than " + money((sell ? SELL_MINIMUM : BUY_MINIMUM).toPlainString()) + ".";
            total = total.add(amount);
        }
        for (char c : NOTES_SPECIAL_CHARS.toCharArray())
            if (notes.indexOf(c) >= 0)
                return "Notes can't hold any of " + NOTES_SPECIAL_CHARS + ".";
        BigDecimal cash = new BigDecimal(investments.cash);
        if (total.signum() == 0)
            return "Enter an amount to " + (sell ? "sell." : "buy.");
        if (!sell && cash.subtract(total).compareTo(BigDecimal.valueOf(investments.sellThreshold)) < 0)
            return "Leave at least " + money(String.valueOf(investments.sellThreshold)) + " in cash.";
        for (Map.Entry<Member.Fund, BigDecimal> entry : amounts.entrySet())
            entry.getKey().balance = (sell ? new BigDecimal(entry.getKey().balance).subtract(entry.getValue())
                    : new BigDecimal(entry.getKey().balance).add(entry.getValue())).toPlainString();
        investments.cash = (sell ? cash.add(total) : cash.subtract(total)).toPlainString();
        succeed(exchange, (sell ? "You sold " : "You bought ") + money(total.toPlainString()) + (sell ? " of funds into cash." : " of funds with cash."));
        return null;
    }

    private String autoInvest(String path, List<String[]> form, HttpExchange exchange, Member.Investments investments) throws IOException
    {
        boolean buy = path.contains("/buy/");
        boolean change = path.endsWith("/change");
        String prefix = T + (buy ? "Buy" : "Sell") + "AutoInvest" + (change ? "Change" : "Suspend") + "Form";
        int threshold = Integer.parseInt(value(form, prefix + "ThresholdAmount").trim());
        if (threshold % 100 != 0 || threshold < THRESHOLD_MINIMUM)
            return "Enter whole hundreds of dollars, at least " + money(String.valueOf(THRESHOLD_MINIMUM)) + ".";
        if (change && threshold == (buy ? investments.buyThreshold : investments.sellThreshold))
            return "Enter an amount other than the current one.";
        String resumeDate = change ? null : value(form, prefix + "ResumeDate");
        if (!change && (resumeDate.isEmpty() || !LocalDate.parse(resumeDate).isAfter(LocalDate.now())
                || LocalDate.parse(resumeDate).isAfter(LocalDate.now().plusYears(1))))
            return "Choose a date to resume within the next year.";
        if (buy)
        {
            investments.buyThreshold = threshold;
            investments.buyResumeDate = resumeDate;
        }
        else
        {
            investments.sellThreshold = threshold;
            investments.sellResumeDate = resumeDate;
        }
        String side = buy ? "buying" : "selling";
        succeed(exchange, change ? "Auto-invest " + side + " now uses " + money(String.valueOf(threshold)) + "."
                : "Auto-invest " + side + " is suspended until " + LocalDate.parse(resumeDate).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)) + ".");
        return null;
    }

    /** Answers a post the area applied: its message, and the link to the success screen. */
    void succeed(HttpExchange exchange, String message) throws IOException
    {
        Map<String, Object> result = result("Success", message);
        result.put("link", map("uri", service.base + "/investments/success", "screenTitle", "Transaction successful"));
        reply(exchange, 200, result);
    }

    // ---- The member's funds ----

    Member.Fund fund(String ticker)
    {
        for (Member.Fund fund : service.member().investments.funds)
            if (fund.ticker.equals(ticker))
                return fund;
        return null;
    }

    /** The amount split over the elected funds by their elections. */
    private static Map<Member.Fund, BigDecimal> byElections(BigDecimal amount, Member.Investments investments)
    {
        BigDecimal[] elections = new BigDecimal[investments.funds.size()];
        for (int i = 0; i < elections.length; i++)
            elections[i] = BigDecimal.valueOf(investments.funds.get(i).election);
        return split(amount, investments.funds, elections);
    }

    /**
     * The amount split over the funds whose percents are above zero, each share rounded down to
     * cents; the last fund with a share takes what rounding leaves.
     */
    static Map<Member.Fund, BigDecimal> split(BigDecimal amount, List<Member.Fund> funds, BigDecimal[] percents)
    {
        Map<Member.Fund, BigDecimal> shares = new LinkedHashMap<>();
        BigDecimal left = amount;
        Member.Fund last = null;
        for (int i = 0; i < percents.length; i++)
            if (percents[i].signum() > 0)
            {
                BigDecimal share = amount.multiply(percents[i]).divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN);
                shares.put(funds.get(i), share);
                left = left.subtract(share);
                last = funds.get(i);
            }
        if (last != null)
            shares.put(last, shares.get(last).add(left));
        return shares;
    }

    /** The most the elected funds can sell together by their elections. */
    private static BigDecimal maxSellByElections(Member.Investments investments)
    {
        BigDecimal max = null;
        for (Member.Fund fund : investments.funds)
            if (fund.election > 0)
            {
                BigDecimal most = new BigDecimal(fund.balance).multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(fund.election), 2, RoundingMode.DOWN);
                max = max == null || most.compareTo(max) < 0 ? most : max;
            }
        return max == null ? BigDecimal.ZERO : max;
    }

    private static BigDecimal electedBalance(Member.Investments investments)
    {
        BigDecimal total = BigDecimal.ZERO;
        for (Member.Fund fund : investments.funds)
            if (fund.election > 0)
                total = total.add(new BigDecimal(fund.balance));
        return total;
    }

    private String electionNote()
    {
        List<String> parts = new ArrayList<>();
        for (Member.Fund fund : service.member().investments.funds)
            if (fund.election > 0)
                parts.add(fund.ticker + " " + fund.election + "%");
        return String.join(", ", parts);
    }

    private static BigDecimal amount(String text)
    {
        return text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
    }

    // ---- Screen builders ----

    /** The custodian's disclaimer, with a link, as every investments screen shows it. */
    static Map<String, Object> disclaimer()
    {
        return list("InvestmentsCustodianDisclaimer", "About your investments", item("InvestmentsCustodianDisclaimerText",
                "Funds are held by the custodian, not insured and may lose value. Read the <a href=\"https://custodian.example/terms\">custodian's terms</a>.", null));
    }

    /** A screen without a form. */
    Map<String, Object> page(String content, String title, String path, Object... lists)
    {
        return service.screen(content, title, path, null, lists);
    }

    /** A form posted back to its own path. */
    private Map<String, Object> form(String content, String title, String path, String submitName, List<Object> lists)
    {
        Map<String, Object> screen = service.screen(content, title, path, service.action(submitName, path, null), lists.toArray());
        screen.put("submitFailureMessage", "The service did not take this transaction.");
        return screen;
    }

    /** An item that opens the screen at path. */
    Map<String, Object> link(String content, String name, String path)
    {
        Map<String, Object> item = item(content, name, null);
        item.put("uri", service.base + path);
        item.put("screenTitle", name);
        item.put("uriContentTypes", Arrays.asList(map("mediaType", SCREEN_TYPE)));
        return item;
    }

    /** An optional text input with the limits the investments screens read, and its value (none where null). */
    static Map<String, Object> textItem(String content, String name, String hint, BigDecimal min, BigDecimal max, int maxLength, String value)
    {
        return map("content", content, "lines", Arrays.asList(map("name", name)), "input", map("title", name, "required", false,
                "textField", map("minValue", min == null ? null : min.doubleValue(), "maxValue", max == null ? null : max.doubleValue(),
                        "maxLength", maxLength, "hint", hint, "value", value)));
    }

    /** A list item with a line for each name and value given (a lone name has no value). */
    static Map<String, Object> item(String content, String... namesAndValues)
    {
        List<Object> lines = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            lines.add(map("name", namesAndValues[i], "value", i + 1 < namesAndValues.length ? namesAndValues[i + 1] : null));
        return map("content", content, "lines", lines);
    }
}
