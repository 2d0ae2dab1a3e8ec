// Stand-in for the unavailable web service (see README, "Stand-ins"): transfers between funds and realign.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubs.InvestmentsArea.item;
import static stubs.InvestmentsArea.textItem;
import static stubs.ServiceStandIn.list;
import static stubs.ServiceStandIn.money;
import static stubs.ServiceStandIn.parseForm;
import static stubs.ServiceStandIn.read;
import static stubs.ServiceStandIn.reply;
import static stubs.ServiceStandIn.result;
import static stubs.ServiceStandIn.value;

/**
 * Moves money between the member's funds (Member.investments): GET and POST
 * /investments/transfer/{dollartodollar,dollartopercent,percenttopercent} (sell amounts or
 * percents of funds, buy amounts or percents of what is sold), /investments/realign (new percents
 * of the whole balance) and /investments/realignandupdate (the same, and they become the
 * elections). A post is checked as the app checks it before it is applied; blocked funds keep
 * their money.
 */
class TransfersArea implements ServiceStandIn.Area
{
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /** The jobs: screen content (the manage screen's item routes to the job's activity by it), title, path. */
    enum Job
    {
        DollarToDollar("InvestmentsTransferDollarToDollar", "Move amounts between funds", "/investments/transfer/dollartodollar"),
        DollarToPercent("InvestmentsTransferDollarToPercent", "Move amounts by percent", "/investments/transfer/dollartopercent"),
        PercentToPercent("InvestmentsTransferPercentToPercent", "Move percents between funds", "/investments/transfer/percenttopercent"),
        Realign("InvestmentsRealign", "Realign your funds", "/investments/realign"),
        RealignAndUpdate("InvestmentsRealignAndUpdate", "Realign and update elections", "/investments/realignandupdate");

        final String content;
        final String title;
        final String path;

        Job(String content, String title, String path)
        {
            this.content = content;
            this.title = title;
            this.path = path;
        }
    }

    private final ServiceStandIn service;
    private final InvestmentsArea investments;

    TransfersArea(ServiceStandIn service, InvestmentsArea investments)
    {
        this.service = service;
        this.investments = investments;
    }

    /** The list of the jobs that the investments area's manage screen shows. */
    static Map<String, Object> manageList(InvestmentsArea investments)
    {
        List<Object> links = new ArrayList<>();
        for (Job job : Job.values())
            links.add(investments.link(job.content, job.title, job.path));
        return list("InvestmentsManageTransfers", "Transfers between funds", links.toArray());
    }

    @Override
    public boolean handle(String route, HttpExchange exchange) throws IOException
    {
        for (Job job : Job.values())
        {
            if (route.equals("GET " + job.path))
                reply(exchange, 200, screen(job));
            else if (route.equals("POST " + job.path))
                post(job, parseForm(read(exchange)), exchange);
            else
                continue;
            return true;
        }
        return false;
    }

    private List<Member.Fund> funds()
    {
        return service.member().investments.funds;
    }

    private Map<String, Object> screen(Job job)
    {
        List<Object> lists = new ArrayList<>();
        int[] holdings = holdingPercents();
        for (int i = 0; i < funds().size(); i++)
        {
            Member.Fund fund = funds().get(i);
            if (job == Job.Realign)
                lists.add(fundList("InvestmentsRealignBalance", fund, "Now " + holdings[i] + "%", "New percent", "Current balance", money(fund.balance),
                        "Percent of what your open funds hold", fund.blocked, percentText("New percent", holdings[i])));
            else if (job == Job.RealignAndUpdate)
                lists.add(fundList("InvestmentsRealignAndUpdateElection", fund, "Election " + fund.election + "%", "New percent", "Current election",
                        fund.election + "%", "Percent of what your open funds hold and of new money", fund.blocked, percentText("New percent", fund.election)));
            else if (new BigDecimal(fund.balance).signum() > 0)
                lists.add(fundList("InvestmentsTransferFromFund", fund, "Balance " + money(fund.balance), "Sell", "Current balance", money(fund.balance),
                        job == Job.PercentToPercent ? "Percent of the fund's balance" : "Up to " + money(fund.balance), fund.blocked,
                        job == Job.PercentToPercent ? percentText("Percent to sell", 0) : amountText("Amount to sell", fund.balance),
                        job == Job.PercentToPercent ? new Object[0]
                                : new Object[] { item("InvestmentsTransferFromFundInputBalanceOverErrorText", "You can sell up to " + money(fund.balance) + ".", null) }));
        }
        for (Member.Fund fund : job == Job.Realign || job == Job.RealignAndUpdate ? new ArrayList<Member.Fund>() : funds())
            lists.add(fundList("InvestmentsTransferToFund", fund, "Balance " + money(fund.balance), "Buy", "Current balance", money(fund.balance),
                    job == Job.DollarToDollar ? "Out of what you sell" : "Percent of what you sell", false,
                    job == Job.DollarToDollar ? amountText("Amount to buy", null) : percentText("Percent to buy", 0)));
        lists.add(InvestmentsArea.disclaimer());
        return service.screen(job.content, job.title, job.path, service.action("Submit", job.path, null), lists.toArray());
    }

