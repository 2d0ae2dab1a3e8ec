// Stand-in for the unavailable web service (see README, "Stand-ins"): a small HTTP server on
// 127.0.0.1 that serves one member's data from stubs/member.json to the app and its tests.
package stubs;

import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers what the app calls, each reply computed from the member's data and the request:
 * GET/POST /login, POST /logout, GET /home, GET /claims/new, POST /claims, POST /uploads
 * (multipart; an empty file is refused), GET and DELETE /uploads/{id}. Every path but /login
 * (and the investment site's logout) needs the token login handed out. Replies are JSON in the
 * field names of the app's data contract.
 */
public class ServiceStandIn
{
    static final String SCREEN_TYPE = "application/vnd.belsavik.screen+json";
    static final String RECEIPT_KEY = "ClaimOptionTemporaryReceiptImageLinkedResource";
    /** The types of file the service accepts. */
    static final List<String> ACCEPTED_TYPES = Arrays.asList("image/jpeg", "image/png", "application/pdf");

    private final HttpServer server;
    final String base;
    private final Member member;
    /** The areas of the service beyond login, home and claims; each answers its own routes. */
    private final List<Area> areas;
    private final Set<String> tokens = new HashSet<>();
    private int nextUploadId = 1;

    private ServiceStandIn(String baseUri, Member member) throws IOException
    {
        this.base = baseUri;
        this.member = member;
        InvestmentsArea investments = new InvestmentsArea(this);
        areas = Arrays.asList(new TransfersArea(this, investments), investments, new ScreensArea(this), new HomeArea(this), new ReceiptsArea(this), new HsaArea(this));
        server = bind(URI.create(baseUri).getPort());
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Binds the port, waiting up to a minute while another run on this machine holds it.
     */
    private static HttpServer bind(int port) throws IOException
    {
        for (long end = System.currentTimeMillis() + 60_000; ; )
        {
            try
            {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            }
            catch (java.net.BindException e)
            {
                if (System.currentTimeMillis() > end)
                    throw e;
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException interrupted)
                {
                    throw e;
                }
            }
        }
    }

    /** Starts serving stubs/member.json on the port of baseUri (the app's service_base_uri). */
    public static ServiceStandIn start(String baseUri) throws IOException
    {
        return new ServiceStandIn(baseUri, Member.load(Paths.get("stubs", "member.json")));
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The member's data as the requests have left it. */
    public Member member()
    {
        return member;
    }

    /** Serves until stopped, at the base address given or else the app's settings. */
    public static void main(String[] args) throws IOException
    {
        String settings = new String(java.nio.file.Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("name=\"service_base_uri\"[^>]*>([^<]+)<").matcher(settings);
        String baseUri = args.length > 0 ? args[0] : matcher.find() ? matcher.group(1) : null;
        start(baseUri);
        System.out.println("Service stand-in serving at " + baseUri);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            String route = exchange.getRequestMethod() + " " + path;
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            boolean authorized = authorization != null && tokens.contains(authorization.replaceFirst("^Bearer ", ""));
            // The investment site ends its own session by its cookie, also after the app's logout.
            if (!path.equals("/login") && !path.equals("/hsa/investments/logout") && !authorized)
                reply(exchange, 401, result("SessionExpired", "Your session has expired. Please log in again."));
            else if (route.equals("GET /login"))
                reply(exchange, 200, loginScreen());
            else if (route.equals("POST /login"))
                login(exchange, parseForm(read(exchange)));
            else if (route.equals("POST /logout"))
            {
                tokens.remove(authorization.replaceFirst("^Bearer ", ""));
                reply(exchange, 200, result("Success", "You have been logged out."));
            }
            else if (route.equals("GET /home"))
                reply(exchange, 200, homeScreen());
            else if (route.equals("GET /claims/new"))
                reply(exchange, 200, claimScreen());
            else if (route.equals("POST /claims"))
                fileClaim(exchange, parseForm(read(exchange)));
            else if (route.equals("POST /uploads"))
            {
                String id = storeUpload(exchange);
                if (id != null)
                    reply(exchange, 200, uploaded(id));
            }
            else if (path.startsWith("/uploads/") && member.uploads.containsKey(path.substring(9)))
                answerUpload(exchange, path.substring(9));
            else if (!handledByArea(route, exchange))
                reply(exchange, 404, result("NotFound", "There is nothing at " + path + "."));
        }
        finally
        {
            exchange.close();
        }
    }

    private boolean handledByArea(String route, HttpExchange exchange) throws IOException
    {
        for (Area area : areas)
            if (area.handle(route, exchange))
                return true;
        return false;
    }

    /**
     * An area of the service: answers the routes ("METHOD /path") it knows and returns true, or
     * returns false for the others.
     */
    interface Area
    {
        boolean handle(String route, HttpExchange exchange) throws IOException;
    }

    private void login(HttpExchange exchange, List<String[]> form) throws IOException
    {
        if (!member.username.equals(value(form, "Username")) || !member.password.equals(value(form, "Password")))
        {
            reply(exchange, 401, result("InvalidCredentials", "The user name or password is incorrect."));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        reply(exchange, 200, map("accessToken", token));
    }

    private void fileClaim(HttpExchange exchange, List<String[]> form) throws IOException
    {
        String description = value(form, "Description").trim();
        BigDecimal amount = amount(form);
        Member.Claim claim = new Member.Claim();
        for (String[] pair : form)
            if (pair[0].equals(RECEIPT_KEY) && member.uploads.containsKey(pair[1]))
                claim.receiptIds.add(pair[1]);

        if (amount.signum() <= 0 || description.isEmpty())
        {
            reply(exchange, 400, result("ValidationFailed", amount.signum() <= 0
                    ? "Enter an amount above zero." : "Enter what the claim is for."));
            return;
        }
        claim.amount = amount.toPlainString();
        claim.description = description;
        member.claims.add(claim);
        reply(exchange, 200, result("Success", "Your claim of " + money(claim.amount) + " for " + description
                + " was recorded with " + claim.receiptIds.size() + " receipt(s)."));
    }

    /**
     * Stores the request's file (multipart, one part "file") and returns its ID; null, having
     * answered why, when the request holds no file or an empty one.
     */
    String storeUpload(HttpExchange exchange) throws IOException
    {
        Member.Upload upload = readUpload(exchange);
        if (upload == null)
            return null;
        if (upload.bytes.length == 0)
        {
            reply(exchange, 400, result("UploadFailed", upload.fileName + " is empty."));
            return null;
        }
        String id = String.valueOf(nextUploadId++);
        member.uploads.put(id, upload);
        return id;
    }

    /**
     * The request's file (multipart, one part "file"): its name, type and bytes; null, having
     * answered why, when the request holds no file.
     */
    static Member.Upload readUpload(HttpExchange exchange) throws IOException
    {
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
        String body = new String(read(exchange), StandardCharsets.ISO_8859_1);
        int start = body.indexOf("--" + boundary);
        int headEnd = body.indexOf("\r\n\r\n", start);
        int end = body.indexOf("\r\n--" + boundary, headEnd);
        if (start < 0 || headEnd < 0 || end < 0 || !body.substring(start, headEnd).contains("name=\"file\""))
        {
            reply(exchange, 400, result("UploadFailed", "The request holds no file."));
            return null;
        }
        String head = body.substring(start, headEnd);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
        Matcher type = Pattern.compile("Content-Type: *(\\S+)", Pattern.CASE_INSENSITIVE).matcher(head);
        return new Member.Upload(name.find() ? name.group(1) : "file", type.find() ? type.group(1) : "application/octet-stream",
                body.substring(headEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The reply to a stored upload: its ID and address. */
    Map<String, Object> uploaded(String id)
    {
        Map<String, Object> result = result("Success", member.uploads.get(id).fileName + " was uploaded.");
        result.put("linkedResourceId", id);
        result.put("linkedResourceUriAsText", base + "/uploads/" + id);
        return result;
    }

    private void answerUpload(HttpExchange exchange, String id) throws IOException
    {
        Member.Upload upload = member.uploads.get(id);
        if (exchange.getRequestMethod().equals("DELETE"))
        {
            member.uploads.remove(id);
            reply(exchange, 200, result("Success", upload.fileName + " was removed."));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", upload.contentType);
        send(exchange, 200, upload.bytes);
    }

    private Map<String, Object> loginScreen()
    {
        return screen("Login", "Log in", "/login", action("Log in", "/login", null), list("LoginForm", null,
                textItem("Username", "User name", 50), textItem("Password", "Password", 50)));
    }

    private Map<String, Object> homeScreen()
    {
        List<Object> accounts = new ArrayList<>();
        List<Object> charts = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Member.Account account : member.accounts)
            total = total.add(new BigDecimal(account.balance));
        for (int i = 0; i < member.accounts.size(); i++)
        {
            Member.Account account = member.accounts.get(i);
            accounts.add(link("Account", account.name, "/accounts/" + i, map("name", account.name, "value", money(account.balance)), map("name", account.detail)));
            charts.add(link("Chart", account.name, "/accounts/" + i, map("name", account.name, "valueImageTag", "PieChart"),
                    map("name", new BigDecimal(account.balance).multiply(BigDecimal.valueOf(100)).divide(total.max(BigDecimal.ONE), 0, RoundingMode.HALF_UP) + "% of your balances")));
        }
        if (accounts.isEmpty())
            accounts.add(map("content", "NoAccounts", "lines", Arrays.asList(map("name", "You have no accounts."))));
        accounts.add(link("FileClaimRequestPayment", "File a claim", "/claims/new", map("name", "File a claim")));

        List<Object> links = new ArrayList<>(Arrays.asList(link("Dashboard", "Dashboard", "/dashboard", map("name", "Dashboard")),
                link("ReceiptOrganizerItem", "Receipt organizer", "/receipts", map("name", "Receipt organizer"))));
        if (member.hsaAccount() != null)
        {
            links.add(map("content", "IsHSATransactionAllowed", "lines", Arrays.asList(map("name", "Move HSA money"))));
            links.add(map("content", "HsaInvestmentUrl", "lines", Arrays.asList(map("name", "HSA investments", "value", base + "/hsa/investments"))));
            links.add(map("content", "HsaInvestmentLogoutUrl", "lines", Arrays.asList(map("value", base + "/hsa/investments/logout"))));
            if (member.investmentsDashboard)
                links.add(map("content", "InvestmentsDashboardUrl", "lines", Arrays.asList(map("name", "Investments", "value", base + "/investments/dashboard"))));
        }

        List<Object> messages = new ArrayList<>();
        for (int i = 0; i < member.messages.size(); i++)
            messages.add(link("MessageCenterMessage", member.messages.get(i).title, "/messages/" + i,
                    map("name", member.messages.get(i).title), map("name", member.messages.get(i).body)));
        Map<String, Object> tasks = messages.isEmpty()
                ? list("MessageCenter", "Tasks", map("content", "NoMessageCenterMessagesItem", "lines", Arrays.asList(map("name", "You have no tasks."))))
                : list("MessageCenterMessageList", "Tasks", messages.toArray());

        Map<String, Object> screen = screen("Home", "Home", "/home", action("Log out", "/logout", "Do you want to log out?"),
                list("Accounts", "Accounts", accounts.toArray()), list("QuickLinks", "Quick links", links.toArray()),
                list("ScanAnEligibleExpense", "Scan an expense", link("ScanAnEligibleExpenseItem", "Scan an expense", "/scan", map("name", "Scan an expense"))),
                list("Charts", "Your balances", charts.toArray()), tasks);
        screen.put("heading", "Hello, " + member.name);
        return screen;
    }

    /** An item that opens the screen at path. */
    Map<String, Object> link(String content, String screenTitle, String path, Object... lines)
    {
        return map("content", content, "uri", base + path, "screenTitle", screenTitle, "lines", Arrays.asList(lines),
                "uriContentTypes", Arrays.asList(map("mediaType", SCREEN_TYPE)));
    }

    private Map<String, Object> claimScreen()
    {
        Map<String, Object> receipt = fileInput("ClaimOptionHasAttachedReceipt", "Receipt", false, base + "/uploads", "Camera", "Photos", "CloudStorage");
        Map<String, Object> screen = screen("ClaimOptions", "File a claim", "/claims/new", action("Send claim", "/claims", null),
                list("ClaimDetails", "Claim", textItem("Amount", "Amount", 10), textItem("Description", "What is it for?", 100), receipt));
        screen.put("navigateToHome", true);
        screen.put("submitFailureMessage", "Your claim could not be sent.");
        return screen;
    }

    /** A screen at path with its lists; it has the action, or no action where that is null. */
    Map<String, Object> screen(String content, String title, String path, Map<String, Object> action, Object... lists)
    {
        return map("content", content, "title", title, "analyticsScreenName", content, "uri", base + path,
                "inputValidationErrorMessage", "Please correct the marked fields.",
                "actions", action == null ? Collections.emptyList() : Arrays.asList(action), "lists", Arrays.asList(lists));
    }

    Map<String, Object> action(String name, String path, String confirmationMessage)
    {
        return map("type", "Submit", "name", name, "uri", base + path, "confirmationMessage", confirmationMessage);
    }

    static Map<String, Object> list(String content, String title, Object... items)
    {
        return map("content", content, "title", title, "listItems", Arrays.asList(items));
    }

    static Map<String, Object> textItem(String content, String title, int maxLength)
    {
        return map("content", content, "lines", Arrays.asList(map("name", title)),
                "input", map("title", title, "required", true, "textField", map("maxLength", maxLength, "hint", title)));
    }

    /**
     * A file input: where its files go, where they may come from, and the service's limit and
     * messages for a file too large ({0} is its name) or unreadable.
     */
    Map<String, Object> fileInput(String content, String title, boolean required, String uri, String... sources)
    {
        return map("content", content, "lines", Arrays.asList(map("name", title)), "input", map("title", title, "required", required,
                "linkedResource", map("uri", uri, "allowedDataSources", Arrays.asList(sources), "allowedMimeTypes", ACCEPTED_TYPES,
                        "maximalFileSize", member.maximalReceiptFileSize, "fileSizeErrorMessage", "{0} is larger than the service accepts.",
                        "fileUploadGenericErrorMessage", "The file could not be read.")));
    }

    static Map<String, Object> result(String status, String message)
    {
        return map("status", status, "message", message);
    }

    static Map<String, Object> map(Object... keysAndValues)
    {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String money(String amount)
    {
        return NumberFormat.getCurrencyInstance(Locale.US).format(new BigDecimal(amount));
    }

    static String value(List<String[]> form, String key)
    {
        for (String[] pair : form)
            if (pair[0].equals(key))
                return pair[1];
        return "";
    }

    /** The form's Amount in cents, or zero where it is no number. */
    static BigDecimal amount(List<String[]> form)
    {
        try
        {
            return new BigDecimal(value(form, "Amount").trim()).setScale(2, RoundingMode.HALF_UP);
        }
        catch (NumberFormatException e)
        {
            return BigDecimal.ZERO;
        }
    }

    static List<String[]> parseForm(byte[] body)
    {
        List<String[]> pairs = new ArrayList<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&"))
        {
            String[] keyValue = pair.split("=", 2);
            if (!pair.isEmpty())
                pairs.add(new String[] { URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "" });
        }
        return pairs;
    }

    static byte[] read(HttpExchange exchange) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody())
        {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int code, Map<String, Object> json) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", json.containsKey("lists") ? SCREEN_TYPE : "application/json");
        send(exchange, code, new Moshi.Builder().build().adapter(Object.class).toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
