// Stand-in for the unavailable web service (see README, "Stand-ins"): the member's accounts
// screen and the screens, documents and forms it links to.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubs.ServiceStandIn.amount;
import static stubs.ServiceStandIn.list;
import static stubs.ServiceStandIn.map;
import static stubs.ServiceStandIn.money;
import static stubs.ServiceStandIn.parseForm;
import static stubs.ServiceStandIn.read;
import static stubs.ServiceStandIn.SCREEN_TYPE;
import static stubs.ServiceStandIn.reply;
import static stubs.ServiceStandIn.result;
import static stubs.ServiceStandIn.send;
import static stubs.ServiceStandIn.textItem;
import static stubs.ServiceStandIn.value;

/**
 * GET /accounts (the accounts, a page of transactions, documents, and rows that call, mail, show
 * a message, open websites, post and link to screens), GET /accounts/transactions/{page},
 * GET /accounts/{n}/statement (PDF), GET /accounts/transactions.csv, POST /statements/send,
 * POST /messages/read, GET and POST /cards/lost (a form behind the identity check), GET and
 * POST /elevate (the identity check), GET /expenses/new and POST /expenses (the expense form; the
 * reply names where the expense's receipts go), POST /expenses/{n}/receipts, GET /claims/{n} and
 * POST /claims/{n}/receipts (a receipt uploaded, or one of the organizer's named by the
 * selectedReceiptUri query), GET and POST /identity/documents.
 */
class ScreensArea implements ServiceStandIn.Area
{
    private static final int PAGE_SIZE = 3;
    private static final List<String> EXPENSE_TYPES = Arrays.asList("Medical", "Dental", "Vision", "Pharmacy");

    private final ServiceStandIn service;

    ScreensArea(ServiceStandIn service)
    {
        this.service = service;
    }

    @Override
    public boolean handle(String route, HttpExchange exchange) throws IOException
    {
        Member member = service.member();
        String[] path = route.split("/");
        if (route.equals("GET /accounts"))
            reply(exchange, 200, accountsScreen(member));
        else if (route.matches("GET /accounts/transactions/\\d+"))
            reply(exchange, 200, transactionsPage(member, Integer.parseInt(path[3])));
        else if (route.equals("GET /accounts/transactions.csv"))
            sendFile(exchange, "text/csv", transactionsCsv(member));
        else if (route.matches("GET /accounts/\\d+/statement") && Integer.parseInt(path[2]) < member.accounts.size())
            sendFile(exchange, "application/pdf", pdf(statement(member.accounts.get(Integer.parseInt(path[2])))));
        else if (route.equals("POST /statements/send"))
        {
            member.statementsSent += member.accounts.size();
            reply(exchange, 200, result("Success", member.accounts.size() + " statements were sent to your email address."));
        }
        else if (route.equals("POST /messages/read"))
        {
            long unread = member.messages.stream().filter(message -> !message.read).count();
            member.messages.forEach(message -> message.read = true);
            reply(exchange, 200, result("Success", unread + " task(s) marked as read."));
        }
        else if (route.startsWith("GET /elevate") || route.equals("POST /elevate"))
            elevate(exchange, member, route.startsWith("POST"));
        else if (route.equals("GET /expenses/new"))
            reply(exchange, 200, expenseScreen(member));
        else if (route.equals("POST /expenses"))
            addExpense(exchange, member, parseForm(read(exchange)));
        else if (route.matches("POST /expenses/\\d+/receipts") && Integer.parseInt(path[2]) < member.expenses.size())
        {
            String id = service.storeUpload(exchange);
            if (id != null)
            {
                member.expenses.get(Integer.parseInt(path[2])).receiptIds.add(id);
                reply(exchange, 200, service.uploaded(id));
            }
        }
        else if (route.matches("GET /claims/\\d+") && Integer.parseInt(path[2]) < member.claims.size())
            reply(exchange, 200, claimScreen(member, Integer.parseInt(path[2])));
        else if (route.matches("POST /claims/\\d+/receipts") && Integer.parseInt(path[2]) < member.claims.size())
            addReceipt(exchange, member, member.claims.get(Integer.parseInt(path[2])));
        else if (route.equals("GET /identity/documents"))
            reply(exchange, 200, service.screen("UploadIdvDocuments", "Identity documents", "/identity/documents",
                    service.action("Send documents", "/identity/documents", null),
                    list("Documents", "Documents", service.fileInput("UploadIdvDocument", "Photo ID", true, service.base + "/uploads", "Camera", "Photos"))));
        else if (route.equals("POST /identity/documents"))
        {
            for (String[] pair : parseForm(read(exchange)))
                if (pair[0].equals(ServiceStandIn.RECEIPT_KEY) && member.uploads.containsKey(pair[1]))
                    member.identityDocumentIds.add(pair[1]);
            reply(exchange, 200, result("Success", "Thank you. We have " + member.identityDocumentIds.size() + " document(s) of yours."));
        }
        else if (route.equals("GET /cards/lost") || route.equals("POST /cards/lost"))
        {
            if (!member.identityVerified)
                reply(exchange, 403, result("UsernamePasswordPermissionsRequired", "Please verify your identity to go on."));
            else if (route.startsWith("GET"))
                reply(exchange, 200, lostCardScreen(member));
            else
                reportLostCard(exchange, member, parseForm(read(exchange)));
        }
        else
            return false;
        return true;
    }

