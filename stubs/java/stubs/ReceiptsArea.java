// Stand-in for the unavailable web service (see README, "Stand-ins"): its receipt organizer.
package stubs;

import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static stubs.ServiceStandIn.list;
import static stubs.ServiceStandIn.map;
import static stubs.ServiceStandIn.read;
import static stubs.ServiceStandIn.reply;
import static stubs.ServiceStandIn.result;
import static stubs.ServiceStandIn.send;

/**
 * The member's receipts: GET /receipts (the organizer screen; ?actionType=add when a form picks
 * one), POST /receipts (multipart, adds one), GET and DELETE /receipts/{id} (its file; removes it)
 * and POST /receipts/{id}/label (JSON {"label": ...}).
 */
class ReceiptsArea implements ServiceStandIn.Area
{
    private static final Pattern RECEIPT_ROUTE = Pattern.compile("(GET|DELETE|POST) /receipts/(\\w+)(/label)?");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);

    private final ServiceStandIn service;
    private int lastAddedId;

    ReceiptsArea(ServiceStandIn service)
    {
        this.service = service;
    }

    @Override
    public boolean handle(String route, HttpExchange exchange) throws IOException
    {
        if (route.equals("GET /receipts"))
        {
            reply(exchange, 200, organizerScreen("actionType=add".equals(exchange.getRequestURI().getQuery())));
            return true;
        }
        if (route.equals("POST /receipts"))
        {
            add(exchange);
            return true;
        }
        Matcher matcher = RECEIPT_ROUTE.matcher(route);
        Member.Receipt receipt = matcher.matches() ? find(matcher.group(2)) : null;
        // A receipt answers GET and DELETE, its label POST.
        if (receipt == null || matcher.group(1).equals("POST") != (matcher.group(3) != null))
            return false;
        if (matcher.group(1).equals("GET"))
        {
            exchange.getResponseHeaders().set("Content-Type", receipt.contentType);
            send(exchange, 200, receipt.bytes != null ? receipt.bytes : file(receipt));
        }
        else if (matcher.group(1).equals("DELETE"))
        {
            service.member().receipts.remove(receipt);
            reply(exchange, 200, result("Success", receipt.fileName + " was removed."));
        }
        else
            label(exchange, receipt);
        return true;
    }

    private Member.Receipt find(String id)
    {
        for (Member.Receipt receipt : service.member().receipts)
            if (receipt.id.equals(id))
                return receipt;
        return null;
    }

    private Map<String, Object> organizerScreen(boolean picking)
    {
        List<Member.Receipt> receipts = new ArrayList<>(service.member().receipts);
        receipts.sort(Comparator.comparing((Member.Receipt receipt) -> receipt.date).reversed());
        List<Object> items = new ArrayList<>();
        for (Member.Receipt receipt : receipts)
        {
            String uri = service.base + "/receipts/" + receipt.id;
            List<Object> lines = new ArrayList<>(Arrays.asList(
                    map("name", receipt.fileName, "valueImageTag", LocalDate.parse(receipt.date).format(MONTH)),
                    map("name", "ContentType", "value", receipt.contentType),
                    map("name", "RemoveReceiptUri", "value", uri),
                    map("name", "UpdateLabelUri", "value", uri + "/label")));
            if (receipt.label != null && !receipt.label.isEmpty())
                lines.add(map("name", "Label", "value", receipt.label));
            if (receipt.used)
                lines.add(map("name", "Used"));
            items.add(map("content", "Receipt", "uri", uri, "screenTitle", receipt.fileName, "lines", lines));
        }
        long maximalFileSize = service.member().maximalReceiptFileSize;
        return service.screen("ReceiptOrganizer", picking ? "Choose a receipt" : "Receipts", "/receipts", null,
                list("Receipts", null, items.toArray()),
                list("ReceiptOrganizerDetails", null,
                        map("content", "ReceiptOrganizerAdd", "uri", service.base + "/receipts"),
                        detail("ReceiptOrganizerMaximalFileSize", String.valueOf(maximalFileSize)),
                        detail("ReceiptOrganizerFileSizeErrorMessage", "A receipt can be at most " + (maximalFileSize % (1024 * 1024) == 0
                                ? maximalFileSize / (1024 * 1024) + " MB." : String.format(Locale.US, "%,d bytes.", maximalFileSize))),
                        detail("ReceiptOrganizerFileUploadGenericErrorMessage", "The receipt could not be read."),
                        detail("ReceiptOrganizerAllowedDocumentContentTypes", ServiceStandIn.ACCEPTED_TYPES.toArray(new String[0])),
                        detail("ReceiptOrganizerAllowedDocumentSources", "Camera", "CloudStorage")));
    }

    private static Map<String, Object> detail(String content, String... values)
    {
        List<Object> lines = new ArrayList<>();
        for (String value : values)
            lines.add(map("value", value));
        return map("content", content, "lines", lines);
    }

    private void add(HttpExchange exchange) throws IOException
    {
        Member.Upload upload = ServiceStandIn.readUpload(exchange);
        if (upload == null)
            return;
        Member.Receipt receipt = new Member.Receipt();
        // A removed receipt's ID is not given again, so no image cached under its address shows.
        lastAddedId = Math.max(lastAddedId, service.member().receipts.stream().mapToInt(known -> Integer.parseInt(known.id)).max().orElse(0)) + 1;
        receipt.id = String.valueOf(lastAddedId);
        receipt.fileName = upload.fileName;
        receipt.contentType = upload.contentType;
        receipt.date = LocalDate.now().toString();
        receipt.label = "";
        receipt.bytes = upload.bytes;
        service.member().receipts.add(0, receipt);
        reply(exchange, 200, result("Success", receipt.fileName + " was added to your receipts."));
    }

    private void label(HttpExchange exchange, Member.Receipt receipt) throws IOException
    {
        if (!"application/json".equals(exchange.getRequestHeaders().getFirst("Content-Type")))
        {
            reply(exchange, 415, result("UnsupportedMediaType", "A label is sent as JSON."));
            return;
        }
        Map<?, ?> body = new Moshi.Builder().build().adapter(Map.class).fromJson(new String(read(exchange), StandardCharsets.UTF_8));
        receipt.label = String.valueOf(body.get("label")).trim();
        reply(exchange, 200, result("Success", receipt.label.isEmpty()
                ? receipt.fileName + " has no label now." : receipt.fileName + " is labelled " + receipt.label + "."));
    }

    /** The file of a seeded receipt: a small image in a colour of its own, or a one-page PDF that shows its name. */
    private static byte[] file(Member.Receipt receipt) throws IOException
    {
        if (receipt.contentType.equals("application/pdf"))
            return ScreensArea.pdf(receipt.fileName);
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[60 * 80];
        Arrays.fill(pixels, receipt.fileName.hashCode() & 0xFFFFFF);
        image.setRGB(0, 0, 60, 80, pixels, 0, 60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
