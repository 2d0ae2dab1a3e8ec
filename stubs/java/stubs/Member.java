// Stand-in for the unavailable web service (see README, "Stand-ins"): the data of its one member.
package stubs;

import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The member the stand-in serves, seeded from stubs/member.json and changed by the requests.
 */
public class Member
{
    public String username;
    public String password;
    public String name;
    public long maximalReceiptFileSize;
    public List<Account> accounts = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Claim> claims = new ArrayList<>();
    /** Whether the member's investments are managed on the investments dashboard. */
    public boolean investmentsDashboard;
    public Hsa hsa;
    /** Uploaded files by linked resource ID; they live only in memory. */
    public transient Map<String, Upload> uploads = new LinkedHashMap<>();

    public static class Account
    {
        public String name;
        public String balance;
        public String detail;
        /** "HSA" for the account HSA money moves in and out of. */
        public String type;
        public String id;
    }

    /** What the plan allows for moving HSA money, and the member's bank accounts outside it. */
    public static class Hsa
    {
        public boolean contributionsAllowed;
        public boolean distributionsAllowed;
        public String annualLimit;
        public String contributed;
        public List<BankAccount> bankAccounts = new ArrayList<>();
        /** Sessions of the investment site, by cookie value; they live only in memory. */
        public transient Set<String> investmentSessions = new HashSet<>();
    }

    public static class BankAccount
    {
        public String type;
        public String id;
        public String balance;
        public boolean verified;
    }

    public static class Message
    {
        public String title;
        public String body;
    }

    public static class Claim
    {
        public String amount;
        public String description;
        public List<String> receiptIds = new ArrayList<>();
    }

    public static class Upload
    {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes)
        {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The member's HSA, or null without one. */
    public Account hsaAccount()
    {
        for (Account account : accounts)
            if ("HSA".equals(account.type) && hsa != null)
                return account;
        return null;
    }

    static Member load(Path file) throws IOException
    {
        return new Moshi.Builder().build().adapter(Member.class).fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }
}