    private Map<String, Object> accountsScreen(Member member)
    {
        String base = service.base;
        List<Object> accounts = new ArrayList<>();
        List<Object> documents = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < member.accounts.size(); i++)
        {
            Member.Account account = member.accounts.get(i);
            total = total.add(new BigDecimal(account.balance));
            accounts.add(map("content", "Account", "lines", Arrays.asList(map("name", account.name, "value", money(account.balance)),
                    map("name", member.blockedCards.contains(account.name) ? "Card blocked" : account.detail))));
            documents.add(link("Statement", account.name + " statement", base + "/accounts/" + i + "/statement", "application/pdf", null));
        }
        documents.add(link("TransactionsExport", "All transactions (CSV)", base + "/accounts/transactions.csv", "text/csv", null));
        List<Object> claims = new ArrayList<>();
        for (int i = 0; i < member.claims.size(); i++)
            claims.add(link("Claim", member.claims.get(i).description + " claim", base + "/claims/" + i, SCREEN_TYPE, "Claim"));

        long unread = member.messages.stream().filter(message -> !message.read).count();
        List<Object> services = new ArrayList<>(Arrays.asList(
                link("ReportLostCard", "Report a lost card", base + "/cards/lost", SCREEN_TYPE, "Report a lost card"),
                link("DashboardExpenseForm", "Add an expense", base + "/expenses/new", SCREEN_TYPE, "Add an expense"),
                link("UploadIdvDocuments", "Send identity documents", base + "/identity/documents", SCREEN_TYPE, "Identity documents"),
                behaviour("SendStatements", "Email my statements", base + "/statements/send", "PostToUri", null),
                map("content", "BalanceInfo", "lines", Arrays.asList(map("name", "About your balance")), "listItemMessage",
                        map("title", "Available balance", "text", "You have " + money(total.toPlainString()) + " across " + member.accounts.size() + " accounts.")),
                map("content", "CallUs", "uri", "tel:" + member.supportPhone, "lines", Arrays.asList(map("name", "Call member services", "value", member.supportPhone))),
                map("content", "EmailUs", "uri", "mailto:" + member.supportEmail, "lines", Arrays.asList(map("name", "Email member services", "value", member.supportEmail))),
                behaviour("PlanWebsite", "Visit the plan website", member.supportWebsite, "ExternalLink", "Plan website"),
                behaviour("FindProvider", "Find a provider", member.supportWebsite + "/providers", "UrlControl", null)));
        if (unread > 0)
        {
            Map<String, Object> markRead = behaviour("MarkTasksRead", "Mark " + unread + " task(s) as read", base + "/messages/read", "PostToUriWithConfirm", null);
            markRead.put("listItemMessage", map("title", "Tasks", "text", "Mark your " + unread + " task(s) as read?"));
            services.add(markRead);
        }

