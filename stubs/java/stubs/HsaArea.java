// Stand-in for the unavailable web service (see README, "Stand-ins"): the member's HSA, with the
// accounts money moves between, its transfer forms and its investment site.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubs.ServiceStandIn.amount;
import static stubs.ServiceStandIn.list;
import static stubs.ServiceStandIn.map;
import static stubs.ServiceStandIn.money;
import static stubs.ServiceStandIn.parseForm;
import static stubs.ServiceStandIn.read;
import static stubs.ServiceStandIn.reply;
import static stubs.ServiceStandIn.result;
import static stubs.ServiceStandIn.send;
import static stubs.ServiceStandIn.textItem;
import static stubs.ServiceStandIn.value;

/**
 * GET /hsa/accounts (the accounts a contribution or a distribution moves money between), GET and
 * POST /hsa/contribution and /hsa/distribution (the transfer forms, for the accounts in the query;
 * a post moves the money), GET /hsa/investments (the investment site, which opens a session kept
 * in a cookie) and GET /hsa/investments/logout (ends that session).
 */
class HsaArea implements ServiceStandIn.Area
{
    private static final String SESSION_COOKIE = "hsaInvestmentSession";

    private final ServiceStandIn service;

    HsaArea(ServiceStandIn service)
    {
        this.service = service;
    }

    @Override
    public boolean handle(String route, HttpExchange exchange) throws IOException
    {
        Member member = service.member();
        Member.Account hsaAccount = member.hsaAccount();
        if (hsaAccount == null || !route.matches("(GET|POST) /hsa/.*"))
            return false;
        if (route.equals("GET /hsa/accounts"))
            reply(exchange, 200, accounts(member.hsa, hsaAccount));
        else if (route.matches("(GET|POST) /hsa/(contribution|distribution)"))
            transfer(exchange, member.hsa, hsaAccount, route.endsWith("contribution"));
        else if (route.equals("GET /hsa/investments"))
        {
            String session = UUID.randomUUID().toString();
            member.hsa.investmentSessions.add(session);
            exchange.getResponseHeaders().set("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/hsa");
            page(exchange, "<h1>HSA investments of " + member.name + "</h1><p>Cash in " + hsaAccount.name + ": "
                    + money(hsaAccount.balance) + "</p>");
        }
        else if (route.equals("GET /hsa/investments/logout"))
        {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            member.hsa.investmentSessions.removeIf(session -> cookie != null && cookie.contains(SESSION_COOKIE + "=" + session));
            page(exchange, "<p>You have left the investment site.</p>");
        }
        else
            return false;
        return true;
    }

    private Map<String, Object> accounts(Member.Hsa hsa, Member.Account hsaAccount)
    {
        BigDecimal balance = new BigDecimal(hsaAccount.balance);
        BigDecimal room = new BigDecimal(hsa.annualLimit).subtract(new BigDecimal(hsa.contributed));
        Map<String, Object> funded = map("accountType", hsaAccount.type, "accountId", hsaAccount.id,
                "isHSAContributionAllowed", room.signum() > 0,
                "contributionErrorMessage", room.signum() > 0 ? null : "You have reached this year's limit of " + money(hsa.annualLimit) + ".",
                "contributionErrorMessageType", "ERROR", "contributionFormUrl", service.base + "/hsa/contribution",
                "isHSADistributionAllowed", balance.signum() > 0,
                "distributionErrorMessage", balance.signum() > 0 ? null : "There is no money in your HSA to withdraw.",
                "distributionErrorMessageType", "ERROR", "distributionFormUrl", service.base + "/hsa/distribution");

        List<Object> from = new ArrayList<>();
        List<Object> to = new ArrayList<>();
        for (Member.BankAccount bank : hsa.bankAccounts)
        {
            String name = bank.type + " " + bank.id;
            from.add(map("accountType", bank.type, "accountId", bank.id, "isUsable", bank.verified,
                    "errorMessage", bank.verified ? null : name + " is not verified yet.", "errorMessageType", "ERROR",
                    "successMessage", "You can deposit up to " + money(room.min(new BigDecimal(bank.balance)).max(BigDecimal.ZERO).toPlainString()) + "."));
            to.add(map("accountType", bank.type, "accountId", bank.id, "isUsable", bank.verified, "formUrl", "",
                    "errorMessage", bank.verified ? "Withdrawals reach " + name + " in 2 business days." : name + " is not verified yet.",
                    "errorMessageType", bank.verified ? "INFO" : "ERROR",
                    "successMessage", "You can withdraw up to " + money(hsaAccount.balance) + "."));
        }
        String noBank = hsa.bankAccounts.isEmpty() ? "Add a bank account to move money." : null;
        // The HSA counts as funded once it holds money or has taken a contribution this year.
        boolean isFunded = balance.signum() > 0 || new BigDecimal(hsa.contributed).signum() > 0;
        return map("analyticsScreenName", "HsaTransactionAccounts", "screenTitle", "Move HSA money", "toolbarTitle", "HSA",
                "isHSAContributionAllowed", hsa.contributionsAllowed, "isHSADistributionAllowed", hsa.distributionsAllowed,
                "hsaContributionErrorMessage", noBank, "hsaDistributionErrorMessage", noBank,
                "fundedAccounts", isFunded ? Arrays.asList(funded) : Collections.emptyList(), "contributionFromAccounts", from, "distributionToAccounts", to);
    }