    /**
     * One fund's list: its name, details link, row subtitle and amount label, entry texts, ticker
     * and either its text field (content prefix + "Text" + ticker) or, when blocked, the reason.
     */
    private Map<String, Object> fundList(String prefix, Member.Fund fund, String subtitle, String amountLabel, String balanceLabel, String balance,
            String helper, boolean blocked, Map<String, Object> text, Object... more)
    {
        Map<String, Object> details = investments.link(prefix + "Details", "Fund details", "/investments/funds/" + fund.ticker);
        details.put("screenTitle", fund.name);
        text.put("content", prefix + "Text" + fund.ticker);
        List<Object> items = new ArrayList<>(Arrays.asList(item(prefix + "Name", fund.name, null), details,
                item(prefix + "Subtitle", subtitle, amountLabel), item(prefix + "InputTitle", ((Map<?, ?>) text.get("input")).get("title").toString(), helper),
                item(prefix + "InputBalance", balanceLabel, balance), item(prefix + "InputTicker", "Ticker", fund.ticker)));
        items.addAll(Arrays.asList(more));
        items.add(blocked ? item(prefix + "Blocked", fund.blockedMessage, null) : text);
        return list(prefix, fund.name, items.toArray());
    }

    private static Map<String, Object> amountText(String title, String max)
    {
        return textItem(null, title, title, BigDecimal.ZERO, max != null ? new BigDecimal(max) : BigDecimal.valueOf(1e9), 10, null);
    }

    private static Map<String, Object> percentText(String title, int percent)
    {
        return textItem(null, title, title, BigDecimal.ZERO, HUNDRED, 3, String.valueOf(percent));
    }

    /** Each open fund's share of what the open funds hold, in whole percents totalling 100 (largest remainders). */
    private int[] holdingPercents()
    {
        BigDecimal total = BigDecimal.ZERO;
        for (Member.Fund fund : funds())
            total = fund.blocked ? total : total.add(new BigDecimal(fund.balance));
        int[] percents = new int[funds().size()];
        BigDecimal[] remainders = new BigDecimal[percents.length];
        int left = 100;
        for (int i = 0; i < percents.length; i++)
        {
            BigDecimal exact = total.signum() == 0 || funds().get(i).blocked ? BigDecimal.ZERO
                    : new BigDecimal(funds().get(i).balance).multiply(HUNDRED).divide(total, 6, RoundingMode.DOWN);
            percents[i] = exact.intValue();
            remainders[i] = exact.subtract(BigDecimal.valueOf(percents[i]));
            left -= percents[i];
        }
        for (; left > 0 && total.signum() > 0; left--)
        {
            int largest = 0;
            for (int i = 1; i < percents.length; i++)
                if (remainders[i].compareTo(remainders[largest]) > 0)
                    largest = i;
            percents[largest]++;
            remainders[largest] = BigDecimal.valueOf(-1);
        }
        return percents;
    }

