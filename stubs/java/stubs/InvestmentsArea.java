// Stand-in for the unavailable web service (see README, "Stand-ins"): its investments area.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubs.ServiceStandIn.list;
import static stubs.ServiceStandIn.map;
import static stubs.ServiceStandIn.money;
import static stubs.ServiceStandIn.reply;

/**
 * The member's HSA investments, computed from the funds, the cash and the elections in
 * Member.investments: GET /investments/dashboard, GET /investments/funds/{ticker} (a fund's
 * details), GET /investments/manage and GET /investments/autoinvest (the transactions they offer),
 * GET /investments/success (where an applied transaction's reply links to).
 */
class InvestmentsArea implements ServiceStandIn.Area
{
    private static final String SCREEN_TYPE = "application/vnd.belsavik.screen+json";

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
        Member.Fund fund = route.startsWith("GET /investments/funds/") ? fund(route.substring(23)) : null;
        Map<String, Object> screen;
        if (route.equals("GET /investments/dashboard"))
            screen = dashboard(investments);
        else if (fund != null)
            screen = page("InvestmentsFund", fund.name, path, list("InvestmentsFundDetails", fund.name,
                    item("InvestmentsFundDetail", "Ticker", fund.ticker), item("InvestmentsFundDetail", "Balance", money(fund.balance)),
                    item("InvestmentsFundDetail", "Election", fund.election + "%"),
                    item("InvestmentsFundDetail", fund.blocked ? fund.blockedMessage : "Open for sales", null)));
        else if (route.equals("GET /investments/success"))
            screen = page("InvestmentsSuccess", "Transaction successful", path);
        else if (route.equals("GET /investments/manage"))
            screen = page("InvestmentsManage", "Manage investments", path, list("InvestmentsManageOneTimeTransfers", "One-time transfers",
                    link("InvestmentsOneTimeTransferSellCustom", "Sell custom amounts", "/investments/onetimetransfer/sell/custom"),
                    link("InvestmentsOneTimeTransferSellCurrentElections", "Sell by current elections", "/investments/onetimetransfer/sell/elections"),
                    link("InvestmentsOneTimeTransferBuyCustom", "Buy custom amounts", "/investments/onetimetransfer/buy/custom"),
                    link("InvestmentsOneTimeTransferBuyCurrentElections", "Buy by current elections", "/investments/onetimetransfer/buy/elections")));
        else if (route.equals("GET /investments/autoinvest"))
            screen = page("InvestmentsAutoInvest", "Auto-invest", path, list("InvestmentsAutoInvestOptions", "Auto-invest",
                    link("InvestmentsOneTimeTransferBuyAutoInvestChange", "Change the buy threshold", "/investments/autoinvest/buy/change"),
                    link("InvestmentsOneTimeTransferBuyAutoInvestSuspend", "Suspend buying", "/investments/autoinvest/buy/suspend"),
                    link("InvestmentsOneTimeTransferSellAutoInvestChange", "Change the sell threshold", "/investments/autoinvest/sell/change"),
                    link("InvestmentsOneTimeTransferSellAutoInvestSuspend", "Suspend selling", "/investments/autoinvest/sell/suspend")));
        else
            return false;
        reply(exchange, 200, screen);
        return true;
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

    /** Answers a post the area applied: its message, and the link to the success screen. */
    void succeed(HttpExchange exchange, String message) throws IOException
    {
        Map<String, Object> result = ServiceStandIn.result("Success", message);
        result.put("link", map("uri", service.base + "/investments/success", "screenTitle", "Transaction successful"));
        reply(exchange, 200, result);
    }

    Member.Fund fund(String ticker)
    {
        for (Member.Fund fund : service.member().investments.funds)
            if (fund.ticker.equals(ticker))
                return fund;
        return null;
    }

    /** The custodian's disclaimer, with a link, as every investments screen shows it. */
    static Map<String, Object> disclaimer()
    {
        return list("InvestmentsCustodianDisclaimer", "About your investments", item("InvestmentsCustodianDisclaimerText",
                "Funds are held by the custodian, not insured and may lose value. Read the <a href=\"https://custodian.example/terms\">custodian's terms</a>.", null));
    }

    /** A screen without a form. */
    Map<String, Object> page(String content, String title, String path, Object... lists)
    {
        Map<String, Object> screen = service.screen(content, title, path, null, lists);
        screen.put("actions", new ArrayList<>());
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

    /** A list item with a line for each name and value given (null for none). */
    static Map<String, Object> item(String content, String... namesAndValues)
    {
        List<Object> lines = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            lines.add(map("name", namesAndValues[i], "value", namesAndValues[i + 1]));
        return map("content", content, "lines", lines);
    }
}