    /**
     * The form (GET) or its post (POST) for the accounts in the query; a contribution moves money
     * from the bank account into the HSA, a distribution the other way.
     */
    private void transfer(HttpExchange exchange, Member.Hsa hsa, Member.Account hsaAccount, boolean contribution) throws IOException
    {
        String query = exchange.getRequestURI().getRawQuery();
        List<String[]> accounts = parseForm(query == null ? new byte[0] : query.getBytes(StandardCharsets.UTF_8));
        String bankSide = contribution ? "from" : "to";
        Member.BankAccount bank = null;
        for (Member.BankAccount candidate : hsa.bankAccounts)
            if (candidate.type.equals(value(accounts, bankSide + "AccountType")) && candidate.id.equals(value(accounts, bankSide + "AccountId")))
                bank = candidate;
        if (bank == null || !bank.verified || !hsaAccount.id.equals(value(accounts, (contribution ? "to" : "from") + "AccountId")))
        {
            reply(exchange, 400, result("ValidationFailed", "These accounts can't move money."));
            return;
        }
        String bankName = bank.type + " " + bank.id;
        String hsaName = hsaAccount.type + " " + hsaAccount.id;
        String path = exchange.getRequestURI().getPath() + "?" + query;
        if (exchange.getRequestMethod().equals("GET"))
        {
            Map<String, Object> screen = service.screen(contribution ? "HsaContribution" : "HsaDistribution",
                    contribution ? "Deposit to your HSA" : "Withdraw from your HSA", path,
                    service.action(contribution ? "Deposit" : "Withdraw", path, null),
                    list("HsaTransaction", null, HomeArea.line("From", contribution ? bankName : hsaName),
                            HomeArea.line("To", contribution ? hsaName : bankName), textItem("Amount", "Amount", 10)));
            screen.put("navigateToHome", true);
            reply(exchange, 200, screen);
            return;
        }

        BigDecimal amount = amount(parseForm(read(exchange)));
        BigDecimal available = new BigDecimal(contribution ? bank.balance : hsaAccount.balance);
        if (contribution)
            available = available.min(new BigDecimal(hsa.annualLimit).subtract(new BigDecimal(hsa.contributed)));
        if (amount.signum() <= 0 || amount.compareTo(available) > 0)
        {
            reply(exchange, 400, result("ValidationFailed", "Enter an amount above zero and up to " + money(available.toPlainString()) + "."));
            return;
        }
        BigDecimal signed = contribution ? amount : amount.negate();
        hsaAccount.balance = new BigDecimal(hsaAccount.balance).add(signed).toPlainString();
        bank.balance = new BigDecimal(bank.balance).subtract(signed).toPlainString();
        if (contribution)
            hsa.contributed = new BigDecimal(hsa.contributed).add(amount).toPlainString();
        reply(exchange, 200, result("Success", "Moved " + money(amount.toPlainString()) + " from "
                + (contribution ? bankName + " to " + hsaName : hsaName + " to " + bankName) + "."));
    }

    private static void page(HttpExchange exchange, String body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
