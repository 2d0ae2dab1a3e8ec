// Stand-in for the unavailable web service (see README, "Stand-ins"): the screens the home
// screen's accounts, tasks, charts and quick links open.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubs.ServiceStandIn.list;
import static stubs.ServiceStandIn.map;
import static stubs.ServiceStandIn.money;
import static stubs.ServiceStandIn.reply;

/**
 * GET /accounts/{n} (an account), GET /messages/{n} (a task), GET /dashboard (the member's claims, and the way to the Accounts screen)
 * and GET /scan (where an expense is scanned).
 */
class HomeArea implements ServiceStandIn.Area
{
    private final ServiceStandIn service;

    HomeArea(ServiceStandIn service)
    {
        this.service = service;
    }

    @Override
    public boolean handle(String route, HttpExchange exchange) throws IOException
    {
        Member member = service.member();
        if (route.matches("GET /accounts/\\d+") && index(route) < member.accounts.size())
        {
            Member.Account account = member.accounts.get(index(route));
            reply(exchange, 200, screen("Account", account.name, route, list("Account", null,
                    line("Balance", money(account.balance)), line(account.detail, null))));
        }
        else if (route.matches("GET /messages/\\d+") && index(route) < member.messages.size())
        {
            Member.Message message = member.messages.get(index(route));
            reply(exchange, 200, screen("Message", message.title, route, list("Message", null, line(message.body, null))));
        }
        else if (route.equals("GET /dashboard"))
        {
            List<Object> claims = new ArrayList<>();
            for (Member.Claim claim : member.claims)
                claims.add(line(claim.description, money(claim.amount)));
            if (claims.isEmpty())
                claims.add(line("You have no claims.", null));
            reply(exchange, 200, service.screen("Dashboard", "Dashboard", "/dashboard", null, list("Claims", "Your claims", claims.toArray()),
                    list("AccountsLinks", null, service.link("Accounts", "Accounts", "/accounts", map("name", "Your accounts")))));
        }
        else if (route.equals("GET /scan"))
            reply(exchange, 200, screen("ScanAnEligibleExpense", "Scan an expense", route, list("Scan", null,
                    line("Point the camera at the barcode of a product to see whether it is an eligible expense.", null))));
        else
            return false;
        return true;
    }

    private static int index(String route)
    {
        return Integer.parseInt(route.substring(route.lastIndexOf('/') + 1));
    }

    static Map<String, Object> line(String name, String value)
    {
        return map("content", "Line", "lines", Arrays.asList(map("name", name, "value", value)));
    }

    /** A screen to read, with no actions. */
    Map<String, Object> screen(String content, String title, String route, Map<String, Object> list)
    {
        return service.screen(content, title, route.substring(route.indexOf(' ') + 1), null, list);
    }
}