    private void post(Job job, List<String[]> form, HttpExchange exchange) throws IOException
    {
        boolean realign = job == Job.Realign || job == Job.RealignAndUpdate;
        String prefix = job == Job.Realign ? "InvestmentsRealignBalanceText" : "InvestmentsRealignAndUpdateElectionText";
        BigDecimal[] sell = new BigDecimal[funds().size()];
        BigDecimal[] buy = new BigDecimal[funds().size()];
        BigDecimal sold = BigDecimal.ZERO;
        BigDecimal bought = BigDecimal.ZERO;
        for (int i = 0; i < funds().size(); i++)
        {
            Member.Fund fund = funds().get(i);
            sell[i] = number(form, (realign ? prefix : "InvestmentsTransferFromFundText") + fund.ticker);
            buy[i] = number(form, "InvestmentsTransferToFundText" + fund.ticker);
            if (sell[i] == null || buy[i] == null)
            {
                reply(exchange, 400, result("ValidationFailed", "Enter amounts and whole percents only."));
                return;
            }
            if (job == Job.PercentToPercent)
                sell[i] = new BigDecimal(fund.balance).multiply(sell[i]).divide(HUNDRED, 2, RoundingMode.DOWN);
            if (!realign && sell[i].signum() > 0 && (fund.blocked || sell[i].compareTo(new BigDecimal(fund.balance)) > 0))
            {
                reply(exchange, 400, result("ValidationFailed", fund.blocked ? fund.blockedMessage : "You can sell up to " + money(fund.balance) + " of " + fund.name + "."));
                return;
            }
            sold = sold.add(sell[i]);
            bought = bought.add(buy[i]);
        }
        String problem = realign ? (sold.compareTo(HUNDRED) != 0 ? "The new percents must total 100%." : null)
                : sold.signum() <= 0 ? "Enter an amount to sell."
                : job == Job.DollarToDollar ? (bought.compareTo(sold) != 0 ? "Buy exactly the " + money(sold.toPlainString()) + " you sell." : null)
                : bought.compareTo(HUNDRED) != 0 ? "The percents to buy must total 100%." : null;
        if (problem != null)
        {
            reply(exchange, 400, result("ValidationFailed", problem));
            return;
        }
        if (realign)
            realign(job, sell);
        else
        {
            for (int i = 0; i < sell.length; i++)
                add(funds().get(i), sell[i].negate());
            if (job == Job.DollarToDollar)
                for (int i = 0; i < buy.length; i++)
                    add(funds().get(i), buy[i]);
            else
                share(sold, funds(), buy);
        }
        investments.succeed(exchange, realign ? "Your funds were realigned" + (job == Job.RealignAndUpdate ? " and your elections updated." : ".")
                : "You moved " + money(sold.toPlainString()) + " between your funds.");
    }

    /** Blocked funds keep their money; the rest of the balance is shared by the others' new percents. */
    private void realign(Job job, BigDecimal[] percents)
    {
        List<Member.Fund> open = new ArrayList<>();
        List<BigDecimal> openPercents = new ArrayList<>();
        BigDecimal rest = BigDecimal.ZERO;
        BigDecimal openTotal = BigDecimal.ZERO;
        for (int i = 0; i < percents.length; i++)
        {
            Member.Fund fund = funds().get(i);
            if (fund.blocked)
                continue;
            rest = rest.add(new BigDecimal(fund.balance));
            openTotal = openTotal.add(percents[i]);
            open.add(fund);
            openPercents.add(percents[i]);
            fund.balance = "0.00";
            if (job == Job.RealignAndUpdate)
                fund.election = percents[i].intValue();
        }
        BigDecimal[] shares = new BigDecimal[open.size()];
        for (int i = 0; i < shares.length; i++)
            shares[i] = openTotal.signum() == 0 ? BigDecimal.ZERO : openPercents.get(i).multiply(HUNDRED).divide(openTotal, 6, RoundingMode.DOWN);
        share(rest, open, shares);
    }

    /** Adds amount to the funds by their percents, in cents; the last fund with a share gets what rounding leaves. */
    private static void share(BigDecimal amount, List<Member.Fund> funds, BigDecimal[] percents)
    {
        for (Map.Entry<Member.Fund, BigDecimal> part : InvestmentsArea.split(amount, funds, percents).entrySet())
            add(part.getKey(), part.getValue());
    }

    private static void add(Member.Fund fund, BigDecimal amount)
    {
        fund.balance = new BigDecimal(fund.balance).add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The posted number under key (none is 0), or null when it is not a number of cents. */
    private static BigDecimal number(List<String[]> form, String key)
    {
        try
        {
            BigDecimal number = value(form, key).isEmpty() ? BigDecimal.ZERO : new BigDecimal(value(form, key));
            return number.signum() < 0 || number.scale() > 2 ? null : number;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