        return service.screen("Accounts", "Accounts", "/accounts", null,
                list("Accounts", "Accounts", accounts.toArray()),
                transactionsPage(member, 1), list("Documents", "Documents", documents.toArray()), list("Claims", "Claims", claims.toArray()),
                list("Services", "Help and services", services.toArray()));
    }

    /** One page of the transactions, newest first, with a row that loads the next page. */
    private Map<String, Object> transactionsPage(Member member, int page)
    {
        List<Object> items = new ArrayList<>();
        int from = (page - 1) * PAGE_SIZE;
        for (Member.Transaction transaction : member.transactions.subList(Math.min(from, member.transactions.size()), Math.min(from + PAGE_SIZE, member.transactions.size())))
            items.add(map("content", "Transaction", "lines", Arrays.asList(map("name", transaction.description, "value", money(transaction.amount)), map("name", transaction.date))));
        if (from + PAGE_SIZE < member.transactions.size())
            items.add(map("content", "NextPage", "uri", service.base + "/accounts/transactions/" + (page + 1), "lines", Arrays.asList(map("name", "Show more transactions"))));
        return list("Transactions", "Recent transactions", items.toArray());
    }

    private void elevate(HttpExchange exchange, Member member, boolean post) throws IOException
    {
        if (!post)
        {
            Map<String, Object> screen = service.screen("ElevatePermissions", "Verify your identity", "/elevate", service.action("Verify", "/elevate", null),
                    list("Verify", null, textItem("Password", "Password", 50)));
            screen.put("heading", "Enter your password to go on.");
            reply(exchange, 200, screen);
        }
        else if (member.password.equals(value(parseForm(read(exchange)), "Password")))
        {
            member.identityVerified = true;
            reply(exchange, 200, result("Success", "Thank you, " + member.name + ". Your identity is verified."));
        }
        else
            reply(exchange, 400, result("ValidationFailed", "The password is incorrect."));
    }

    private Map<String, Object> lostCardScreen(Member member)
    {
        List<Object> cards = new ArrayList<>();
        for (int i = 0; i < member.accounts.size(); i++)
            cards.add(map("value", String.valueOf(i), "text", member.accounts.get(i).name));
        Map<String, Object> screen = service.screen("ReportLostCard", "Report a lost card", "/cards/lost", service.action("Block card", "/cards/lost", null),
                list("LostCard", "Lost card",
                        input("Card", "Card", "chooser", map("valueSet", map("values", cards, "selectedIndex", -1))),
                        input("DateLost", "Date lost", "datePicker", map()), textItem("Place", "Where was it lost?", 100)));
        screen.put("submitFailureMessage", "Your card could not be blocked.");
        return screen;
    }

    private void reportLostCard(HttpExchange exchange, Member member, List<String[]> form) throws IOException
    {
        LocalDate date;
        int card;
        try
        {
            date = LocalDate.parse(value(form, "DateLost"));
            card = Integer.parseInt(value(form, "Card"));
        }
        catch (DateTimeParseException | NumberFormatException e)
        {
            reply(exchange, 400, result("ValidationFailed", "Choose the card and the date it was lost."));
            return;
        }
        if (date.isAfter(LocalDate.now()))
        {
            reply(exchange, 400, result("ValidationFailed", "The date lost can't be after today."));
            return;
        }
        String name = member.accounts.get(card).name;
        member.blockedCards.add(name);
        reply(exchange, 200, result("Success", "Your " + name + " card, lost on " + date + " (" + value(form, "Place").trim()
                + "), is blocked. A new card is on its way."));
    }

    private Map<String, Object> expenseScreen(Member member)
    {
        List<Object> types = new ArrayList<>();
        for (String type : EXPENSE_TYPES)
            types.add(map("value", type, "text", type));
        Map<String, Object> receipt = service.fileInput("DashboardExpenseFormHasAttachedReceipt", "Receipt", false, service.base + "/expenses", "Camera", "CloudStorage");
        Map<String, Object> screen = service.screen("DashboardExpenseForm", "Add an expense", "/expenses/new", service.action("Save expense", "/expenses", null),
                list("Expense", "Expense",
                        input("ExpenseType", "Type", "chooser", map("valueSet", map("values", types, "selectedIndex", -1))),
                        input("DateOfService", "Date of service", "datePicker", map()), textItem("Amount", "Amount", 10), receipt));
        screen.put("submitFailureMessage", "Your expense could not be saved.");
        return screen;
    }

    private void addExpense(HttpExchange exchange, Member member, List<String[]> form) throws IOException
    {
        Member.Expense expense = new Member.Expense();
        expense.type = value(form, "ExpenseType");
        expense.date = value(form, "DateOfService");
        expense.amount = amount(form).toPlainString();
        if (new BigDecimal(expense.amount).signum() <= 0 || !EXPENSE_TYPES.contains(expense.type))
        {
            reply(exchange, 400, result("ValidationFailed", "Enter the type of the expense and an amount above zero."));
            return;
        }
        member.expenses.add(expense);
        Map<String, Object> result = result("Success", "Your " + expense.type + " expense of " + money(expense.amount) + " on " + expense.date + " was saved.");
        result.put("linkedResourceUriAsText", service.base + "/expenses/" + (member.expenses.size() - 1) + "/receipts");
        reply(exchange, 200, result);
    }

    /** The claim, its receipts (each one opens), and a row that adds a receipt at once. */
    private Map<String, Object> claimScreen(Member member, int index)
    {
        Member.Claim claim = member.claims.get(index);
        List<Object> receipts = new ArrayList<>();
        for (String id : claim.receiptIds)
            receipts.add(link("Receipt", "Receipt " + (receipts.size() + 1), service.base + "/uploads/" + id, member.uploads.get(id).contentType, null));
        for (Member.Receipt receipt : member.receipts)
            if (claim.organizerReceiptIds.contains(receipt.id))
                receipts.add(link("Receipt", "Receipt " + (receipts.size() + 1), service.base + "/receipts/" + receipt.id, receipt.contentType, null));
        receipts.add(service.fileInput("NewReceipt", "Add a receipt", false, service.base + "/claims/" + index + "/receipts", "Camera", "CloudStorage"));
        return service.screen("ClaimDetails", "Claim", "/claims/" + index, null,
                list("Claim", null, map("content", "ClaimAmount", "lines", Arrays.asList(map("name", claim.description, "value", money(claim.amount))))),
                list("Receipts", "Receipts", receipts.toArray()));
    }

    /** A receipt uploaded, or one of the organizer's named by the selectedReceiptUri query. */
    private void addReceipt(HttpExchange exchange, Member member, Member.Claim claim) throws IOException
    {
        String query = exchange.getRequestURI().getQuery();
        if (query == null)
        {
            String id = service.storeUpload(exchange);
            if (id == null)
                return;
            claim.receiptIds.add(id);
        }
        else
        {
            Member.Receipt picked = member.receipts.stream()
                    .filter(receipt -> query.equals("selectedReceiptUri=" + service.base + "/receipts/" + receipt.id)).findFirst().orElse(null);
            if (picked == null)
            {
                reply(exchange, 404, result("NotFound", "The receipt you picked is no longer there."));
                return;
            }
            picked.used = true;
            claim.organizerReceiptIds.add(picked.id);
        }
        reply(exchange, 200, result("Success", "Your receipt was added to your claim for " + claim.description + "."));
    }

    private static String statement(Member.Account account)
    {
        return account.name + " statement: balance " + money(account.balance);
    }

    private static byte[] transactionsCsv(Member member)
    {
        StringBuilder csv = new StringBuilder("date,description,amount\n");
        for (Member.Transaction transaction : member.transactions)
            csv.append(transaction.date).append(',').append(transaction.description).append(',').append(transaction.amount).append('\n');
        return csv.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A one-page PDF that shows the text. */
    static byte[] pdf(String text)
    {
        String content = "BT /F1 12 Tf 72 720 Td (" + text.replaceAll("([\\\\()])", "\\\\$1") + ") Tj ET";
        String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++)
        {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void sendFile(HttpExchange exchange, String contentType, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        send(exchange, 200, bytes);
    }

    /** A required input of the given kind ("chooser", "datePicker") and value. */
    private static Map<String, Object> input(String content, String title, String kind, Object value)
    {
        return map("content", content, "lines", Arrays.asList(map("name", title)), "input", map("title", title, "required", true, kind, value));
    }

    /** A row that opens uri: a screen when the media type is the screen type, else a download. */
    private static Map<String, Object> link(String content, String name, String uri, String mediaType, String screenTitle)
    {
        return map("content", content, "uri", uri, "screenTitle", screenTitle, "lines", Arrays.asList(map("name", name)),
                "uriContentTypes", Arrays.asList(map("mediaType", mediaType)));
    }

    /** A row whose behaviour the data does not tell, so the service names it. */
    private static Map<String, Object> behaviour(String content, String name, String uri, String type, String screenTitle)
    {
        return map("content", content, "uri", uri, "screenTitle", screenTitle, "lines", Arrays.asList(map("name", name)), "onClickBehaviorType", type);
    }
}
